/*
 * Turns a parameterized Collection type into a synthetic message with one repeated field, _items,
 * whose element type is the message of the first type argument. It fills in the base class hooks:
 * getActualTypeArgument picks the element type, and getMessageNodeInstance wraps that element's
 * node. supports narrows the base test to raw types assignable to Collection.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SyntheticAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.CollectionMessageNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import lombok.extern.slf4j.Slf4j;

/**
 * Handles parameterized collections like ArrayList<Integer>, ArrayList<MyType>, WeirdList<String> et al
 */
@Slf4j
public class CollectionParameterizedMessageNodeBuilder extends ParameterizedTypeMessageNodeBuilder {

    /**
     * Name of the repeated element field, also used by CollectionSubclassMessageNodeBuilder.
     */
    public static final String ITEMS = "_items";

    @Override
    protected AbstractSyntheticMessageNode getMessageNodeInstance(TypeNode typeNode,
                                                                  AbstractMessageNode valueMessageNode,
                                                                  ParameterizedType type) {
        CollectionMessageNode collectionMessageNode = new CollectionMessageNode(type, typeNode.getName());

        // The element field has number 10 in every collection message. For example, elements of
        // message Person give the type repeated Person.
        SyntheticAttribute attribute = new SyntheticAttribute(ITEMS, getItemType(valueMessageNode), 10L);
        attribute.setContainingMessageNode(collectionMessageNode);

        updateOneOfNode(typeNode, valueMessageNode, collectionMessageNode, attribute);

        attribute.setCollectionAttr(true);
        attribute.setTypeMessageNode(valueMessageNode);
        collectionMessageNode.addAttribute(attribute);

        return collectionMessageNode;
    }

    protected String getItemType(AbstractMessageNode messageNode) {
        return String.format("repeated %s", messageNode.getProtoMessageName());
    }

    @Override
    protected Type getActualTypeArgument(ParameterizedType type) {
        // ArrayList<Integer> gives Integer; index 0 is the element type for a single-argument
        // collection.
        return type.getActualTypeArguments()[0];
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        var type = typeNode.getType();
        // Because && short-circuits, the casts run only after super.supports accepts the node.
        return super.supports(typeNode) &&
                Collection.class.isAssignableFrom((Class) ((ParameterizedType) type).getRawType());
    }
}

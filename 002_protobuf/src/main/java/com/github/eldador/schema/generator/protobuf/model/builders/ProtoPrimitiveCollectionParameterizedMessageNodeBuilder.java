/*
 * Builds a synthetic node for a parameterized Collection whose element type is a proto scalar or
 * an enum. The node holds a single items attribute whose type string is the repeated prefix plus
 * the element's proto type. The subclass reuses buildNode and supports by overriding createNode,
 * getItemsType, setItemsKind, getValueType and getContainerType. An enum element is built through
 * the shared builder before the items type string is formed, so the enum's message exists when it
 * is named.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveSyntheticAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveCollectionMessageNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import org.springframework.util.Assert;

/**
 * Handles collections of proto scalar types or enums, e.g. List&lt;String&gt;: a field of such a
 * type is a repeated scalar or enum field.
 */
public class ProtoPrimitiveCollectionParameterizedMessageNodeBuilder extends AbstractMessageModelNodeBuilder {

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode, ProtoSyntax syntax) {
        var type = (ParameterizedType) typeNode.getType();
        var key = getKey(type);
        // createNode is a hook: here it makes a ProtoPrimitiveCollectionMessageNode, and the map
        // subclass makes a ProtoPrimitiveMapMessageNode.
        var node = createNode(key, type);
        node.setProtoMessageName(key);
        // The items field number is fixed at 10 for every node this builder or its subclass makes.
        var attribute = new ProtoPrimitiveSyntheticAttribute(CollectionParameterizedMessageNodeBuilder.ITEMS,
                getItemsType(builder, type, syntax), 10L);
        attribute.setContainingMessageNode(node);
        // The type node is this same node, so getBeanItemJavaType and getProtoItemJavaType on the
        // attribute answer from this node.
        attribute.setTypeMessageNode(node);
        // Setting iterableAttr makes isOptional return false, so the field is written with no
        // label.
        attribute.setIterableAttr(true);
        setItemsKind(attribute);
        node.addAttribute(attribute);
        builder.registerMessage(key, node);
        return node;
    }

    protected AbstractSyntheticMessageNode createNode(String key, ParameterizedType type) {
        return new ProtoPrimitiveCollectionMessageNode(key, type);
    }

    protected String getItemsType(MessageNodeBuilder builder, ParameterizedType type, ProtoSyntax syntax) {
        // For example, List<Integer> gives the repeated prefix followed by "int32".
        return ProtobufSchemaGenerator.REPEATED + getValueProtoType(builder, getValueType(type), syntax);
    }

    protected void setItemsKind(ProtoPrimitiveSyntheticAttribute attribute) {
        attribute.setCollectionAttr(true);
    }

    /**
     * The scalar type name, or the message name of an enum, which is built here.
     */
    protected String getValueProtoType(MessageNodeBuilder builder, Type valueType, ProtoSyntax syntax) {
        // For an enum, the shared builder is asked for the node of a TypeNode named by the enum's
        // class name. Assert.notNull throws IllegalArgumentException when no node comes back.
        if (isEnum(valueType)) {
            var enumNode = builder.build(new TypeNode(((Class<?>) valueType).getName(), valueType), syntax);
            Assert.notNull(enumNode, "Could not create enum message for " + valueType);
            return enumNode.getProtoMessageName();
        }
        // For a scalar, this is a plain map lookup, such as String to "string".
        return ProtoPrimitiveAttribute.PROTO_PRIMITIVE_TYPE_MAP.get(valueType);
    }

    protected Type getValueType(ParameterizedType type) {
        // The element type is the first type argument. The map subclass reads the second one
        // instead.
        return type.getActualTypeArguments()[0];
    }

    protected Class<?> getContainerType() {
        return Collection.class;
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        var type = typeNode.getType();
        // Raw classes are rejected, and so are parameterized types whose raw class is not
        // assignable to the container type. For example, ArrayList<String> passes for Collection.
        if (!(type instanceof ParameterizedType)
                || !getContainerType().isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
            return false;
        }
        var valueType = getValueType((ParameterizedType) type);
        // Only element types that isProtoPrimitive or isEnum accept qualify for this builder.
        return isProtoPrimitive(valueType) || isEnum(valueType);
    }
}

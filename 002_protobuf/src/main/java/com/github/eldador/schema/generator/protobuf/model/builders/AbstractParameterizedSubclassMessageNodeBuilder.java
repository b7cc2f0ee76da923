/*
 * Builds the message for a class that extends a parameterized type. The subclass hook takes a type
 * argument from the class's generic superclass, and that argument becomes a composed attribute
 * added to the ordinary POJO message. A proto primitive argument maps straight to its scalar name,
 * while any other argument is resolved to a node, found or built first. Subclasses decide which
 * type argument is used and how the composed attribute looks.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SuperclassAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;

import java.lang.reflect.Type;

import lombok.SneakyThrows;

import org.springframework.util.Assert;

/**
 * Handles creation of the model for subclassing parameterized classes
 */
public abstract class AbstractParameterizedSubclassMessageNodeBuilder extends PojoMessageModelNodeBuilder {

    @Override
    @SneakyThrows
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode, ProtoSyntax syntax) {
        var clazz = (Class) typeNode.getType();

        // Example: for class Names extends ArrayList<String>, the Collection subclass hook returns
        // String.
        Type valueType = getTypeParameter(clazz.getGenericSuperclass());

        var valueKey = valueType.getTypeName();

        AbstractMessageNode valueNode = null;
        String valueProtoMessage;
        // Scalars get no node, so valueNode stays null and no back reference is recorded below.
        if (isProtoPrimitive(valueType) && valueType != Object.class) {
            valueProtoMessage = ProtoPrimitiveAttribute.PROTO_PRIMITIVE_TYPE_MAP.get(valueType);
        } else {
            valueNode = builder.findNode(valueKey);
            if (valueNode == null) {
                valueNode = builder.build(new TypeNode(valueKey, valueType), syntax);
                Assert.notNull(valueNode, "Could not create model for value node:" + valueKey);
            }
            valueProtoMessage = valueNode.getProtoMessageName();
        }

        // now build the model for the pojo model
        var msgNode = super.buildNode(builder, typeNode, syntax);
        Assert.notNull(msgNode, "Expecting a non null message node");

        // Synthetic value nodes, such as a wrapped collection, record that this message uses them.
        if (valueNode instanceof AbstractSyntheticMessageNode) {
            var syntheticValueNode = (AbstractSyntheticMessageNode) valueNode;
            syntheticValueNode.getReferencedNodes().add(msgNode);
        }

        // add the composed attribute
        var composedAttribute = getComposedAttribute(typeNode, clazz, valueProtoMessage);
        composedAttribute.setContainingMessageNode(msgNode);

        msgNode.addAttribute(composedAttribute);
        return msgNode;
    }

    /**
     * Returns the attribute that carries the value type, with its name and type chosen by the
     * subclass.
     */
    protected abstract SuperclassAttribute getComposedAttribute(TypeNode typeNode, Class clazz, String valueProtoMessage) ;

    protected abstract Type getTypeParameter(Type superclass);
}

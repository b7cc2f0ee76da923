/*
 * Builds the one message that any field typed exactly as Object refers to. The node gets one
 * scalar attribute per entry of VALUE_TYPES, and the attributes are numbered 1 upward in list
 * order. The node is then registered with the shared builder under Object's key.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ObjectMessageNode;

import java.util.List;

/**
 * An Object field takes one message with a oneof of every proto scalar type.
 */
public class ObjectMessageNodeBuilder extends AbstractMessageModelNodeBuilder {
    /**
     * The list order fixes the field numbers: Integer gets 1 and byte[] gets 7. Each entry needs a
     * key in PROTO_PRIMITIVE_TYPE_MAP to get a scalar name.
     */
    private static final List<Class<?>> VALUE_TYPES = List.of(Integer.class, Long.class, Double.class, Float.class,
            Boolean.class, String.class, byte[].class);

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode, ProtoSyntax syntax) {
        String key = getKey(Object.class);
        ObjectMessageNode node = new ObjectMessageNode(key);
        node.setProtoMessageName(key);
        long index = 1;
        for (Class<?> valueType : VALUE_TYPES) {
            // The field name is the scalar name plus "Value". For example, Long maps to "int64",
            // so the field is "int64Value" with index 2. The post-increment hands out 1, 2, 3 and
            // so on.
            var attribute = new ProtoPrimitiveAttribute(
                    ProtoPrimitiveAttribute.PROTO_PRIMITIVE_TYPE_MAP.get(valueType) + "Value", valueType, index++);
            attribute.setContainingMessageNode(node);
            attribute.setSyntax(syntax);
            node.addAttribute(attribute);
        }
        // The node is registered only after all seven attributes are attached, so a lookup by key
        // sees the complete oneof.
        builder.registerMessage(key, node);
        return node;
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        return typeNode.getType() == Object.class;
    }
}

/*
 * Gives a type that has a proto scalar type a ProtoPrimitiveMessageNode. Its proto message name is
 * the scalar name rather than a message name, and the node is registered under the class's key.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveMessageNode;

/**
 * Types with a proto scalar type get a node that is never written; it names the scalar type.
 */
public class PrimitiveMessageModelNodeBuilder extends AbstractMessageModelNodeBuilder {

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode, ProtoSyntax syntax) {
        Class<?> clazz = (Class<?>) typeNode.getType();
        String key = getKey(clazz);
        AbstractMessageNode node = new ProtoPrimitiveMessageNode(key, clazz);
        // Several classes share one scalar name. For example, short.class, Byte.class and
        // int.class all give "int32", while long.class gives "int64".
        node.setProtoMessageName(ProtoPrimitiveAttribute.PROTO_PRIMITIVE_TYPE_MAP.get(clazz));
        builder.registerMessage(key, node);
        return node;
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        return isProtoPrimitive(typeNode.getType());
    }
}

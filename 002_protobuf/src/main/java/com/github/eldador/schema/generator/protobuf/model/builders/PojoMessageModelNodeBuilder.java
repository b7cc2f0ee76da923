package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.JavaBeanMessageNode;

import java.lang.reflect.Type;

/**
 * Builds the message of an annotated class without subclasses: its composed superclass and its
 * fields.
 */
public class PojoMessageModelNodeBuilder extends AbstractMessageModelNodeBuilder {

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode, ProtoSyntax syntax) {
        Class<?> clazz = (Class<?>) typeNode.getType();
        String key = getKey(clazz);
        AbstractMessageNode node = new JavaBeanMessageNode(key, clazz);
        node.setProtoMessageName(getProtoCompatibleName(key));
        postProcessMessageNode(builder, key, syntax, clazz, node);
        return node;
    }

    /**
     * Fills the node with the superclass field and the fields of clazz. The node is in creation
     * meanwhile, so fields that refer back to it get this node.
     */
    protected void postProcessMessageNode(MessageNodeBuilder builder, String key, ProtoSyntax syntax, Class<?> clazz,
                                          AbstractMessageNode node) {
        builder.start(key, node);
        addSuperclassAttribute(builder, syntax, clazz, node);
        addPojoAttributes(builder, syntax, clazz, node);
        builder.finish(key);
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        Type type = typeNode.getType();
        if (!(type instanceof Class) || isProtoPrimitive(type) || isEnum(type)) {
            return false;
        }
        Class<?> clazz = (Class<?>) type;
        return clazz.getTypeParameters().length == 0
                && PojoWithSubclassesMessageModelNodeBuilder.getSubTypesForClass(clazz).edges().isEmpty();
    }
}

/*
 * Resolves a type variable through its first bound, which is built by the shared builder first. If
 * the bound's node is a JavaBeanMessageNode, the variable is built by OneOfMessageNodeBuilder's
 * buildNode. Otherwise the bound's node itself is returned.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.JavaBeanMessageNode;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * A type variable stands for any subclass of its bound: a class bound gives the oneof message of
 * the bound, any other bound its own message.
 */
public class TypeVariableMessageNodeBuilder extends OneOfMessageNodeBuilder {

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode, ProtoSyntax syntax) {
        Type bound = getBound(typeNode.getType());
        // For example, an unbounded B has the bound Object, which yields the _PrimitiveTypes node.
        // That node is not a JavaBeanMessageNode, so it is returned as is.
        AbstractMessageNode boundNode = builder.build(new TypeNode(AbstractSyntheticMessageNode.getKey(bound), bound), syntax);
        if (boundNode instanceof JavaBeanMessageNode) {
            return super.buildNode(builder, typeNode, syntax);
        }
        return boundNode;
    }

    protected Type getBound(Type type) {
        // With several bounds, as in T extends A & B, only the first one counts.
        return ((TypeVariable<?>) type).getBounds()[0];
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        return typeNode.getType() instanceof TypeVariable;
    }
}

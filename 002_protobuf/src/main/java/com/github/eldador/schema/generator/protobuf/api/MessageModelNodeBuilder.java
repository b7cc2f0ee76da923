/*
 * Contract for a step that turns a TypeNode into a message node: supports tests whether it
 * applies, buildNode builds with the shared builder and syntax, getKey derives a key.
 */
package com.github.eldador.schema.generator.protobuf.api;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;

import java.lang.reflect.Type;

public interface MessageModelNodeBuilder {
    AbstractMessageNode buildNode(MessageNodeBuilder nodeBuilder, TypeNode typeNode, ProtobufSchemaGenerator.ProtoSyntax syntax);

    boolean supports(TypeNode typeNode);

    String getKey(final Type type);
}

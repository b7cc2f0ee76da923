package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Builds message nodes for classes that declare type parameters.  A message node is built for each
 * bound of the type variables before the class itself is processed.
 *
 */
@Slf4j
public class GenericMessageModelNodeBuilder extends PojoWithSubclassesMessageModelNodeBuilder {

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode,
                                         ProtobufSchemaGenerator.ProtoSyntax syntax) {
        Class<?> clazz = (Class<?>) typeNode.getType();
        String key = AbstractSyntheticMessageNode.getKey(clazz);
        AbstractMessageNode node = builder.findNode(key);
        if(node != null) return node;
        // This guy has some generics associated with him
        List<AbstractMessageNode> boundNodes = new ArrayList<>();
        for(TypeVariable<?> typeVariable : clazz.getTypeParameters()) {
            Type[] bounds  = typeVariable.getBounds();
            for(Type bound : bounds) {
                // The bound node is keyed by the type variable, not by the bound type.
                AbstractMessageNode boundNode = builder.build(new TypeNode(AbstractSyntheticMessageNode.getKey(typeVariable), bound), syntax);
                boundNodes.add(boundNode);
                log.debug("Created model for bound: {}", boundNode);
            }
        }
        // The class itself is built only after its bounds exist.
        AbstractMessageNode retval = super.buildNode(builder, typeNode, syntax);
        if(!boundNodes.isEmpty()) {
            //Register this node as a reference of each synthetic bound node
            for(AbstractMessageNode boundNode : boundNodes) {
                // Only synthetic bound nodes keep a referenced-node list. Other bound nodes are
                // left untouched.
                if(boundNode instanceof AbstractSyntheticMessageNode) {
                    ((AbstractSyntheticMessageNode) boundNode).getReferencedNodes().add(retval);
                }
            }
        }
        return retval;
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        Type type = typeNode.getType();
        // Only raw classes with at least one type parameter are accepted. A ParameterizedType
        // never is.
        return type instanceof Class && ((Class<?>)type).getTypeParameters().length > 0;
    }
}

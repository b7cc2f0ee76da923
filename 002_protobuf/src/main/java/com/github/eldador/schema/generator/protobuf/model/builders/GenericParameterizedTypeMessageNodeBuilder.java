/*
 * Builds a GenericMessageNode for a parameterized type such as Foo<Bar>, but not when its raw type
 * is a Collection or Map. The node is keyed by the synthetic key of the full parameterized type
 * and is passed to messageNodeBuilder.start before any type argument is handled. Each actual type
 * argument is then looked up, or built through the shared builder if absent. Finally
 * postProcessMessageNode fills the node from the raw class. The type-argument nodes are not stored
 * here; the loop only makes sure they exist before the raw class is processed.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.GenericMessageNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Responsible for building the {@link  AbstractMessageNode} for the base class instance of a
 * parameterized type.
 *
 * The only real complexity here is that we need to ensure message nodes exist for all
 * type arguments prior to processing the pojo.
 */
@Slf4j
public class GenericParameterizedTypeMessageNodeBuilder extends PojoMessageModelNodeBuilder {

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder messageNodeBuilder, TypeNode typeNode,
                                         ProtobufSchemaGenerator.ProtoSyntax syntax) {
        // The cast holds because supports() accepts only ParameterizedType instances.
        final ParameterizedType type = (ParameterizedType) typeNode.getType();
        // The key covers the type arguments, so Foo<Bar> and Foo<Baz> yield separate nodes.
        final String thisMessageTypeKey = AbstractSyntheticMessageNode.getKey(type);
        AbstractMessageNode node = messageNodeBuilder.findNode(thisMessageTypeKey);

        if (node != null) {
            return node;
        }

        // The node's Java class is the erased raw class, e.g. Foo for Foo<Bar>.
        node = new GenericMessageNode(thisMessageTypeKey, ((Class<?>) type.getRawType()));
        messageNodeBuilder.start(thisMessageTypeKey, node);
        node.setProtoMessageName(getProtoCompatibleName(thisMessageTypeKey));

        Type[] genericTypes = type.getActualTypeArguments();
        for (Type genericType : genericTypes) {
            String genericTypeKey = AbstractSyntheticMessageNode.getKey(genericType);
            log.debug("Looking up message for {}", genericTypeKey);
            AbstractMessageNode genericTypeMessageNode = messageNodeBuilder.findNode(genericTypeKey);
            // Arguments that already have a node are skipped; a null result from build fails the
            // assertion naming the argument type.
            if (genericTypeMessageNode == null) {
                genericTypeMessageNode = messageNodeBuilder.build(new TypeNode(genericTypeKey, genericType), syntax);
                Assert.notNull(genericTypeMessageNode, "Could not create message node for "  + genericType);
            }
        }

        // Fields are processed from the raw class, after every argument node is available.
        postProcessMessageNode(messageNodeBuilder, thisMessageTypeKey, syntax, (Class<?>) type.getRawType(), node);
        return node;
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        final Type type = typeNode.getType();

        // For example, Foo<Bar> is accepted, while List<Bar> and HashMap<K,V> are refused. The
        // casts assume the raw type is a Class, which is how the JDK reflects raw types.
        return type instanceof ParameterizedType
                && !Collection.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())
                && !Map.class.isAssignableFrom((Class<?>)((ParameterizedType) type).getRawType());
    }

    @Override
    public String getKey(Type type) {
        // Returns the raw type's name only, dropping the arguments, e.g. the type name of Foo for
        // Foo<Bar>.
        return ((ParameterizedType) type).getRawType().getTypeName();
    }
}

/*
 * Resolves a reflected Java type into a protobuf message model node and caches each node by key.
 * build skips classes that lack SchemaItem or are marked Transient. It then hands the type to the
 * first builder in a fixed list whose supports accepts it, and passes itself so that builder can
 * recurse into build for field, value and superclass types. Two maps make up the cache:
 * messageNodes holds finished nodes, and messagesInCreation holds nodes between start and finish.
 * findNode checks both, so a type requested again while its own node is still being built gets
 * that partial node instead of a fresh build.
 */
package com.github.eldador.schema.generator.protobuf.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;
import com.github.eldador.schema.generator.protobuf.api.MessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.builders.CollectionParameterizedMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.CollectionSubclassMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.EnumMessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.GenericMessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.GenericParameterizedTypeMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.MapParameterizedMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.MapSubclassMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.ObjectMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.PojoMessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.PojoWithSubclassesMessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.PrimitiveMessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.ProtoPrimitiveCollectionParameterizedMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.ProtoPrimitiveMapParameterizedMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.TypeVariableMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.builders.WildcardTypeImplMessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.utils.MapperCodegenModelUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MessageNodeBuilder {

    /**
     * Completed nodes, keyed by the matching builder's getKey value. For a given key, the first
     * registerMessage call wins, while finish overwrites whatever is there.
     */
    @Getter
    private final Map<String, AbstractMessageNode> messageNodes = new HashMap<>();

    /**
     * Nodes between start and finish. findNode looks here after messageNodes, so any recursive
     * request for the same key gets back the node placed here.
     */
    @Getter
    private final Map<String, AbstractMessageNode> messagesInCreation = new HashMap<>();

    /**
     * List order is priority, because build stops at the first builder whose supports accepts. For
     * example, a class implementing Collection reaches CollectionSubclassMessageNodeBuilder before
     * PojoMessageModelNodeBuilder is asked.
     */
    private final List<MessageModelNodeBuilder> MESSAGE_NODE_BUILDERS = List.of(
            new EnumMessageModelNodeBuilder(),
            new WildcardTypeImplMessageNodeBuilder(),
            new ProtoPrimitiveCollectionParameterizedMessageNodeBuilder(),
            new ProtoPrimitiveMapParameterizedMessageNodeBuilder(),
            new TypeVariableMessageNodeBuilder(),
            new GenericParameterizedTypeMessageNodeBuilder(),
            new MapSubclassMessageNodeBuilder(),
            new CollectionSubclassMessageNodeBuilder(),
            new CollectionParameterizedMessageNodeBuilder(),
            new MapParameterizedMessageNodeBuilder(),
            new ObjectMessageNodeBuilder(),
            new PrimitiveMessageModelNodeBuilder(),
            new GenericMessageModelNodeBuilder(),
            new PojoMessageModelNodeBuilder(),
            new PojoWithSubclassesMessageModelNodeBuilder()
            );

    /**
     * Returns null for a skipped class, the cached node when the chosen builder's key is already
     * known, or otherwise a freshly built node. Throws UnsupportedOperationException when no
     * builder supports the type.
     */
    public AbstractMessageNode build(TypeNode typeNode, ProtoSyntax syntax) {
        var name = typeNode.getName();
        var type = typeNode.getType();
        // Only raw classes are filtered; parameterized types, type variables and wildcards go
        // straight to the builders. Object and proto native classes need no SchemaItem.
        if (type instanceof Class) {
            var clazz = (Class) type;
            var schemaItemAnnotation = clazz.getAnnotation(SchemaItem.class);
            if (!isObjectOrProtoPrimitiveType(clazz) && (schemaItemAnnotation == null
                    || clazz.getAnnotation(SchemaItem.Transient.class) != null)) {
                log.warn("No SchemaItem on class {} or class is marked as Transient.  Ignoring", clazz);
                return null;
            }
        }


        // Builders receive a node named after the type itself, so the caller's name (a field name,
        // for example) only reaches the debug log.
        var nodeForClass = new TypeNode(type.getTypeName(), type);
        for(var builder : MESSAGE_NODE_BUILDERS) {
            if(builder.supports(nodeForClass)) {
                // The cache key comes from the matching builder rather than from the type name; in
                // AbstractMessageModelNodeBuilder.getKey, for example, every Object lookup shares
                // the key _PrimitiveTypes.
                var key = builder.getKey(type);
                var node = findNode(key);
                if (node != null) {
                    return node;
                }

                log.debug("Processing {} using {}", name, builder.getClass().getName());
                return builder.buildNode(this, nodeForClass, syntax);
            }
        }
        throw new UnsupportedOperationException("No builder found for typeNode:" + typeNode);
    }

    private boolean isObjectOrProtoPrimitiveType(Class clazz) {
        return clazz == Object.class || MapperCodegenModelUtils.isProtoNativeType(clazz);
    }

    /**
     * Extracts proto compliant message name from the type
     */
    public String getProtoMessageName(Type type) {
        // Keeps the text after the last dot and spells each $ as Dollar, so a.b.Outer$Inner gives
        // OuterDollarInner.
        String name = type.getTypeName();
        return name.substring(name.lastIndexOf(".") + 1).replaceAll("\\$", "Dollar");
    }

    /**
     * Finished nodes take precedence over in-creation ones; null means neither map knows the key.
     */
    public AbstractMessageNode findNode(String name) {
        if (messageNodes.containsKey(name)) {
            return messageNodes.get(name);
        } else if (messagesInCreation.containsKey(name)) {
            return messagesInCreation.get(name);
        }
        return null;
    }

    /**
     * Duplicate keys are logged and ignored, so an already registered node is never replaced here.
     */
    public void registerMessage(String key, AbstractMessageNode messageNode) {
        if (!messageNodes.containsKey(key)) {
            messageNodes.put(key, messageNode);
        } else {
            log.debug("Message {} is already registered.  Ignoring", key);
        }
    }

    /**
     * Call this before building a node's attributes so recursive lookups of the same key find it;
     * it pairs with finish.
     */
    public void start(String key, AbstractMessageNode node) {
        messagesInCreation.put(key, node);
    }

    /**
     * Moves the node into messageNodes, replacing any entry already registered there. A key never
     * passed to start is ignored.
     */
    public void finish(String key) {
        if (messagesInCreation.containsKey(key)) {
            var node = messagesInCreation.remove(key);
            messageNodes.put(key, node);
        }
    }
}

/*
 * Builds, for a parameterized Map type, a synthetic MapMessageNode holding one "items" attribute
 * of proto map type. The key is the proto scalar of the first type argument and the value is the
 * message node of the second, which getActualTypeArgument selects. supports narrows the inherited
 * check to raw types assignable to Map.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SyntheticAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.MapMessageNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Handles parameterized maps whose values are messages, e.g. Map&lt;String, MyType&gt;.
 */
public class MapParameterizedMessageNodeBuilder extends ParameterizedTypeMessageNodeBuilder {

    @Override
    protected AbstractSyntheticMessageNode getMessageNodeInstance(TypeNode typeNode,
                                                                  AbstractMessageNode valueMessageNode,
                                                                  ParameterizedType type) {
        // The synthetic node takes the type node's name.
        MapMessageNode mapMessageNode = new MapMessageNode(type, typeNode.getName());

        // The items attribute always uses field number 10, as in collections.
        SyntheticAttribute attribute = new SyntheticAttribute(CollectionParameterizedMessageNodeBuilder.ITEMS,
                getMapType(type.getActualTypeArguments()[0], valueMessageNode.getProtoMessageName()), 10L);
        attribute.setContainingMessageNode(mapMessageNode);

        updateOneOfNode(typeNode, valueMessageNode, mapMessageNode, attribute);

        // The flag and the link to the value's message node are set on the attribute before it
        // joins the map node.
        attribute.setMapAttr(true);
        attribute.setTypeMessageNode(valueMessageNode);
        mapMessageNode.addAttribute(attribute);

        return mapMessageNode;
    }

    /**
     * A String key and a value message Foo give "map&lt;string, Foo&gt;".
     */
    static String getMapType(Type keyType, String valueProtoType) {
        // A key type with no entry in PROTO_PRIMITIVE_TYPE_MAP yields null from get, which
        // String.format writes as "null".
        return String.format("map<%s, %s>", ProtoPrimitiveAttribute.PROTO_PRIMITIVE_TYPE_MAP.get(keyType), valueProtoType);
    }

    @Override
    protected Type getActualTypeArgument(ParameterizedType type) {
        // The value type is argument 1, e.g. MyType for Map<String, MyType>.
        return type.getActualTypeArguments()[1];
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        // && evaluates the cast only when super.supports returns true; the cast assumes the type
        // node it accepted holds a ParameterizedType.
        return super.supports(typeNode)
                && Map.class.isAssignableFrom((Class<?>) ((ParameterizedType) typeNode.getType()).getRawType());
    }
}

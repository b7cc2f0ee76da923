/*
 * Applies the collection builder's steps to Map types whose value is a proto scalar or an enum.
 * The value is the second type argument, and the items type comes from
 * MapParameterizedMessageNodeBuilder.getMapType. The items attribute is marked as a map. For
 * example, Map<String, Long> is written as "map<string, int64>".
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveSyntheticAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveMapMessageNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Handles maps whose values are proto scalar types or enums, e.g. Map&lt;String, Long&gt;: a field
 * of such a type is a proto map field.
 */
public class ProtoPrimitiveMapParameterizedMessageNodeBuilder extends ProtoPrimitiveCollectionParameterizedMessageNodeBuilder {

    @Override
    protected AbstractSyntheticMessageNode createNode(String key, ParameterizedType type) {
        return new ProtoPrimitiveMapMessageNode(key, type);
    }

    @Override
    protected String getItemsType(MessageNodeBuilder builder, ParameterizedType type, ProtoSyntax syntax) {
        // The key type argument is passed on as a Type. Only the value goes through
        // getValueProtoType, so an enum value's message is built here first.
        return MapParameterizedMessageNodeBuilder.getMapType(type.getActualTypeArguments()[0],
                getValueProtoType(builder, getValueType(type), syntax));
    }

    @Override
    protected void setItemsKind(ProtoPrimitiveSyntheticAttribute attribute) {
        // The attribute is marked as a map instead of a collection.
        attribute.setMapAttr(true);
    }

    @Override
    protected Type getValueType(ParameterizedType type) {
        return type.getActualTypeArguments()[1];
    }

    @Override
    protected Class<?> getContainerType() {
        return Map.class;
    }
}

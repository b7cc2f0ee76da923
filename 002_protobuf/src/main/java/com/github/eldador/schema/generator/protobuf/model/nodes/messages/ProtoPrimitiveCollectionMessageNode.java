/*
 * Synthetic node for a collection of proto primitive values. Its own name is the message name,
 * both item types are the first type argument, and no item method names are given.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ProtoPrimitiveCollectionMessageNode extends AbstractSyntheticMessageNode {

    public ProtoPrimitiveCollectionMessageNode(String name, Type type) {
        super(name, type);
    }

    @Override
    public String getProtoMessageName() {
        return this.name;
    }

    @Override
    public String getBeanItemJavaType() {
        // Requires a parameterized javaType, so List<Integer> gives java.lang.Integer; a plain
        // Class fails the cast.
        return ((ParameterizedType)this.javaType).getActualTypeArguments()[0].getTypeName();
    }

    @Override
    public String getProtoItemJavaType() {
        return ((ParameterizedType)this.javaType).getActualTypeArguments()[0].getTypeName();
    }

    @Override
    public String getToProtoItemMethodName() {
        return null;
    }

    @Override
    public String getFromProtoItemMethodName() {
        return null;
    }
}

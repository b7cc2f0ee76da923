/*
 * Synthetic node for a map of proto primitive values. Its own name is the message name, and the
 * map's value type is the item type on both the bean and proto sides.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ProtoPrimitiveMapMessageNode extends AbstractSyntheticMessageNode {

    public ProtoPrimitiveMapMessageNode(String name, Type type) {
        super(name, type);
    }

    @Override
    public String getProtoMessageName() {
        return this.name;
    }

    @Override
    public String getBeanItemJavaType() {
        // The items are the map's values, argument 1, as in getKey.
        return ((ParameterizedType)this.javaType).getActualTypeArguments()[1].getTypeName();
    }

    @Override
    public String getProtoItemJavaType() {
        return ((ParameterizedType)this.javaType).getActualTypeArguments()[1].getTypeName();
    }
}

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
        // Argument 0 is the map's key type, whereas getKey uses the value type at index 1.
        return ((ParameterizedType)this.javaType).getActualTypeArguments()[0].getTypeName();
    }

    @Override
    public String getProtoItemJavaType() {
        return ((ParameterizedType)this.javaType).getActualTypeArguments()[0].getTypeName();
    }
}

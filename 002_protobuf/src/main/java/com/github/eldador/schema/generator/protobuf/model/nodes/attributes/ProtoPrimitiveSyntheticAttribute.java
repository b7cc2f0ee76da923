/*
 * A synthetic attribute whose bean and proto Java types come from its typeMessageNode, which must
 * be set before either getter is called.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.attributes;

import com.github.eldador.schema.generator.protobuf.mappercodegen.MapperConfig;

public class ProtoPrimitiveSyntheticAttribute extends SyntheticAttribute {
    public ProtoPrimitiveSyntheticAttribute(String name, String type, long index) {
        super(name, type, index);
    }

    @Override
    public String getBeanJavaType() {
        return typeMessageNode.getBeanJavaType();
    }

    @Override
    public String getProtoJavaType(MapperConfig mapperConfig) {
        return typeMessageNode.getProtoJavaType(mapperConfig);
    }
}

package com.github.eldador.schema.generator.protobuf.model.nodes.attributes;

import com.github.eldador.schema.generator.protobuf.mappercodegen.MapperConfig;

import lombok.Getter;
import lombok.Setter;

/**
 * An attribute that no Java field declares, such as the items of a list or map message.
 */
@Getter
@Setter
public class SyntheticAttribute extends AbstractAttribute {
    private boolean collectionAttr;
    private boolean mapAttr;

    public SyntheticAttribute(String name, String type, long index) {
        super(name, type, index);
    }

    @Override
    public boolean isSuperclassAttribute() {
        return false;
    }

    public String getBeanJavaType() {
        return containingMessageNode.getBeanJavaType();
    }

    public String getProtoJavaType(MapperConfig mapperConfig) {
        return containingMessageNode.getProtoJavaType(mapperConfig);
    }
}

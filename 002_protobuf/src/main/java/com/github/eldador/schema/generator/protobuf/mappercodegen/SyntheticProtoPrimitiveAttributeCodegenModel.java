package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;

/**
 * One scalar field of the oneof in the Object message: set when the value is of its type.
 */
public class SyntheticProtoPrimitiveAttributeCodegenModel extends ProtoPrimitiveAttributeCodegenModel {
    public SyntheticProtoPrimitiveAttributeCodegenModel(MapperCodegenModelFactory factory, MapperConfig mapperConfig,
                                                        AbstractMapperCodegenModel owningModel,
                                                        ProtoPrimitiveAttribute attribute) {
        super(factory, mapperConfig, attribute);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/oneOfAttr";
    }

    @Override
    public String getToProtoAttrMethod() {
        return toProtoValue(String.format("(%s) bean", getBeanJavaType()));
    }
}

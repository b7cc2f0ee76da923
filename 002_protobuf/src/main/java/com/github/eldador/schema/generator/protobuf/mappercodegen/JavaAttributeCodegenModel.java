package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;

/**
 * A field whose type is a message or enum, converted by the mapper methods of that type. A
 * composed superclass is written from the bean itself and read back into it.
 */
public class JavaAttributeCodegenModel extends AbstractAttributeCodegenModel {

    public JavaAttributeCodegenModel(MapperCodegenModelFactory factory, MapperConfig mapperConfig,
                                     AbstractMapperCodegenModel attributeTypeCodegenModel, JavaAttribute attribute) {
        super(mapperConfig, factory, attributeTypeCodegenModel, attribute);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/javaAttr";
    }

    @Override
    public String getToProtoAttrMethod() {
        return isSuperclassAttribute() ? convert(getToProtoSuperclassMethod(), "bean") : super.getToProtoAttrMethod();
    }
}

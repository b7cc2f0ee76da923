/*
 * Renders one enum constant as a switch case with the enumAttr template.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.EnumAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;

/**
 * One constant of an enum: a case of the switch in each direction.
 */
public class EnumAttributeCodegenModel extends AbstractAttributeCodegenModel {

    public EnumAttributeCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory,
                                     AbstractMapperCodegenModel enumCodegenModel, JavaAttribute attribute) {
        // Passing the enum's own model as the type model makes the inherited conversion method
        // names those of the enum.
        super(mapperConfig, factory, enumCodegenModel, attribute);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/enumAttr";
    }

    public String getBeanEnumValue() {
        // The cast holds only for an EnumAttribute; any other JavaAttribute throws
        // ClassCastException here.
        return ((EnumAttribute) attribute).getBeanEnumValue();
    }
}

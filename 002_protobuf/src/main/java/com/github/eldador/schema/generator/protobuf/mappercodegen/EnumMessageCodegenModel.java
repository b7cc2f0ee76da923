/*
 * Builds the enum mapper from an EnumMessageNode: the factory turns each node attribute into a
 * case model, and the node's unknown value supplies both the proto name and the bean constant used
 * outside the cases.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.EnumMessageNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Mapper methods of an enum: a switch over the constants, the unknown value for anything else.
 */
public class EnumMessageCodegenModel extends AbstractMapperCodegenModel {
    /**
     * Keeps the narrower type so getUnknownProtoValue can be called without casting messageNode.
     */
    private final EnumMessageNode enumMessageNode;

    public EnumMessageCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory, EnumMessageNode messageNode) {
        super(mapperConfig, factory, messageNode);
        this.enumMessageNode = messageNode;
    }

    @Override
    public String getTemplateName() {
        return "mappers2/enum";
    }

    public String getUnknownProtoValue() {
        return enumMessageNode.getUnknownProtoValue().getName();
    }

    public String getUnknownBeanValue() {
        // Both unknown names come from the same attribute: getName gives the proto constant,
        // getBeanEnumValue gives the Java constant.
        return enumMessageNode.getUnknownProtoValue().getBeanEnumValue();
    }

    @Override
    public List<AbstractCodegenModel> getAttributes() {
        // Each attribute is cast to JavaAttribute, so a node holding any other attribute type
        // throws ClassCastException.
        return messageNode.getAttributes().stream()
                .map(attribute -> factory.createMapperAttributeCodegenModel(mapperConfig, (JavaAttribute) attribute))
                .collect(Collectors.toList());
    }
}

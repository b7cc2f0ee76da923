package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.messages.OneOfSyntheticMessageDecorator;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.OneOfSyntheticMessageNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Mapper methods of a oneof message: the bean's class chooses the oneof field, the field that is
 * set chooses the bean's class.
 */
public class OneOfMapperCodegenModel extends AbstractMapperCodegenModel {

    public OneOfMapperCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory,
                                   OneOfSyntheticMessageNode messageNode) {
        super(mapperConfig, factory, messageNode);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/oneof";
    }

    /**
     * Subclasses come before their superclasses, so the first instanceof that matches is the most
     * specific.
     */
    @Override
    public List<AbstractCodegenModel> getAttributes() {
        return ((OneOfSyntheticMessageNode) messageNode).getNestedNodes().stream()
                .map(node -> factory.createSyntheticMessageAttributeCodegenModel(mapperConfig, this,
                        ((OneOfSyntheticMessageDecorator) node).getDecoratedMessage()))
                .collect(Collectors.toList());
    }
}

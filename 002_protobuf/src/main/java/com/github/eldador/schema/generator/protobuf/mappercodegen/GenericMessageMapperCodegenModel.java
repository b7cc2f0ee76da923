package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;

/**
 * Mapper methods of one parameterization of a generic class. The bean is handled by its raw class,
 * so one method serves the fields whatever the type arguments.
 */
public class GenericMessageMapperCodegenModel extends PojoMapperCodegenModel {

    public GenericMessageMapperCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory,
                                            AbstractMessageNode messageNode) {
        super(mapperConfig, factory, messageNode);
    }
}

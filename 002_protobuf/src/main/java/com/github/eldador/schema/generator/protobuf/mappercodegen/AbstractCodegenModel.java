package com.github.eldador.schema.generator.protobuf.mappercodegen;

import lombok.Getter;

/**
 * A part of the generated mapper class, rendered by the template it names.
 */
@Getter
public abstract class AbstractCodegenModel {
    protected final MapperConfig mapperConfig;
    protected final MapperCodegenModelFactory factory;

    protected AbstractCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory) {
        this.mapperConfig = mapperConfig;
        this.factory = factory;
    }

    public abstract String getTemplateName();
}

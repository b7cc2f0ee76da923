/*
 * Extends JavaAttribute with a settable beanEnumValue string and passes every constructor argument
 * through unchanged.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.attributes;

import java.lang.reflect.Type;

import lombok.Getter;
import lombok.Setter;

public class EnumAttribute extends JavaAttribute {

    @Setter
    @Getter
    private String beanEnumValue;

    public EnumAttribute(String name, String type, Type beanType, long index) {
        super(name, type, beanType, index);
    }
}

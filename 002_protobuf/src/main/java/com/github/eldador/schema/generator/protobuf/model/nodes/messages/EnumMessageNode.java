package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.EnumAttribute;

import lombok.Getter;
import lombok.Setter;

/**
 * The proto enum of a Java enum; its attributes are the constants, the unknown value first.
 */
@Getter
@Setter
public class EnumMessageNode extends AbstractMessageNode {
    private final Class<?> javaClass;
    private EnumAttribute unknownProtoValue;

    public EnumMessageNode(String name, Class<?> javaClass) {
        super(name);
        this.javaClass = javaClass;
    }

    @Override
    public String getModelTemplate() {
        return "models2/enum";
    }

    @Override
    public String getBeanJavaType() {
        return javaClass.getName().replace('$', '.');
    }
}

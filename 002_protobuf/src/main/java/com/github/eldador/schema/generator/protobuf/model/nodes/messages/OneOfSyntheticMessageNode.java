package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import java.lang.reflect.Type;

import lombok.Getter;
import lombok.Setter;

/**
 * A message holding one oneof, with a field for each annotated concrete class of a base type.
 */
@Getter
@Setter
public class OneOfSyntheticMessageNode extends AbstractSyntheticMessageNode {
    private AbstractMessageNode realMessage;

    public OneOfSyntheticMessageNode(String name, Type baseType) {
        super(name, baseType);
    }

    @Override
    public String getModelTemplate() {
        return "models2/oneof";
    }

    @Override
    public boolean isModelVisible() {
        return true;
    }

    @Override
    public boolean isRenderModel() {
        return isCreateMessage() || super.isRenderModel();
    }

    @Override
    public String getBeanJavaType() {
        return javaType.getTypeName().replace('$', '.');
    }
}

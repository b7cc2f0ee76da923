package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

/**
 * The message of one parameterization of a generic class, e.g. Box&lt;Sub&gt;, holding the fields of
 * the raw class. A primitive one only names a proto scalar type and is never written.
 */
public class GenericMessageNode extends AbstractSyntheticMessageNode {
    private final boolean primitive;

    public GenericMessageNode(String name, Class<?> rawClass) {
        this(name, rawClass, false);
    }

    public GenericMessageNode(String name, Class<?> rawClass, boolean primitive) {
        super(name, rawClass);
        this.primitive = primitive;
    }

    @Override
    public boolean isRenderModel() {
        return !primitive;
    }

    @Override
    public boolean isModelVisible() {
        return !primitive;
    }

    @Override
    public String getBeanJavaType() {
        return javaType.getTypeName().replace('$', '.');
    }
}

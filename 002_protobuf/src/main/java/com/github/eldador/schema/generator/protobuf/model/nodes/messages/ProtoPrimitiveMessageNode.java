/*
 * Message node for a proto primitive class, built as a Java bean node but never shown or rendered
 * as a model.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

public class ProtoPrimitiveMessageNode extends JavaBeanMessageNode {
    public ProtoPrimitiveMessageNode(String name, Class clazz) {
        super(name, clazz);
    }

    @Override
    public boolean isModelVisible() {
        return false;
    }

    @Override
    public boolean isRenderModel() {
        return false;
    }
}

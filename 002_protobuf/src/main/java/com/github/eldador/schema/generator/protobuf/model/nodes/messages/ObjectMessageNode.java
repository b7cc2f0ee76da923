/*
 * Synthetic message node for Object, built on the one-of node with its own model template; asking
 * it for a single wrapped attribute type throws.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

public class ObjectMessageNode extends OneOfSyntheticMessageNode {

    public ObjectMessageNode(String name) {
        super(name, Object.class);
    }

    @Override
    public String getModelTemplate() {
        return "models2/object";
    }

    @Override
    public String getWrappedAttributeType() {
        throw new UnsupportedOperationException("Object message node does not support a wrapped attribute type");
    }
}

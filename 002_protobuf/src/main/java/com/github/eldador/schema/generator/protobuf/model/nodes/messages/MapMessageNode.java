/*
 * A synthetic node for a map type, built from its Type and name.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import java.lang.reflect.Type;

public class MapMessageNode extends AbstractSyntheticMessageNode {

    public MapMessageNode(Type mapType, String name) {
        super(name, mapType);
    }
}

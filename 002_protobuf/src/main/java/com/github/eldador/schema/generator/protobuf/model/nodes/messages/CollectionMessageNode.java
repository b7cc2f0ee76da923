/*
 * Synthetic message node for a collection type, adding nothing beyond the base constructor.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import java.lang.reflect.Type;

public class CollectionMessageNode extends AbstractSyntheticMessageNode {

    public CollectionMessageNode(Type collectionType, String name) {
        super(name, collectionType);
    }
}

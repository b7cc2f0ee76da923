/*
 * Gives the type-argument index an updater reads: 0 for items and keys, 1 for map values.
 */
package com.github.eldador.schema.generator.protobuf.models;

import lombok.Getter;

@Getter
enum VariableType {
    COLL_ITEM(0), MAP_KEY(0), MAP_VALUE(1);

    private final int indexInTypeArray;

    VariableType(int indexInTypeArray) {
        this.indexInTypeArray = indexInTypeArray;
    }
}

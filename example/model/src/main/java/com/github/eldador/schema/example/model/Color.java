/*
 * Enum item 1; $UNKNOWN has no index, while RED and GREEN have 1 and 2.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

@SchemaItem(modelIndex = 1)
public enum Color {
    $UNKNOWN,
    @SchemaItem(modelIndex = 1)
    RED,
    @SchemaItem(modelIndex = 2)
    GREEN
}

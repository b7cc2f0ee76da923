/*
 * Abstract base holding label at index 1; Circle and Square add fields at index 2.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import lombok.Data;

@Data
@SchemaItem(modelIndex = 4)
public abstract class Shape {
    @SchemaItem(modelIndex = 1)
    private String label;
}

/*
 * Base class with one species field; Dog extends it through composition.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import lombok.Data;

@Data
@SchemaItem(modelIndex = 7)
public class Animal {
    @SchemaItem(modelIndex = 1)
    private String species;
}

/*
 * Generic holder whose single content field is bounded to Shape subtypes.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import lombok.Data;

@Data
@SchemaItem(modelIndex = 11)
public class Box<T extends Shape> {
    @SchemaItem(modelIndex = 1)
    private T content;
}

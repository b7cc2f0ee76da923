/*
 * Shape subtype adding side at index 2; equality also compares the inherited label.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@SchemaItem(modelIndex = 6)
public class Square extends Shape {
    @SchemaItem(modelIndex = 2)
    private double side;
}

/*
 * A street and a number, indexed 1 and 2 within item 2; Lombok adds accessors and both
 * constructors.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@SchemaItem(modelIndex = 2)
public class Address {
    @SchemaItem(modelIndex = 1)
    private String street;
    @SchemaItem(modelIndex = 2)
    private int number;
}

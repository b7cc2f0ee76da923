package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Its message holds the Animal fields in a field of type Animal, numbered by Animal's modelIndex.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SchemaItem(modelIndex = 8, superclassToCompose = Animal.class)
public class Dog extends Animal {
    @SchemaItem(modelIndex = 1)
    private String breed;
}

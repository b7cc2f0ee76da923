/*
 * Covers every scalar kind as both a primitive and a boxed type, plus bytes, a nested bean and an
 * enum, each with its own index from 1 to 16. The password field is the only field without an
 * index.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import lombok.Data;

@Data
@SchemaItem(modelIndex = 3)
public class Person {
    @SchemaItem(modelIndex = 1)
    private int age;
    @SchemaItem(modelIndex = 2)
    private long id;
    @SchemaItem(modelIndex = 3)
    private double height;
    @SchemaItem(modelIndex = 4)
    private float weight;
    @SchemaItem(modelIndex = 5)
    private boolean active;
    @SchemaItem(modelIndex = 6)
    private String name;
    @SchemaItem(modelIndex = 7)
    private byte[] photo;
    @SchemaItem(modelIndex = 8)
    private Integer score;
    @SchemaItem(modelIndex = 9)
    private Long visits;
    @SchemaItem(modelIndex = 10)
    private Double balance;
    @SchemaItem(modelIndex = 11)
    private Float rating;
    @SchemaItem(modelIndex = 12)
    private Boolean verified;
    @SchemaItem(modelIndex = 13)
    private Address address;
    @SchemaItem(modelIndex = 14)
    private Color color;
    @SchemaItem(modelIndex = 15)
    private short rank;
    @SchemaItem(modelIndex = 16)
    private Byte code;
    /**
     * Marked Transient instead of given an index; the round-trip test leaves it null.
     */
    @SchemaItem.Transient
    private String password;
}

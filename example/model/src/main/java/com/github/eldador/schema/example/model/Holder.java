/*
 * Gathers one field of each container and reference shape the generator must handle: lists, sets
 * and maps of scalars, beans and enums, nested lists, wildcard and abstract shapes, a generic box,
 * a composed subclass and an untyped Object. Indices run 1 to 8 and then 11 to 15.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
@SchemaItem(modelIndex = 12)
public class Holder {
    @SchemaItem(modelIndex = 1)
    private List<String> tags;
    @SchemaItem(modelIndex = 2)
    private Set<Integer> numbers;
    @SchemaItem(modelIndex = 3)
    private Map<String, Long> counters;
    @SchemaItem(modelIndex = 4)
    private List<Address> addresses;
    @SchemaItem(modelIndex = 5)
    private Map<String, Address> addressByName;
    @SchemaItem(modelIndex = 6)
    private List<List<Address>> addressGroups;
    @SchemaItem(modelIndex = 7)
    private List<? extends Shape> shapes;
    @SchemaItem(modelIndex = 8)
    private Shape shape;
    /**
     * Typed Object, so its content varies; the round-trip test fills it with int, long, double,
     * float, boolean, String and byte[].
     */
    @SchemaItem(modelIndex = 11)
    private Object value;
    @SchemaItem(modelIndex = 12)
    private Box<Circle> box;
    @SchemaItem(modelIndex = 13)
    private Dog dog;
    @SchemaItem(modelIndex = 14)
    private List<Color> colors;
    @SchemaItem(modelIndex = 15)
    private Map<String, Color> colorByName;
}

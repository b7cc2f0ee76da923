package com.github.eldador.schema.generator.protobuf.model.nodes;

import java.lang.reflect.Type;

import lombok.Getter;
import lombok.ToString;

/**
 * A type to build a message node for, with the name it is known by at its point of use.
 */
@Getter
@ToString
public class TypeNode {
    private final String name;
    private final Type type;

    public TypeNode(String name, Type type) {
        this.name = name;
        this.type = type;
    }
}

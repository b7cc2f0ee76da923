/*
 * A JavaAttribute for a field inherited from a superclass. It reports itself as a superclass
 * attribute and not as an own property. It is optional exactly when the syntax is PROTO2, so
 * JavaAttribute's type-node and iterable rules do not apply.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.attributes;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;

import java.lang.reflect.Type;

public class SuperclassAttribute extends JavaAttribute {
    public SuperclassAttribute(String name, String type, Type beanType, long index) {
        super(name, type, beanType, index);
    }

    @Override
    public boolean isSuperclassAttribute() {
        return true;
    }

    @Override
    public boolean isOptional() {
        return syntax == ProtobufSchemaGenerator.ProtoSyntax.PROTO2;
    }

    @Override
    public boolean isOwnProperty() {
        return false;
    }
}

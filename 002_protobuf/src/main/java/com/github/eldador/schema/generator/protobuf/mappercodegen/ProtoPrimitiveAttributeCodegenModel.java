/*
 * Builds copy expressions for a scalar attribute with no type model, so the inherited conversion
 * names are null and values are copied directly. The bean's Java class chooses the getter prefix,
 * the ByteString wrapping for byte arrays and the narrowing casts for short and byte.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.AbstractAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;

import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * A scalar field, copied as is: bytes go through ByteString, short and byte are narrowed from
 * int32, and only wrapper types are checked for null.
 */
public class ProtoPrimitiveAttributeCodegenModel extends AbstractAttributeCodegenModel {
    /**
     * Proto has no 8- or 16-bit integers, so these fields travel as int32 and the int from the
     * proto getter must be cast; for Short and Byte the cast result is then autoboxed.
     */
    private static final Map<Class<?>, String> NARROWING_CASTS = Map.of(short.class, "(short) ", Short.class, "(short) ",
            byte.class, "(byte) ", Byte.class, "(byte) ");

    public ProtoPrimitiveAttributeCodegenModel(MapperCodegenModelFactory factory, MapperConfig mapperConfig,
                                               AbstractAttribute attribute) {
        super(mapperConfig, factory, null, attribute);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/primitiveAttr";
    }

    @Override
    public boolean isProtoPrimitive() {
        return true;
    }

    protected Class<?> getBeanType() {
        // The cast needs a plain Class as bean type; a parameterized bean type throws
        // ClassCastException here and in every method that calls this.
        return (Class<?>) ((JavaAttribute) attribute).getBeanType();
    }

    public String getBeanJavaType() {
        return ((JavaAttribute) attribute).getAttributeJavaType();
    }

    /**
     * A primitive bean value is never null.
     */
    public boolean isUnboxed() {
        return getBeanType().isPrimitive();
    }

    public boolean isBytes() {
        return getBeanType() == byte[].class;
    }

    @Override
    public String getBeanGetterMethod() {
        // JavaBean getters of primitive boolean start with "is": field "active" gives "isActive()"
        // for boolean but "getActive()" for Boolean.
        return getBeanType() == boolean.class ? String.format("is%s()", StringUtils.capitalize(getName()))
                : super.getBeanGetterMethod();
    }

    @Override
    public String getToProtoAttrMethod() {
        return toProtoValue("bean." + getBeanGetterMethod());
    }

    protected String toProtoValue(String value) {
        // "bean.getData()" becomes "com.google.protobuf.ByteString.copyFrom(bean.getData())"; the
        // full name means the generated file needs no import.
        return isBytes() ? String.format("com.google.protobuf.ByteString.copyFrom(%s)", value) : value;
    }

    @Override
    public String getFromProtoAttrMethod() {
        var value = "proto." + getProtoGetterMethod();
        if (isBytes()) {
            return value + ".toByteArray()";
        }
        // A byte field "flag" gives "(byte) proto.getFlag()"; types missing from the map, such as
        // int, get the empty prefix.
        return NARROWING_CASTS.getOrDefault(getBeanType(), "") + value;
    }
}

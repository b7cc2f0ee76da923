/*
 * Describes a field whose Java class maps directly to a proto scalar. The constructor derives the
 * proto type string from PROTO_PRIMITIVE_TYPE_MAP.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.attributes;

import java.util.Map;

/**
 * A field whose Java type maps straight to a proto scalar type.
 */
public class ProtoPrimitiveAttribute extends JavaAttribute {
    /**
     * Java type to proto scalar type.
     */
    public static final Map<Class<?>, String> PROTO_PRIMITIVE_TYPE_MAP = Map.ofEntries(
            Map.entry(int.class, "int32"), Map.entry(Integer.class, "int32"),
            Map.entry(short.class, "int32"), Map.entry(Short.class, "int32"),
            Map.entry(byte.class, "int32"), Map.entry(Byte.class, "int32"),
            Map.entry(long.class, "int64"), Map.entry(Long.class, "int64"),
            Map.entry(double.class, "double"), Map.entry(Double.class, "double"),
            Map.entry(float.class, "float"), Map.entry(Float.class, "float"),
            Map.entry(boolean.class, "bool"), Map.entry(Boolean.class, "bool"),
            Map.entry(String.class, "string"), Map.entry(byte[].class, "bytes"));

    public ProtoPrimitiveAttribute(String name, Class<?> clazz, long index) {
        // A class that is missing from the map gives a null type. Narrow classes share a wider
        // scalar: short and byte both become "int32".
        super(name, PROTO_PRIMITIVE_TYPE_MAP.get(clazz), clazz, index);
    }
}

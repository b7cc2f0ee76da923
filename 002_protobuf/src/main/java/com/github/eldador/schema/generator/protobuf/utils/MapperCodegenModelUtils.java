package com.github.eldador.schema.generator.protobuf.utils;

import org.springframework.util.ClassUtils;

public final class MapperCodegenModelUtils {
    private MapperCodegenModelUtils() {
    }

    /**
     * Primitives, their wrappers, String and byte[]: the types with a proto scalar type.
     */
    public static boolean isProtoNativeType(Class<?> clazz) {
        return ClassUtils.isPrimitiveOrWrapper(clazz) || clazz == String.class || clazz == byte[].class;
    }

    /**
     * The class name without package or enclosing class, e.g. Color for a.b.Outer$Color.
     */
    public static String getBaseClassName(Class<?> clazz) {
        return clazz.getSimpleName();
    }
}

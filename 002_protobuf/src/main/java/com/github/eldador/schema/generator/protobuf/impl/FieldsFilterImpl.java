package com.github.eldador.schema.generator.protobuf.impl;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.springframework.util.ReflectionUtils;

/**
 * Chooses the fields of a class that become proto fields. Static, synthetic and
 * SchemaItem.Transient fields are left out, and so are fields declared in JDK classes, in
 * ProtobufSchemaGenerator.PACKAGES_TO_SKIP, or in the superclassToCompose of the class (those
 * reach the message through the superclass field).
 */
public class FieldsFilterImpl implements ReflectionUtils.FieldFilter {
    private final Class<?> composedSuperclass;

    public FieldsFilterImpl(Class<?> clazz) {
        SchemaItem schemaItem = clazz.getAnnotation(SchemaItem.class);
        this.composedSuperclass = schemaItem == null || schemaItem.superclassToCompose() == SchemaItem.SkipSuperclass.class
                ? null : schemaItem.superclassToCompose();
    }

    @Override
    public boolean matches(Field field) {
        Class<?> declaringClass = field.getDeclaringClass();
        return !Modifier.isStatic(field.getModifiers())
                && !field.isSynthetic()
                && field.getAnnotation(SchemaItem.Transient.class) == null
                && !isSkippedPackage(declaringClass.getPackageName())
                && (composedSuperclass == null || !declaringClass.isAssignableFrom(composedSuperclass));
    }

    private static boolean isSkippedPackage(String packageName) {
        return packageName.startsWith("java") || ProtobufSchemaGenerator.PACKAGES_TO_SKIP.stream()
                .anyMatch(packageName::startsWith);
    }
}

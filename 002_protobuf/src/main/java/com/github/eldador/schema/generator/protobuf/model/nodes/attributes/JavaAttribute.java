/*
 * An attribute backed by a reflected Java type that produces names and snippets for generated
 * code: Java type names, getter calls, differ class names and differ instances. Its TypeInfo is
 * computed once in the constructor from beanType. Several accessors defer to typeMessageNode when
 * one is set, choosing between the node itself and its wrapped message depending on whether the
 * node is model-visible.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.attributes;

import com.github.eldador.schema.generator.protobuf.models.TypeInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.springframework.util.StringUtils;

@Getter
public class JavaAttribute extends AbstractAttribute {
    /**
     * Maps proto scalar type names to differ constant names, for example int32 to INTEGER_DIFFER.
     * getDifferInstance yields null for a simple type with no entry.
     */
    public static final Map<String, String> SIMPLE_DIFFER_LOOKUP = new HashMap<>();
    private final TypeInfo typeInfo;
    protected Type beanType;

    static {
        SIMPLE_DIFFER_LOOKUP.put("string", "STRING_DIFFER");
        SIMPLE_DIFFER_LOOKUP.put("bool", "BOOLEAN_DIFFER");
        SIMPLE_DIFFER_LOOKUP.put("int64", "LONG_DIFFER");
        SIMPLE_DIFFER_LOOKUP.put("int32", "INTEGER_DIFFER");
        SIMPLE_DIFFER_LOOKUP.put("float", "FLOAT_DIFFER");
        SIMPLE_DIFFER_LOOKUP.put("double", "DOUBLE_DIFFER");
    }

    public JavaAttribute(String name, String type, Type beanType, long index) {
        super(name, type, index);
        this.beanType = beanType;
        this.typeInfo = new TypeInfo();
        // TypeInfo is derived once here. Assigning beanType later does not refresh it.
        TypeInfo.updateTypeInfoForType(typeInfo, beanType);

    }

    @Override
    public boolean isSuperclassAttribute() {
        return false;
    }

    @Override
    public String getType() {
        // A hidden message node takes its wrapped attribute type in place of the declared type.
        if (typeMessageNode != null && !typeMessageNode.isModelVisible()) {
            return typeMessageNode.getWrappedAttributeType();
        } else {
            return type;
        }
    }

    @Override
    public boolean isOptional() {
        // A visible message node makes the attribute always optional. Otherwise it is optional
        // only if the parent allows it and the attribute is not iterable.
        if (typeMessageNode != null && typeMessageNode.isModelVisible()) {
            return true;
        } else {
            return super.isOptional() && !iterableAttr;
        }
    }

    public boolean isBoolean() {
        return typeInfo.isBoolean();
    }

    public String getAttributeJavaType() {
        // For example, Outer$Inner becomes Outer.Inner.
        return beanType.getTypeName().replaceAll("\\$", ".");
    }

    public String getDifferJavaType() {
        // For example, Outer$Inner becomes OuterDollarInnerDiffer.
        return String.format("%sDiffer", beanType.getTypeName().replaceAll("\\$", "Dollar"));
    }


    @Override
    public String getDifferTemplate() {
        return "differs1/simple";
    }

    public String getProperty() {
        return StringUtils.capitalize(name);
    }

    public String getBeanGetterMethod() {
        return String.format("get%s()", StringUtils.capitalize(name));
    }

    public boolean isSimpleComparator() {
        return typeInfo.isPrimitiveOrStringOrObject();
    }

    public String getDifferInstance() {
        if (isSimpleComparator()) {
            // The lookup key is the raw type field, not getType(), so a hidden node's wrapped type
            // is not used here.
            return SIMPLE_DIFFER_LOOKUP.get(type);
        }
        return String.format("new %s();", getDifferJavaType());
    }

    public String getDifferName() {
        return String.format("_%sDiffer", name);
    }

    public boolean isOwnProperty() {
        return true;
    }

    @Override
    public String getBeanItemJavaType() {
        // typeMessageNode must be set. A hidden node without a wrapped message throws
        // UnsupportedOperationException.
        if (typeMessageNode.isModelVisible()) {
            return typeMessageNode.getBeanItemJavaType();
        } else if (typeMessageNode.getWrappedMessage() != null) {
            return typeMessageNode.getWrappedMessage().getBeanItemJavaType();
        } else {
            throw new UnsupportedOperationException("Wrapped message was null");
        }
    }

    @Override
    public String getProtoItemJavaType() {
        if (typeMessageNode.isModelVisible()) {
            return typeMessageNode.getProtoItemJavaType();
        } else {
            return typeMessageNode.getWrappedMessage().getProtoItemJavaType();
        }

    }


}

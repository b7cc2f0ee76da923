package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.api.MapperMethodBodyCodegenModel;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.AbstractAttribute;

import lombok.Getter;

import org.springframework.util.StringUtils;

/**
 * The statements that copy one field in a toProto or fromProto method. The proto accessors follow
 * the names protoc gives them, the bean accessors the JavaBean names of the field.
 */
@Getter
public abstract class AbstractAttributeCodegenModel extends AbstractCodegenModel implements MapperMethodBodyCodegenModel {
    /**
     * The model of the attribute's type, whose methods convert a value; null where the value is
     * copied as is.
     */
    protected final AbstractMapperCodegenModel attributeTypeCodegenModel;
    protected final AbstractAttribute attribute;

    protected AbstractAttributeCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory,
                                            AbstractMapperCodegenModel attributeTypeCodegenModel,
                                            AbstractAttribute attribute) {
        super(mapperConfig, factory);
        this.attributeTypeCodegenModel = attributeTypeCodegenModel;
        this.attribute = attribute;
    }

    /**
     * The proto field name; the bean property has the same name.
     */
    public String getName() {
        return attribute.getName();
    }

    /**
     * The field name as protoc writes it in accessors: "_items" gives "Items", "my_field1x"
     * gives "MyField1X".
     */
    protected String getProtoPropertyName() {
        var result = new StringBuilder();
        boolean upper = true;
        for (char c : getName().toCharArray()) {
            if (c == '_') {
                upper = true;
                continue;
            }
            result.append(upper ? Character.toUpperCase(c) : c);
            upper = Character.isDigit(c);
        }
        return result.toString();
    }

    public boolean isSuperclassAttribute() {
        return attribute.isSuperclassAttribute();
    }

    public boolean isAbstract() {
        return false;
    }

    public boolean isProtoPrimitive() {
        return false;
    }

    @Override
    public String getToProtoMethodName() {
        return attributeTypeCodegenModel == null ? null : attributeTypeCodegenModel.getToProtoMethodName();
    }

    @Override
    public String getFromProtoMethodName() {
        return attributeTypeCodegenModel == null ? null : attributeTypeCodegenModel.getFromProtoMethodName();
    }

    public String getProtoSetterMethod() {
        return "set" + getProtoPropertyName();
    }

    public String getProtoGetterMethod() {
        return String.format("get%s()", getProtoPropertyName());
    }

    public String getProtoHasMethod() {
        return String.format("has%s()", getProtoPropertyName());
    }

    public String getBeanGetterMethod() {
        return String.format("get%s()", StringUtils.capitalize(getName()));
    }

    public String getBeanSetterMethod() {
        return "set" + StringUtils.capitalize(getName());
    }

    public String getBeanItemJavaType() {
        return attribute.getBeanItemJavaType();
    }

    public String getProtoItemJavaType() {
        return String.format("%s.%s", mapperConfig.getProtoOuterClassname(), attribute.getProtoItemJavaType());
    }

    @Override
    public String getToProtoSetterMethod() {
        return getProtoSetterMethod();
    }

    @Override
    public String getFromProtoSetterMethod() {
        return getBeanSetterMethod();
    }

    @Override
    public String getToProtoGetterMethod() {
        return getBeanGetterMethod();
    }

    @Override
    @Deprecated
    public String getFromProtoGetterMethod() {
        return getProtoGetterMethod();
    }

    /**
     * The expression that turns the bean's value into the proto's.
     */
    @Override
    public String getToProtoAttrMethod() {
        return convert(getToProtoMethodName(), "bean." + getBeanGetterMethod());
    }

    /**
     * The expression that turns the proto's value into the bean's.
     */
    @Override
    public String getFromProtoAttrMethod() {
        return convert(getFromProtoMethodName(), "proto." + getProtoGetterMethod());
    }

    protected static String convert(String methodName, String value) {
        return methodName == null ? value : String.format("%s(%s)", methodName, value);
    }

    @Override
    public String getToProtoItemJavaType() {
        return getBeanItemJavaType();
    }

    @Override
    public String getFromProtoItemJavaType() {
        return getProtoItemJavaType();
    }

    /**
     * Converts one item of a list or map; "item" as is where no method converts it.
     */
    @Override
    public String getInnerToProtoMethod() {
        return convert(getToProtoMethodName(), "item");
    }

    @Override
    public String getInnerFromProtoMethod() {
        return convert(getFromProtoMethodName(), "item");
    }

    @Override
    public String getFromProtoNewInstance() {
        return attributeTypeCodegenModel == null ? null : attributeTypeCodegenModel.getNewBeanInstance();
    }

    @Override
    public String getInnerToProtoNewInstance() {
        return attributeTypeCodegenModel == null ? null : attributeTypeCodegenModel.getNewProtoInstance();
    }

    @Override
    public String getToProtoSuperclassMethod() {
        return attributeTypeCodegenModel.getToProtoMethodName();
    }

    /**
     * Fills the fields of an existing bean, so a composed superclass is read into the subclass
     * bean itself.
     */
    @Override
    public String getFromProtoSuperclassMethod() {
        return ((PojoMapperCodegenModel) attributeTypeCodegenModel).getFromProtoFieldsMethodName();
    }
}

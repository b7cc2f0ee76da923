/*
 * Models one oneof field from a subclass's mapper model: its name, types and conversion methods
 * all come from that model, not from a node attribute.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import org.springframework.util.StringUtils;

/**
 * One field of a oneof message, holding a concrete class; it is named after the class's message.
 */
public class OneOfAttributeCodegenModel extends AbstractAttributeCodegenModel {
    public OneOfAttributeCodegenModel(MapperCodegenModelFactory factory, MapperConfig mapperConfig,
                                      AbstractMapperCodegenModel owningModel,
                                      AbstractMapperCodegenModel subclassCodegenModel) {
        // The attribute is null, which is why getName, isSuperclassAttribute and both item type
        // getters are overridden; the inherited versions read the attribute and would throw
        // NullPointerException.
        super(mapperConfig, factory, subclassCodegenModel, null);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/oneOfAttr";
    }

    @Override
    public String getName() {
        // Message "MyType" gives field "myType", and getProtoPropertyName turns that back into
        // "MyType" for setMyType and getMyType().
        return StringUtils.uncapitalize(attributeTypeCodegenModel.getMessageNode().getProtoMessageName());
    }

    @Override
    public boolean isSuperclassAttribute() {
        return false;
    }

    public String getBeanJavaType() {
        return attributeTypeCodegenModel.getBeanJavaType();
    }

    @Override
    public String getBeanItemJavaType() {
        return getBeanJavaType();
    }

    @Override
    public String getProtoItemJavaType() {
        return attributeTypeCodegenModel.getProtoJavaType();
    }

    @Override
    public String getToProtoAttrMethod() {
        // For bean type Cat and method toProtoCat this gives "toProtoCat((Cat) bean)"; the cast
        // narrows the superclass-typed bean so the subclass method accepts it.
        return convert(getToProtoMethodName(), String.format("(%s) bean", getBeanJavaType()));
    }
}

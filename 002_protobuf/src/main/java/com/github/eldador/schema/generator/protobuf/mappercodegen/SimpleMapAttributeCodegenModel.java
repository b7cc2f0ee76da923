package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;

import java.lang.reflect.ParameterizedType;

/**
 * A map field with one level of values, e.g. Map&lt;String, Long&gt;: a proto map field whose values
 * are converted one by one and whose keys are copied.
 */
public class SimpleMapAttributeCodegenModel extends SimpleCollectionAttributeCodegenModel {

    public SimpleMapAttributeCodegenModel(MapperCodegenModelFactory factory, MapperConfig mapperConfig,
                                          AbstractMapperCodegenModel valueCodegenModel, JavaAttribute attribute) {
        super(factory, mapperConfig, valueCodegenModel, attribute);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/mapAttr";
    }

    @Override
    public String getProtoSetterMethod() {
        return "put" + getProtoPropertyName();
    }

    @Override
    public String getProtoGetterMethod() {
        return String.format("get%sMap()", getProtoPropertyName());
    }

    @Override
    public String getToProtoValueType() {
        return getBeanItemJavaType();
    }

    /**
     * The type of the map the fromProto method fills, e.g. java.util.Map&lt;java.lang.String, java.lang.Long&gt;.
     */
    @Override
    public String getBeanJavaType() {
        var keyType = ((ParameterizedType) ((JavaAttribute) attribute).getBeanType()).getActualTypeArguments()[0];
        return String.format("%s<%s, %s>", typeInfo.getCollectionType(), keyType.getTypeName(), getToProtoValueType());
    }
}

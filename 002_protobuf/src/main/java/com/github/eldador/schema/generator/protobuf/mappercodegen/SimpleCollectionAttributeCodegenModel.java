package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;
import com.github.eldador.schema.generator.protobuf.models.TypeInfo;

/**
 * A collection field with one level of items, e.g. List&lt;String&gt; or Set&lt;MyType&gt;: a repeated
 * proto field whose items are converted one by one.
 */
public class SimpleCollectionAttributeCodegenModel extends AbstractAttributeCodegenModel {
    protected final TypeInfo typeInfo;

    public SimpleCollectionAttributeCodegenModel(MapperCodegenModelFactory factory, MapperConfig mapperConfig,
                                                 AbstractMapperCodegenModel itemCodegenModel, JavaAttribute attribute) {
        super(mapperConfig, factory, getItemCodegenModel(factory, itemCodegenModel, attribute.getTypeInfo()), attribute);
        this.typeInfo = attribute.getTypeInfo();
    }

    @Override
    public String getTemplateName() {
        return "mappers2/collectionAttr";
    }

    /**
     * Enum items are converted by the enum's model; other items without a model are scalars.
     */
    private static AbstractMapperCodegenModel getItemCodegenModel(MapperCodegenModelFactory factory,
                                                                  AbstractMapperCodegenModel itemCodegenModel,
                                                                  TypeInfo typeInfo) {
        if (itemCodegenModel == null && typeInfo.isEnum()) {
            return factory.get(typeInfo.getContainedClass().getName());
        }
        return itemCodegenModel;
    }

    @Override
    public String getBeanItemJavaType() {
        return typeInfo.getContainedClass().getTypeName().replace('$', '.');
    }

    @Override
    public String getProtoSetterMethod() {
        return "add" + getProtoPropertyName();
    }

    @Override
    public String getProtoGetterMethod() {
        return String.format("get%sList()", getProtoPropertyName());
    }

    /**
     * The type of the collection the fromProto method fills, e.g. java.util.Set&lt;java.lang.Integer&gt;.
     */
    public String getBeanJavaType() {
        return String.format("%s<%s>", typeInfo.getCollectionType(), getBeanItemJavaType());
    }

    @Override
    public String getFromProtoNewInstance() {
        return typeInfo.getCollectionNewInstance();
    }
}

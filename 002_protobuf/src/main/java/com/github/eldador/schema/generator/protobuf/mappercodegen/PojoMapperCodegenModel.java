package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

/**
 * Mapper methods of an annotated class: each field is copied by the model of its attribute. The
 * fields methods fill an existing bean or builder, so a subclass composing this class reuses them.
 */
public class PojoMapperCodegenModel extends AbstractMapperCodegenModel {

    public PojoMapperCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory, AbstractMessageNode messageNode) {
        super(mapperConfig, factory, messageNode);
    }

    @Override
    public String getTemplateName() {
        return "mappers2/pojo";
    }

    public String getToProtoFieldsMethodName() {
        return String.format("toProto%sFields", StringUtils.capitalize(messageNode.getProtoMessageName()));
    }

    public String getFromProtoFieldsMethodName() {
        return String.format("fromProto%sFields", StringUtils.capitalize(messageNode.getProtoMessageName()));
    }

    @Override
    public List<AbstractCodegenModel> getAttributes() {
        return messageNode.getAttributes().stream()
                .map(attribute -> createAttributeCodegenModel((JavaAttribute) attribute))
                .collect(Collectors.toList());
    }

    /**
     * The items of a class that extends a collection or map are composed without a type node; they
     * are copied between the bean itself and its "_items" field.
     */
    private AbstractCodegenModel createAttributeCodegenModel(JavaAttribute attribute) {
        if (attribute.isSuperclassAttribute() && attribute.getTypeMessageNode() == null) {
            var typeInfo = attribute.getTypeInfo();
            var itemModel = factory.get(typeInfo.getContainedClass().getName());
            return typeInfo.isMap() ? new SimpleMapAttributeCodegenModel(factory, mapperConfig, itemModel, attribute)
                    : new SimpleCollectionAttributeCodegenModel(factory, mapperConfig, itemModel, attribute);
        }
        return factory.createMapperAttributeCodegenModel(mapperConfig, attribute);
    }
}

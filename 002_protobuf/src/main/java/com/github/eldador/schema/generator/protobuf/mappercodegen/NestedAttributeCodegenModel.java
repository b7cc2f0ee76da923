/*
 * Describes a list- or map-valued attribute to the mapper templates. It first resolves the
 * synthetic attribute that carries the container shape, then derives proto and bean accessor names
 * and Java types from it. The constructor either takes the attribute itself when it is synthetic
 * or takes the nested attribute of its synthetic type message node, and rejects anything else.
 * Most accessor methods branch on whether that synthetic attribute is a collection or a map, and
 * throw for any other shape. Mapper method names come from the factory's model for primitive
 * collection/map nodes and from the attribute type's own model for other nodes.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.AbstractAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SyntheticAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveCollectionMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveMapMessageNode;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class NestedAttributeCodegenModel extends AbstractAttributeCodegenModel {
    /**
     * Drives the collection/map checks and the type lookups. It may differ from the inherited
     * attribute field, which still supplies the name used in accessor strings.
     */
    private final SyntheticAttribute syntheticAttribute;

    public NestedAttributeCodegenModel(MapperCodegenModelFactory factory,
                                       MapperConfig mapperConfig,
                                       AbstractMapperCodegenModel attrTypeCodegenModel,
                                       AbstractAttribute attribute) {
        super(mapperConfig, factory, attrTypeCodegenModel, attribute);
        if (attribute instanceof SyntheticAttribute) {
            this.syntheticAttribute = (SyntheticAttribute) attribute;
        } else {
            // A non-synthetic attribute is accepted only when its type node is synthetic. An
            // attribute typed by an ordinary message node fails here.
            AbstractMessageNode typeMessageNode = attribute.getTypeMessageNode();
            if (!(typeMessageNode instanceof AbstractSyntheticMessageNode)) {
                throw new UnsupportedOperationException("Unsupported type for NestedAttribute:" + attribute);
            } else {
                this.syntheticAttribute = typeMessageNode.getNestedAttribute();
            }
        }
    }

    @Override
    public String getTemplateName() {
        return "mappers2/nestedAttr";
    }

    @Override
    public String getToProtoMethodName() {
        // Primitive collection and map nodes are resolved through the factory by their key. When
        // such a node is not model visible, null is returned and no mapper method name exists for
        // it. All other nodes defer to the type codegen model passed to the constructor.
        if (syntheticAttribute.getTypeMessageNode() instanceof ProtoPrimitiveCollectionMessageNode ||
                syntheticAttribute.getTypeMessageNode() instanceof ProtoPrimitiveMapMessageNode) {
            AbstractMessageNode typeMessageNode = this.syntheticAttribute.getTypeMessageNode();
            if (typeMessageNode.isModelVisible()) {
                return this.factory.get(typeMessageNode.getKey()).getToProtoMethodName();
            } else {
                return null;
            }
        } else {
            return this.attributeTypeCodegenModel.getToProtoMethodName();
        }
    }

    @Override
    public String getFromProtoMethodName() {
        // Mirrors getToProtoMethodName for the proto-to-bean direction, with the same visibility
        // rule and the same null result.
        if (syntheticAttribute.getTypeMessageNode() instanceof ProtoPrimitiveCollectionMessageNode ||
                syntheticAttribute.getTypeMessageNode() instanceof ProtoPrimitiveMapMessageNode) {
            AbstractMessageNode typeMessageNode = this.syntheticAttribute.getTypeMessageNode();
            if (typeMessageNode.isModelVisible()) {
                return this.factory.get(typeMessageNode.getKey()).getFromProtoMethodName();
            } else {
                return null;
            }
        } else {
            return this.attributeTypeCodegenModel.getFromProtoMethodName();
        }
    }

    @Override
    public boolean isSuperclassAttribute() {
        return false;
    }

    @Override
    public boolean isAbstract() {
        return false;
    }

    @Override
    public boolean isProtoPrimitive() {
        return false;
    }

    @Override
    public String getProtoSetterMethod() {
        // Proto builder names drop one leading underscore from the attribute name. For example,
        // "_tags" gives "addTags" as a collection and "putTags" as a map. The result has no
        // parentheses, so the template supplies the argument.
        String name = getSanitizedName(attribute.getName());
        final String capitalizedName = StringUtils.capitalize(name);
        if (syntheticAttribute.isCollectionAttr()) {
            return String.format("add%s", capitalizedName);
        } else if (syntheticAttribute.isMapAttr()) {
            return String.format("put%s", capitalizedName);
        } else {
            throw new UnsupportedOperationException("Unsupported attribute type:" + this.attribute);
        }
    }

    @Override
    public String getProtoGetterMethod() {
        String name = getSanitizedName(attribute.getName());
        Assert.notNull(name, "Attribute name was null for " + this.attribute);
        if (syntheticAttribute.isCollectionAttr()) {
            // Unlike the setter, the getter string includes the call parentheses, e.g.
            // "getTagsList()" or "getTagsMap()".
            return String.format("get%sList()", StringUtils.capitalize(name));
        } else if (syntheticAttribute.isMapAttr()) {
            return String.format("get%sMap()", StringUtils.capitalize(name));
        } else {
            throw new UnsupportedOperationException("Unsupported attribute :" + this.attribute);
        }
    }

    /**
     * Only a single leading underscore is removed, so "__x" becomes "_x".
     */
    private String getSanitizedName(String name) {
        if (name.startsWith("_")) {
            name = name.substring(1);
        }
        return name;
    }

    @Override
    public String getBeanGetterMethod() {
        // Bean accessors use the raw attribute name without stripping the underscore.
        // StringUtils.capitalize leaves "_tags" unchanged, so the result is "get_tags()". Both
        // branches build the same string; the else branch only rejects non-container shapes.
        if (syntheticAttribute.isCollectionAttr()) {
            return String.format("get%s()", StringUtils.capitalize(this.attribute.getName()));
        } else if (syntheticAttribute.isMapAttr()) {
            return String.format("get%s()", StringUtils.capitalize(this.attribute.getName()));
        } else {
            throw new UnsupportedOperationException("Unsupported attribute type:" + this.attribute);
        }
    }

    @Override
    public String getBeanSetterMethod() {
        if (syntheticAttribute.isCollectionAttr()) {
            return String.format("set%s", StringUtils.capitalize(this.attribute.getName()));
        } else if (syntheticAttribute.isMapAttr()) {
            return String.format("set%s", StringUtils.capitalize(this.attribute.getName()));
        } else {
            throw new UnsupportedOperationException("Unsupported attribute type:" + this.syntheticAttribute);
        }
    }

    @Override
    public String getBeanItemJavaType() {
        // If the type node is visible to the message that contains the attribute, its full bean
        // type is used. Otherwise the item type it wraps is used.
        AbstractMessageNode attrMessageType = syntheticAttribute.getTypeMessageNode();
        Assert.notNull(attrMessageType, "Expecting non null message node for attribute:" + this.syntheticAttribute);
        AbstractMessageNode containingMessage = syntheticAttribute.getContainingMessageNode();
        if (attrMessageType.isModelVisibleTo(containingMessage)) {
            return attrMessageType.getBeanJavaType();
        } else {
            return attrMessageType.getBeanItemJavaType();
        }
    }

    @Override
    public String getProtoItemJavaType() {
        AbstractMessageNode typeMessageNode = syntheticAttribute.getTypeMessageNode();
        Assert.notNull(typeMessageNode, "Expecting non null message node for attribute:" + this.syntheticAttribute);
        // Proto types are qualified by the configured outer class name. With outer class "Schema"
        // and item type "Foo", this gives "Schema.Foo".
        return String.format("%s.%s", mapperConfig.getProtoOuterClassname(), typeMessageNode.getProtoItemJavaType());
    }

    /**
     * Returns the short tag "list" or "map" naming the container kind.
     */
    public String getWrappedItemType() {
        if (syntheticAttribute.isCollectionAttr()) {
            return "list";
        } else if (syntheticAttribute.isMapAttr()) {
            return "map";
        } else {
            throw new UnsupportedOperationException("only map/list type is supported");
        }
    }

    public String getBeanJavaType() {
        if (syntheticAttribute.isCollectionAttr() || syntheticAttribute.isMapAttr()) {
            return syntheticAttribute.getBeanJavaType();
        } else {
            throw new UnsupportedOperationException("only map/list type is supported");
        }
    }

    public String getProtoJavaType() {
        // Qualifies the synthetic attribute's proto type, which is computed from the mapper
        // config, with the outer class name.
        return String.format("%s.%s", mapperConfig.getProtoOuterClassname(), this.syntheticAttribute.getProtoJavaType(this.mapperConfig));
    }
}

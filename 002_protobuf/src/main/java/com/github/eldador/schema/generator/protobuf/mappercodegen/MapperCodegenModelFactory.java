/*
 * Builds one mapper codegen model per rendered message node and then serves as the lookup that
 * attribute models use to find the model for their field type. The constructor maps every node
 * from the MessageNodeBuilder through createMapperCodegenModel, drops nulls and indexes the rest
 * by message name. The attribute factory methods pick an attribute model by the attribute's kind
 * and resolve its target model from that index, falling back to the wrapped message when a node is
 * not rendered itself. getMapperCodegenModels hands the templates the full set.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.AbstractAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.EnumAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.CollectionMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.EnumMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.GenericMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.JavaBeanMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.MapMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ObjectMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.OneOfSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveCollectionMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveMapMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveMessageNode;
import com.github.eldador.schema.generator.protobuf.models.TypeInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.util.Assert;

public class MapperCodegenModelFactory {
    private final MapperConfig mapperConfig;
    private final MessageNodeBuilder builder;
    /**
     * Keyed by message node name; it is only assigned once every model has been created, so the
     * factory passed into each model constructor has no index yet at that moment.
     */
    private final Map<String, AbstractMapperCodegenModel> mapperCodegenModelMap;

    public MapperCodegenModelFactory(MapperConfig mapperConfig, MessageNodeBuilder builder) {
        this.mapperConfig = mapperConfig;
        this.builder = builder;

        // Collectors.toMap throws IllegalStateException if two mapped nodes share a name, so names
        // must be unique among them.
        this.mapperCodegenModelMap = builder.getMessageNodes().values()
                .stream()
                .map(m -> createMapperCodegenModel(mapperConfig, m, this))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(m -> m.getMessageNode().getName(), m -> m));
    }

    /**
     * Primitive nodes and nodes not marked for rendering get no model and are filtered out by the
     * constructor; any other rendered node type falls through to the exception.
     */
    private static AbstractMapperCodegenModel createMapperCodegenModel(MapperConfig mapperConfig, AbstractMessageNode messageNode, MapperCodegenModelFactory factory) {
        if (messageNode instanceof ProtoPrimitiveMessageNode) {
            return null;
        }
        if (messageNode.isRenderModel()) {
            if (messageNode instanceof EnumMessageNode) {
                return new EnumMessageCodegenModel(mapperConfig, factory, (EnumMessageNode) messageNode);
            } else if (messageNode instanceof JavaBeanMessageNode) {
                return new PojoMapperCodegenModel(mapperConfig, factory, (JavaBeanMessageNode) messageNode);
            } else if (messageNode instanceof ObjectMessageNode) {
                return new ObjectModelMapperCodegenModel(mapperConfig, factory, (ObjectMessageNode) messageNode);
            } else if (messageNode instanceof OneOfSyntheticMessageNode) {
                return new OneOfMapperCodegenModel(mapperConfig, factory, (OneOfSyntheticMessageNode) messageNode);
            } else if (messageNode instanceof GenericMessageNode) {
                // The generic case passes the node as AbstractMessageNode, without a cast.
                return new GenericMessageMapperCodegenModel(mapperConfig, factory, messageNode);
            } else if (messageNode instanceof CollectionMessageNode
                    || messageNode instanceof MapMessageNode
                    || messageNode instanceof ProtoPrimitiveCollectionMessageNode
                    || messageNode instanceof ProtoPrimitiveMapMessageNode) {
                // All four collection and map node kinds share one model, built from the synthetic
                // node base type.
                return new NestedMessageCodegenModel(mapperConfig, factory, (AbstractSyntheticMessageNode) messageNode);
            }

            throw new UnsupportedOperationException("Unsupported message node " + messageNode.getClass());
        }
        return null;
    }

    /**
     * Used for collection and map attributes that are not simple: the model is found by the type
     * node's own name when it is rendered, else by the name of the message it wraps; a missing
     * model makes Spring's Assert throw IllegalArgumentException.
     */
    public AbstractAttributeCodegenModel createNestedMessageAttributeCodegenModel(MapperConfig mapperConfig, AbstractAttribute attribute) {
        AbstractMessageNode typeMessageNode = attribute.getTypeMessageNode();
        String typeName;

        if (typeMessageNode.isRenderModel()) {
            typeName = typeMessageNode.getName();
        } else {
            // Get the wrapped message
            typeName = typeMessageNode.getWrappedMessage().getName();
        }

        AbstractMapperCodegenModel attrTypeCodegenModel = mapperCodegenModelMap.get(typeName);

        Assert.notNull(attrTypeCodegenModel, "Could not find mapper codegen model for " + typeName);
        return new NestedAttributeCodegenModel(this, mapperConfig, attrTypeCodegenModel, attribute);
    }

    /**
     * Wraps a primitive attribute of a synthetic message; no lookup is needed, so it always
     * succeeds.
     */
    public AbstractCodegenModel createSyntheticMessageAttributeCodegenModel(MapperConfig mapperConfig, AbstractMapperCodegenModel owningModel, ProtoPrimitiveAttribute attribute) {
        return new SyntheticProtoPrimitiveAttributeCodegenModel(this, mapperConfig, owningModel, attribute);
    }

    /**
     * Only oneOf owners are handled: the wrapped message is looked up by name as the subclass
     * model, and any other owner type throws.
     */
    public AbstractCodegenModel createSyntheticMessageAttributeCodegenModel(MapperConfig mapperConfig, AbstractMapperCodegenModel owningModel, AbstractMessageNode wrappedMessage) {
        if (owningModel instanceof OneOfMapperCodegenModel) {
            final AbstractMapperCodegenModel subclassCodegenModel = mapperCodegenModelMap.get(wrappedMessage.getName());
            return new OneOfAttributeCodegenModel(this, mapperConfig, owningModel, subclassCodegenModel);
        }

        throw new UnsupportedOperationException("Unsupported model type " + owningModel.getClass().getName());
    }

    /**
     * The checks run in a fixed order: simple collection, simple map, other collection or map,
     * primitive attribute, enum attribute, and finally a plain Java attribute, so the first
     * matching case wins.
     */
    public AbstractAttributeCodegenModel createMapperAttributeCodegenModel(MapperConfig mapperConfig, JavaAttribute attribute) {
        final AbstractMessageNode attrTypeMessageNode = attribute.getTypeMessageNode();
        final TypeInfo typeInfo = attribute.getTypeInfo();
        final AbstractMessageNode wrappedMessage = attrTypeMessageNode.getWrappedMessage();

        // For simple collections the element model is the type node's own model when it is
        // model-visible; otherwise a primitive collection gets null and any other gets the wrapped
        // message's model.
        if (attribute.isIterableAttr() && typeInfo.isSimpleCollection()) {
            if (attrTypeMessageNode instanceof ProtoPrimitiveCollectionMessageNode) {
                return new SimpleCollectionAttributeCodegenModel(this, mapperConfig,
                        attrTypeMessageNode.isModelVisible() ? mapperCodegenModelMap.get(attrTypeMessageNode.getName()) : null,
                        attribute);
            } else {
                return new SimpleCollectionAttributeCodegenModel(this, mapperConfig,
                        attrTypeMessageNode.isModelVisible() ? mapperCodegenModelMap.get(attrTypeMessageNode.getName()) :
                                mapperCodegenModelMap.get(wrappedMessage.getName()),
                        attribute);
            }

        }

        // Simple maps follow the same rule as simple collections above.
        if (attribute.isIterableAttr() && typeInfo.isSimpleMap()) {
            if (attrTypeMessageNode instanceof ProtoPrimitiveMapMessageNode) {
                return new SimpleMapAttributeCodegenModel(this, mapperConfig,
                        attrTypeMessageNode.isModelVisible() ? mapperCodegenModelMap.get(attrTypeMessageNode.getName()) : null,
                        attribute);
            } else {
                return new SimpleMapAttributeCodegenModel(this, mapperConfig,
                        attrTypeMessageNode.isModelVisible() ? mapperCodegenModelMap.get(attrTypeMessageNode.getName()) :
                                mapperCodegenModelMap.get(wrappedMessage.getName()),
                        attribute);
            }
        }

        // Any remaining iterable collection or map is treated as a nested message.
        if (attribute.isIterableAttr() && (typeInfo.isCollection() || typeInfo.isMap())) {
            return createNestedMessageAttributeCodegenModel(mapperConfig, attribute);
        }

        if (attribute instanceof ProtoPrimitiveAttribute) {
            return new ProtoPrimitiveAttributeCodegenModel(this, mapperConfig, attribute);
        } else if (attribute instanceof EnumAttribute) {
            // Enum models are looked up by the node's key rather than its name, and the lookup
            // must succeed.
            AbstractMapperCodegenModel messageCodegenModel = this.get(attrTypeMessageNode.getKey());
            Assert.notNull(messageCodegenModel, "Mapper code gen model not found for " + attrTypeMessageNode.getKey());
            return new EnumAttributeCodegenModel(mapperConfig, this, messageCodegenModel, attribute);
        }

        // If this is a java attribute
        final AbstractMapperCodegenModel attributeTypeModel;
        // A Java attribute maps through its type's model, or the wrapped message's model when the
        // type node itself is not rendered; both must be present in the index.
        if (attrTypeMessageNode.isRenderModel()) {
            attributeTypeModel = mapperCodegenModelMap.get(attrTypeMessageNode.getName());
        } else {
            attributeTypeModel = mapperCodegenModelMap.get(wrappedMessage.getName());
        }

        Assert.notNull(attributeTypeModel, "attribute type model is null for attribute:" + attribute.getName());
        return new JavaAttributeCodegenModel(this, mapperConfig, attributeTypeModel, attribute);
    }

    /**
     * Returns an unmodifiable copy, so templates can't change the index.
     */
    public List<AbstractMapperCodegenModel> getMapperCodegenModels() {
        return List.copyOf(mapperCodegenModelMap.values());
    }

    /**
     * Looks up by message name, the same key the constructor used; returns null when absent.
     */
    public AbstractMapperCodegenModel get(String key) {
        return mapperCodegenModelMap.get(key);
    }
}

package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import com.github.eldador.schema.generator.protobuf.api.MessageNode;
import com.github.eldador.schema.generator.protobuf.mappercodegen.MapperConfig;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.AbstractAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SyntheticAttribute;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A proto message or enum built from a Java type. Nodes compare by identity.
 */
@Getter
@Setter
public abstract class AbstractMessageNode implements MessageNode {
    protected final String name;
    protected String protoMessageName;
    protected final List<AbstractAttribute> attributes = new ArrayList<>();
    /**
     * The message that stands in for this one where it is not visible, e.g. the oneof of a base
     * class or the item message of a list.
     */
    protected AbstractMessageNode wrappedMessage;

    protected AbstractMessageNode(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return name;
    }

    public void addAttribute(AbstractAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * Whether the .proto holds a message or enum for this node.
     */
    public boolean isRenderModel() {
        return true;
    }

    /**
     * Whether a field of this type names this message; otherwise the field takes
     * getWrappedAttributeType().
     */
    public boolean isModelVisible() {
        return true;
    }

    public boolean isModelVisibleTo(AbstractMessageNode message) {
        return isModelVisible();
    }

    public String getWrappedAttributeType() {
        return wrappedMessage != null ? wrappedMessage.getProtoMessageName() : protoMessageName;
    }

    public String getModelTemplate() {
        return "models2/message";
    }

    public SyntheticAttribute getNestedAttribute() {
        throw new UnsupportedOperationException("No nested attribute in " + name);
    }

    public abstract String getBeanJavaType();

    public String getProtoJavaType(MapperConfig mapperConfig) {
        return protoMessageName;
    }

    public String getBeanItemJavaType() {
        return getBeanJavaType();
    }

    public String getProtoItemJavaType() {
        return protoMessageName;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}

/*
 * Base of every message field in the model. The name, proto type string and field number are fixed
 * at construction. The containing message, the type's message, the syntax and the iterable flag
 * are set afterwards.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.attributes;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One field of a proto message: its name, proto type (with "repeated " or "map<..>" where it
 * applies) and field number.
 */
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
public abstract class AbstractAttribute {
    @ToString.Include
    protected final String name;
    @ToString.Include
    protected final String type;
    @ToString.Include
    protected final long index;
    protected AbstractMessageNode containingMessageNode;
    protected AbstractMessageNode typeMessageNode;
    protected ProtoSyntax syntax;
    /**
     * When this flag is true, isOptional returns false, which is how repeated and map fields lose
     * their label.
     */
    protected boolean iterableAttr;

    protected AbstractAttribute(String name, String type, long index) {
        this.name = name;
        this.type = type;
        this.index = index;
    }

    public abstract boolean isSuperclassAttribute();

    /**
     * Repeated and map fields take no label.
     */
    public boolean isOptional() {
        return !iterableAttr;
    }

    public String getDifferTemplate() {
        // Null means no differ template. Subclasses override this to supply one.
        return null;
    }

    public String getBeanItemJavaType() {
        // This delegates to typeMessageNode, so that link must be set before this is read.
        return typeMessageNode.getBeanItemJavaType();
    }

    public String getProtoItemJavaType() {
        return typeMessageNode.getProtoItemJavaType();
    }
}

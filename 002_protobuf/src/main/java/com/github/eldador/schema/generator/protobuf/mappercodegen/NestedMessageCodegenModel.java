/*
 * Describes a synthetic container message node (list, map or generic wrapper) to the mapper
 * templates. It produces the node's Java and proto types, instance-creation snippets, mapper
 * method names and one model per attribute. The constructor parses the node's Java type into
 * TypeInfo once, and getNewBeanInstance chooses the container class from it. To/from proto method
 * names are built from the node's key and its proto message name. Item method names and attribute
 * models are delegated to the shared factory.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveCollectionMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveMapMessageNode;
import com.github.eldador.schema.generator.protobuf.models.TypeInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

public class NestedMessageCodegenModel extends AbstractMapperCodegenModel {
    private final AbstractSyntheticMessageNode syntheticMessageNode;
    /**
     * Filled once in the constructor from the node's Java type and read only by
     * getNewBeanInstance.
     */
    private final TypeInfo javaTypeInfo;

    protected NestedMessageCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory, AbstractSyntheticMessageNode messageNode) {
        super(mapperConfig, factory, messageNode);
        this.syntheticMessageNode = messageNode;
        this.javaTypeInfo = new TypeInfo();
        TypeInfo.updateTypeInfoForType(javaTypeInfo, messageNode.getJavaType());
    }


    @Override
    public String getTemplateName() {
        return "mappers2/nested";
    }


    @Override
    public String getBeanJavaType() {
        return syntheticMessageNode.getJavaType().getTypeName();
    }

    @Override
    public String getProtoJavaType() {
        return String.format("%s.%s", mapperConfig.getProtoOuterClassname(), this.messageNode.getProtoMessageName());
    }

    @Override
    public String getBeanItemJavaType() {
        return syntheticMessageNode.getBeanItemJavaType();
    }

    @Override
    public String getProtoItemJavaType() {
        return String.format("%s.%s", this.mapperConfig.getProtoOuterClassname(), syntheticMessageNode.getProtoItemJavaType());
    }

    @Override
    public String getNewBeanInstance() {
        // The order of checks matters: collection, then map, then any generic class. A List type
        // gives "new java.util.ArrayList<>();" and a generic Foo<T> gives "new Foo<>();". The
        // trailing semicolon makes each result a complete statement.
        if (javaTypeInfo.isCollection()) {
            return "new java.util.ArrayList<>();";
        } else if (javaTypeInfo.isMap()) {
            return "new java.util.HashMap<>();";
        } else if (javaTypeInfo.isGenericClass()) {
            return String.format("new %s<>();", javaTypeInfo.getRawType().getTypeName());
        } else {
            throw new UnsupportedOperationException("Only support list/map/generic types");
        }

    }

    @Override
    public String getNewProtoInstance() {
        // The builder expression is qualified by the outer class, e.g. "Schema.Foo.newBuilder();".
        return String.format("%s.%s.newBuilder();", this.mapperConfig.getProtoOuterClassname(), this.messageNode.getName());
    }

    @Override
    public String getToProtoMethodName() {
        // A primitive collection or map node that is not model visible has no mapper method and
        // returns null. Every other node gets a name.
        if ((syntheticMessageNode instanceof ProtoPrimitiveCollectionMessageNode) || (syntheticMessageNode instanceof ProtoPrimitiveMapMessageNode)) {
            if (!syntheticMessageNode.isModelVisible()) {
                return null;
            }
        }
        String key = AbstractSyntheticMessageNode.getKey(syntheticMessageNode.getJavaType());
        AbstractMessageNode wrappedMessage = syntheticMessageNode.getWrappedMessage();
        if (wrappedMessage instanceof AbstractSyntheticMessageNode) {
            // When the wrapped message is synthetic with Java type Object, "_PrimitiveTypes" in
            // the key is replaced by "Object". For example, "X_PrimitiveTypes" becomes "XObject".
            if (((AbstractSyntheticMessageNode) wrappedMessage).getJavaType() == Object.class) {
                key = key.replaceAll("_PrimitiveTypes", "Object");
            }
        }
        // The name follows the form "<uncapitalized key>ToProto<ProtoMessageName>".
        return String.format("%sToProto%s", StringUtils.uncapitalize(key), StringUtils.capitalize(messageNode.getProtoMessageName()));
    }

    @Override
    public String getFromProtoMethodName() {
        if ((syntheticMessageNode instanceof ProtoPrimitiveCollectionMessageNode) || (syntheticMessageNode instanceof ProtoPrimitiveMapMessageNode)) {
            if (!syntheticMessageNode.isModelVisible()) {
                return null;
            }
        }
        String key = AbstractSyntheticMessageNode.getKey(syntheticMessageNode.getJavaType());
        AbstractMessageNode wrappedMessage = syntheticMessageNode.getWrappedMessage();
        if (wrappedMessage instanceof AbstractSyntheticMessageNode) {
            if (((AbstractSyntheticMessageNode) wrappedMessage).getJavaType() == Object.class) {
                key = key.replaceAll("_PrimitiveTypes", "Object");
            }
        }
        // The name is the reverse form, "proto<ProtoMessageName>To<capitalized key>", and uses the
        // same key adjustment as getToProtoMethodName.
        return String.format("proto%sTo%s", StringUtils.capitalize(messageNode.getProtoMessageName()), StringUtils.capitalize(key));
    }


    /**
     * Returns null if there is no wrapped message or the factory has no model for its key.
     * Otherwise it returns the wrapped model's method name.
     */
    public String getToProtoItemMethodName() {
        AbstractMessageNode wrappedMessage = syntheticMessageNode.getWrappedMessage();
        if (wrappedMessage == null) {
            return null;
        }
        final AbstractMapperCodegenModel wrappedModel = this.factory.get(wrappedMessage.getKey());
        if (wrappedModel == null) {
            return null;
        }
        return wrappedModel.getToProtoMethodName();
    }

    public String getFromProtoItemMethodName() {
        AbstractMessageNode wrappedMessage = syntheticMessageNode.getWrappedMessage();
        if (wrappedMessage == null) {
            return null;
        }
        final AbstractMapperCodegenModel wrappedModel = this.factory.get(wrappedMessage.getKey());
        if (wrappedModel == null) {
            return null;
        }
        return wrappedModel.getFromProtoMethodName();
    }

    @Override
    public List<AbstractCodegenModel> getAttributes() {
        // Each attribute becomes a nested attribute model through the factory, and the list keeps
        // the node's attribute order.
        return this.messageNode.getAttributes().stream().map((attribute) -> {
            return this.factory.createNestedMessageAttributeCodegenModel(this.mapperConfig, attribute);
        }).collect(Collectors.toList());
    }
}

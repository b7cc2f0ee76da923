/*
 * Derives, from one message node, the type names, method names, argument names and instance
 * statements that the mapper templates render for a bean-to-proto method and its proto-to-bean
 * counterpart. Proto types are qualified by the outer class name from MapperConfig, and both
 * method names are built from the proto message name, so two nodes with the same proto name
 * produce the same method names. Subclasses supply the template name and getAttributes, the
 * per-field models rendered inside the method bodies.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.api.MapperMethodCodegenModel;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;

import java.util.List;

import lombok.Getter;

import org.springframework.util.StringUtils;

/**
 * The toProto and fromProto methods of one message: bean type to proto type and back.
 */
@Getter
public abstract class AbstractMapperCodegenModel extends AbstractCodegenModel implements MapperMethodCodegenModel {
    protected final AbstractMessageNode messageNode;

    protected AbstractMapperCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory,
                                         AbstractMessageNode messageNode) {
        super(mapperConfig, factory);
        this.messageNode = messageNode;
    }

    public String getBeanJavaType() {
        return messageNode.getBeanJavaType();
    }

    public String getProtoJavaType() {
        // Protoc nests each message class in the outer class, so outer class "Schema" and message
        // "Foo" give "Schema.Foo".
        return String.format("%s.%s", mapperConfig.getProtoOuterClassname(), messageNode.getProtoMessageName());
    }

    public String getBeanItemJavaType() {
        return messageNode.getBeanItemJavaType();
    }

    public String getProtoItemJavaType() {
        return String.format("%s.%s", mapperConfig.getProtoOuterClassname(), messageNode.getProtoItemJavaType());
    }

    /**
     * Java statements, so the returned text ends with a semicolon.
     */
    public String getNewBeanInstance() {
        return String.format("new %s();", getBeanJavaType());
    }

    public String getNewProtoInstance() {
        // The static newBuilder() of a protobuf message class returns a builder, not a message, so
        // the generated code sets fields on this builder.
        return String.format("%s.newBuilder();", getProtoJavaType());
    }

    @Override
    public String getToProtoMethodName() {
        // Message "myType" gives "toProtoMyType"; getFromProtoMethodName gives "fromProtoMyType"
        // the same way.
        return "toProto" + StringUtils.capitalize(messageNode.getProtoMessageName());
    }

    @Override
    public String getFromProtoMethodName() {
        return "fromProto" + StringUtils.capitalize(messageNode.getProtoMessageName());
    }

    @Override
    public String getToProtoReturnType() {
        return getProtoJavaType();
    }

    @Override
    public String getFromProtoReturnType() {
        return getBeanJavaType();
    }

    @Override
    public MapperCodegenMethodArg getToProtoMethodArgs() {
        // The names "bean" and "proto" must match the prefixes of the attribute expressions, such
        // as "bean." + getter and "proto." + getter, or the generated bodies refer to undefined
        // variables.
        return new MethodArg("bean", getBeanJavaType());
    }

    @Override
    public MapperCodegenMethodArg getFromProtoMethodArgs() {
        return new MethodArg("proto", getProtoJavaType());
    }

    public abstract List<AbstractCodegenModel> getAttributes();

    @Getter
    private static class MethodArg implements MapperCodegenMethodArg {
        private final String argName;
        private final String javaType;

        MethodArg(String argName, String javaType) {
            this.argName = argName;
            this.javaType = javaType;
        }
    }
}

package com.github.eldador.schema.generator.protobuf.api;

/**
 * Supplies the data needed to render the signature of a generated toProto / fromProto mapper method
 * (return types, method names and arguments).
 */
public interface MapperMethodCodegenModel {
    String getToProtoReturnType();
    String getFromProtoReturnType();

    String getTemplateName();
    String getToProtoMethodName();
    String getFromProtoMethodName();
    MapperCodegenMethodArg getToProtoMethodArgs();
    MapperCodegenMethodArg getFromProtoMethodArgs();

    /**
     * Fails with the concrete class name unless overridden. Only models whose templates ask for a
     * value type need their own version.
     */
    default String getToProtoValueType() {
        throw new UnsupportedOperationException("Not implemented by concrete class " + this.getClass().getName());
    }

    default String getFromProtoValueType() {
        throw new UnsupportedOperationException("Not implemented by concrete class " + this.getClass().getName());
    }

    /**
     * One argument of a generated signature: the name it is bound to and its Java type.
     */
    interface MapperCodegenMethodArg {
        String getArgName();
        String getJavaType();
    }
}

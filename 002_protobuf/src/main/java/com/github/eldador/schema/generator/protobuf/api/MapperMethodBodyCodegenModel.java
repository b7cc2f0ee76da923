package com.github.eldador.schema.generator.protobuf.api;

/**
 * Supplies the data needed to render the body of a generated mapper method,
 * so the template gets it from this model instead of building it per method.
 */
public interface MapperMethodBodyCodegenModel {
    String getTemplateName();
    String getToProtoSetterMethod();
    String getFromProtoSetterMethod();
    String getToProtoGetterMethod();
    String getToProtoAttrMethod();
    String getFromProtoAttrMethod();

    /**
     * Still part of the contract, so every implementer must provide it despite the deprecation.
     */
    @Deprecated
    String getFromProtoGetterMethod();
    String getToProtoMethodName();
    String getFromProtoMethodName();

    String getToProtoItemJavaType();
    String getFromProtoItemJavaType();
    String getInnerToProtoMethod();
    String getInnerFromProtoMethod();
    String getFromProtoNewInstance();
    String getInnerToProtoNewInstance();
    String getToProtoSuperclassMethod();
    String getFromProtoSuperclassMethod();

    /**
     * Only models whose templates need a value type override this. The default fails at render
     * time and names the concrete class.
     */
    default String getToProtoValueType() {
        throw new UnsupportedOperationException("Not implemented by " + this.getClass().getName());
    }

    default String getFromProtoValueType() {
        throw new UnsupportedOperationException("Not implemented by " + this.getClass().getName());
    }
}

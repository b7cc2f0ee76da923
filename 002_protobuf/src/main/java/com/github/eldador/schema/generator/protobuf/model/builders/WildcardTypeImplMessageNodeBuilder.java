package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

/**
 * A wildcard such as "? extends Base" is built as its upper bound is, like a type variable.
 */
public class WildcardTypeImplMessageNodeBuilder extends TypeVariableMessageNodeBuilder {

    @Override
    protected Type getBound(Type type) {
        return ((WildcardType) type).getUpperBounds()[0];
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        return typeNode.getType() instanceof WildcardType;
    }
}

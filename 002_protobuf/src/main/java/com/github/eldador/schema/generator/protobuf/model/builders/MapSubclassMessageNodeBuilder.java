/*
 * Builds the composed "items" attribute of a class that extends a map: the key comes from the
 * first type argument of its generic superclass, the value message from the second, and the field
 * number from getIndex on the class.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SuperclassAttribute;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Handles classes that are themselves maps, e.g. a class extending HashMap&lt;String, MyType&gt;.
 */
public class MapSubclassMessageNodeBuilder extends AbstractParameterizedSubclassMessageNodeBuilder {

    @Override
    public boolean supports(TypeNode typeNode) {
        var type = typeNode.getType();
        // A parameterized Map type is not a Class, so only concrete map classes are accepted here.
        return type instanceof Class && Map.class.isAssignableFrom((Class<?>) type);
    }

    @Override
    protected SuperclassAttribute getComposedAttribute(TypeNode typeNode, Class clazz, String valueProtoMessage) {
        // A class extending a map without type arguments has a Class as generic superclass, and
        // this cast throws ClassCastException.
        Type keyType = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        return new SuperclassAttribute(CollectionParameterizedMessageNodeBuilder.ITEMS,
                MapParameterizedMessageNodeBuilder.getMapType(keyType, valueProtoMessage), clazz,
                getIndex((AnnotatedElement) typeNode.getType()));
    }

    @Override
    protected Type getTypeParameter(Type superclass) {
        // "HashMap<String, MyType>" gives MyType.
        return ((ParameterizedType) superclass).getActualTypeArguments()[1];
    }
}

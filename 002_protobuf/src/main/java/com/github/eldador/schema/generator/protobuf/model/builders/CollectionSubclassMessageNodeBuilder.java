/*
 * Handles classes that are themselves collections, such as a class extending ArrayList<String>, by
 * reusing the parameterized subclass flow. The element type is found in the generic superclass
 * chain, and the POJO message gets a repeated _items attribute of that type.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SuperclassAttribute;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collection;

import lombok.SneakyThrows;

public class CollectionSubclassMessageNodeBuilder extends AbstractParameterizedSubclassMessageNodeBuilder {

    @Override
    public boolean supports(TypeNode typeNode) {
        var type = typeNode.getType();
        // Any class assignable to Collection matches, including concrete ones that add fields of
        // their own.
        return type instanceof Class && Collection.class.isAssignableFrom((Class) type);
    }

    @Override
    @SneakyThrows
    protected SuperclassAttribute getComposedAttribute(TypeNode typeNode, Class clazz, String valueProtoMessage) {
        // The attribute reuses the _items name, and its index is the SchemaItem modelIndex of the
        // collection class itself. A class that Class.forName cannot load surfaces as an unchecked
        // exception.
        return new SuperclassAttribute(CollectionParameterizedMessageNodeBuilder.ITEMS, String.format("repeated %s", valueProtoMessage),
                Class.forName(clazz.getTypeName()), getIndex((AnnotatedElement) typeNode.getType()));
    }

    @Override
    protected Type getTypeParameter(Type superclass) {
        // "ArrayList<String>" gives String. A raw superclass gives the first bound of its first
        // type parameter (Object if unbounded), one without type parameters is looked up in its
        // own superclass, and a wildcard gives its upper bound.
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType)superclass).getActualTypeArguments()[0];
        } else if (superclass instanceof Class && ((Class) superclass).getTypeParameters().length == 0) {
            return getTypeParameter(((Class) superclass).getGenericSuperclass());
        } else if (superclass instanceof Class) {
            return ((Class) superclass).getTypeParameters()[0].getBounds()[0];
        } else if (superclass instanceof WildcardType) {
            return ((WildcardType) superclass).getUpperBounds()[0];
        }
        // Reached, for example, by a class that implements Collection and has Object as its direct
        // superclass. Object has no type parameters, so the recursion asks for Object's generic
        // superclass, gets null, and no branch matches.
        throw new UnsupportedOperationException("Unsupported type " + superclass);
    }
}

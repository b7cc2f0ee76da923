/*
 * Models protobuf messages that have no Java bean behind them, such as wrappers for collections,
 * maps and generic types, each named from a reflective Type. getKey turns a Type into that name by
 * recursing through type arguments, bounds and wildcards, and getProtoMessageName names plain
 * classes. addNestedMessage links nodes both ways: the parent records the child in nestedNodes,
 * and a synthetic child records the parent in referencedNodes. The visibility and rendering checks
 * read only those two sets.
 */
package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import com.github.eldador.schema.generator.protobuf.mappercodegen.MapperConfig;
import com.github.eldador.schema.generator.protobuf.model.builders.PojoWithSubclassesMessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.AbstractAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SyntheticAttribute;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

@Getter
public abstract class AbstractSyntheticMessageNode extends AbstractMessageNode {
    /**
     * Both sets keep insertion order, and adding the same node twice keeps one entry.
     */
    protected Set<AbstractMessageNode> nestedNodes = new LinkedHashSet<>();
    protected Set<AbstractMessageNode> referencedNodes = new LinkedHashSet<>();
    protected final Type javaType;

    protected AbstractSyntheticMessageNode(String name, Type javaType) {
        super(name);
        this.javaType = javaType;
    }

    @Override
    public void addAttribute(AbstractAttribute attribute) {
        super.addAttribute(attribute);
    }

    @Override
    public String getBeanJavaType() {
        return javaType.getTypeName();
    }

    @Override
    public String getProtoJavaType(MapperConfig mapperConfig) {
        return this.protoMessageName;
    }

    /**
     * True once addNestedMessage has been called at least once on this node.
     */
    public boolean isCreateMessage() {
        return nestedNodes.size() > 0;
    }

    /**
     * Collections are named by their element and maps by their value. If Foo has no type
     * parameters or subtypes, List<Foo> gives "ListOfFoo" and Map<String, Foo> gives "MapOfFoo".
     * Other generics list every argument, so Pair<Foo, Bar> gives "PairWithTypesOfFooAndBar".
     */
    public static String getKey(Type type) {
        Type currentType = type;

        if (currentType instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType)currentType).getRawType();
            String typeName = rawType.getTypeName();
            String prefix = typeName.substring(typeName.lastIndexOf(".") + 1);
            String suffix;
            // Map keys take no part in the name, so Map<String, Foo> and Map<Integer, Foo> both
            // give "MapOfFoo".
            if (Collection.class.isAssignableFrom((Class<?>) rawType)) {
                currentType = ((ParameterizedType)currentType).getActualTypeArguments()[0];
                suffix = "Of".concat(StringUtils.capitalize(getKey(currentType)));
            } else if (Map.class.isAssignableFrom((Class<?>) rawType)) {
                currentType = ((ParameterizedType)currentType).getActualTypeArguments()[1];
                suffix = "Of".concat(StringUtils.capitalize(getKey(currentType)));
            } else {
                Type[] actualTypeArguments = ((ParameterizedType)currentType).getActualTypeArguments();
                suffix = getKeyForTypes(actualTypeArguments);
            }
            return String.format("%s%s", prefix, StringUtils.capitalize(suffix));
        }
        else if (currentType instanceof Class && (ClassUtils.isPrimitiveOrWrapper((Class) currentType) || currentType == String.class)) {
            return ProtoPrimitiveAttribute.PROTO_PRIMITIVE_TYPE_MAP.get(currentType);
        }
        else if (currentType instanceof Class) {
            Class clazz = (Class)currentType;
            TypeVariable<? extends Class<?>>[] typeParameters = clazz.getTypeParameters();
            // A generic class seen without arguments is named by its declared variables, each
            // resolved through its bound.
            if (typeParameters.length > 0) {
                String suffix = getKeyForTypes(typeParameters);
                return String.format("%s%s", getProtoMessageName(clazz), StringUtils.capitalize(suffix));
            } else {
                return getProtoMessageName(clazz);
            }
        }
        else if (currentType instanceof TypeVariable) {
            TypeVariable typeVar = (TypeVariable) currentType;
            Type[] bounds = typeVar.getBounds();
            // Only a single bound is handled, so <T extends A & B> is rejected.
            if (bounds.length > 1)
                throw new UnsupportedOperationException("More than one parameter is not supported in a generic " + currentType);

            Type actualType = bounds[0];
            // A bound that names the variable itself, as in <T extends Comparable<T>>, is keyed by
            // its raw class alone, since its arguments lead back to this variable.
            if (actualType instanceof ParameterizedType
                    && Arrays.asList(((ParameterizedType) actualType).getActualTypeArguments()).contains(typeVar))
                return getProtoMessageName((Class) ((ParameterizedType) actualType).getRawType());
            // Otherwise the variable takes its bound's key: <T extends Foo> gives the key of Foo,
            // and an unbounded T gives the key of Object.
            return getKey(actualType);
        }
        else if (currentType instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) currentType;
            // Lower bounds are ignored, so both a bare ? and ? super Foo take the key of Object,
            // their upper bound.
            Type[] bounds = wildcardType.getUpperBounds();
            if (bounds.length > 1)
                throw new UnsupportedOperationException("More than one parameter is not supported in a wildcard generic type " + currentType);

            Type actualType = bounds[0];
            return getKey(actualType);
        }
        else {
            throw new UnsupportedOperationException("Unsupported Type: " + currentType);
        }
    }

    /**
     * Joins the keys of the given types, so [Foo, Bar] gives "WithTypesOfFooAndBar"; an empty
     * array gives just "WithTypesOf".
     */
    private static String getKeyForTypes(Type[] actualTypeArguments) {
        String suffix = "WithTypesOf";
        boolean first = true;
        for (Type actualTypeArgument : actualTypeArguments) {
            if (!first)
                suffix = suffix.concat("And");
            if (first)
                first = false;
            suffix = suffix.concat(getKey(actualTypeArgument));
        }
        return suffix;
    }

    /**
     * Keeps the part of the binary name after the last dot and spells out '$', so a nested
     * Outer$Inner becomes "OuterDollarInner". A class for which the subclass builder reports any
     * subtype nodes gets "Types" appended, and Object is renamed "_PrimitiveTypes".
     */
    public static String getProtoMessageName(Class clazz) {
        String suffix = "";
        String typeName = clazz.getName();
        if (clazz == Object.class)
            typeName = "_PrimitiveTypes";
        if (PojoWithSubclassesMessageModelNodeBuilder.getSubTypesForClass(clazz).nodes().size() > 0)
            suffix = "Types";
        return typeName.substring(typeName.lastIndexOf(".") + 1).concat(suffix).replaceAll("\\$", "Dollar");
    }

    /**
     * The back-link makes the child's isRenderModel true and its isModelVisibleTo(this) true. A
     * non-synthetic child gets only the forward link.
     */
    public void addNestedMessage(AbstractMessageNode messageNode) {
        nestedNodes.add(messageNode);
        if (messageNode instanceof AbstractSyntheticMessageNode) {
            ((AbstractSyntheticMessageNode)messageNode).getReferencedNodes().add(this);
        }
    }

    @Override
    public boolean isModelVisible() {
        // True only when this node was nested into itself, which places it in its own
        // referencedNodes.
        return referencedNodes.size() > 0 && referencedNodes.contains(this);
    }

    @Override
    public String getWrappedAttributeType() {
        // Reads the first attribute in iteration order, so at least one attribute must have been
        // added.
        return attributes.iterator().next().getType();
    }

    @Override
    public String getBeanItemJavaType() {
        // A node that is not visible as its own model defers to its wrapped message, if there is
        // one. Otherwise '$' becomes '.', so Outer$Inner is written as Outer.Inner.
        if (!isModelVisible() && wrappedMessage != null)
            return wrappedMessage.getBeanItemJavaType();
        return javaType.getTypeName().replaceAll("\\$", ".");
    }

    @Override
    public String getProtoItemJavaType() {
        if (!isModelVisible() && wrappedMessage != null)
            return wrappedMessage.getProtoItemJavaType();
        return protoMessageName;
    }

    @Override
    public SyntheticAttribute getNestedAttribute() {
        // Expects the first attribute to be a SyntheticAttribute; any other attribute fails the
        // cast.
        return (SyntheticAttribute) attributes.iterator().next();
    }

    public String getToProtoItemMethodName() {
        // Subclasses that are asked for item method names must override both of these methods.
        throw new UnsupportedOperationException("Must be implemented by subclasses");
    }

    public String getFromProtoItemMethodName() {
        throw new UnsupportedOperationException("Must be implemented by subclasses");
    }

    @Override
    public boolean isRenderModel() {
        // Rendered once any node has nested this one through addNestedMessage.
        return referencedNodes.size() > 0;
    }

    @Override
    public boolean isModelVisibleTo(AbstractMessageNode message) {
        return this.referencedNodes.contains(message);
    }
}

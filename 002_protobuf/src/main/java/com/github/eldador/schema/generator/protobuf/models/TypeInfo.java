/*
 * Describes the shape of a reflected Java type: a field's generic type or a class is dispatched
 * through UPDATERS by its kind (Class, TypeVariable, ParameterizedType, WildcardType). The
 * updaters record the raw container type, the element class and how many collection and map layers
 * were seen. Updaters call updateTypeInfoForType again for superclasses, bounds and nested
 * arguments, and a nested parameterized type gets a child TypeInfo whose counts are added to this
 * one. The query methods then classify the shape (simple, list of list, map of list and so on) and
 * render Java type strings, proto message names and collection labels from that state.
 */
package com.github.eldador.schema.generator.protobuf.models;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.ClassUtils;

@Slf4j
@Data
public class TypeInfo {
    public static final String DOLLAR = "Dollar";
    public static final String DOT = ".";

    /**
     * updateTypeInfoForType tries these in this order and runs every updater whose supports
     * accepts the given Type.
     */
    private static final List<GenericInfoUpdater> UPDATERS = List.of(new ClassTypeUpdater(), new TypeVariableTypeUpdater(), new ParameterizedTypeUpdater(),
        new WildcardTypeUpdater());


    /**
     * The class contained in this TypeInfo (non-generic)
     */
    private Class containedClass;
    /**
     * Set only by the nested branch of ParameterizedTypeUpdater; getContainedClass follows this
     * chain down to the innermost element class.
     */
    private TypeInfo containedType;
    /**
     * the raw type of the generic type, e.g. list, set, map
     */
    private Type rawType;

    /**
     * Changed only by setCollection/setMap and by adding an inner TypeInfo's counts, which is why
     * Lombok's setters are suppressed.
     */
    @Setter(AccessLevel.NONE)
    private int collectionCount;
    @Setter(AccessLevel.NONE)
    private int mapCount;
    private boolean isMap;
    private boolean isCollection;
    private boolean isMapSubclass;
    private boolean isCollectionSubclass;

    private Set<Class<?>> subclasses = null;

    /**
     * Once isCollection is set, isMap stays false, so the first container kind recorded wins;
     * mapCount still grows on every true call.
     */
    public void setMap(boolean map) {
        this.isMap = map && !isCollection;
        if (map) {
            mapCount++;
        }
    }

    public boolean isAbstract() {
        return Modifier.isAbstract(containedClass.getModifiers());
    }

    /**
     * Replaces Lombok's getter: for List<Map<String, Foo>> the field holds Map.class, but this
     * returns Foo by following containedType.
     */
    public Class getContainedClass() {
        if (containedType == null) {
            return containedClass;
        }
        return containedType.getContainedClass();
    }

    /**
     * Looks one level down only and returns null when the type is not nested.
     */
    public Class getInnerContainedClass() {
        if (containedType != null) {
            return containedType.containedClass;
        }
        return null;
    }


    public void setCollection(boolean collection) {
        isCollection = collection && !isMap;
        if (collection) {
            collectionCount++;
        }
    }

    /**
     * Exactly one container layer, e.g. List<Foo> gives collectionCount 1 and mapCount 0.
     */
    public boolean isSimpleCollection() {
        return collectionCount == 1 && mapCount == 0;
    }

    public boolean isSimpleMap() {
        return mapCount == 1 && collectionCount == 0;
    }

    /**
     * List<List<Foo>> gives 1 from the outer list plus 1 summed from the inner TypeInfo;
     * collection subclasses are excluded because they also reach a count of 2 (see
     * ClassTypeUpdater).
     */
    public boolean isListOfList() {
        return isCollection && collectionCount == 2 && !isCollectionSubclass();
    }

    public boolean isMapOfMap() {
        return isMap && mapCount == 2 && !isMapSubclass();
    }


    public boolean isListOfMap() {
        return isCollection && mapCount == 1 && collectionCount == 1;
    }

    public boolean isMapOfList() {
        return isMap && mapCount == 1 && collectionCount == 1;
    }

    /**
     * rawType is set only when a ParameterizedType was seen, so this needs a parameterized field
     * type.
     */
    public String getCollectionType() {
        return rawType.getTypeName();
    }

    /**
     * Interfaces are mapped to concrete defaults; any other raw type must itself be instantiable
     * with a no-arg constructor, e.g. java.util.LinkedList gives "new java.util.LinkedList<>()".
     */
    public String getCollectionNewInstance() {
        String typeName = rawType.getTypeName();
        if ("java.util.List".equals(typeName)) {
            return "new java.util.ArrayList<>()";
        }
        if ("java.util.Set".equals(typeName)) {
            return "new java.util.HashSet<>()";
        }
        if ("java.util.Map".equals(typeName)) {
            return "new java.util.HashMap<>()";
        }
        return String.format("new %s<>()", typeName);
    }

    public boolean isPojo() {
        return mapCount == 0 && collectionCount == 0 && !isPrimitiveOrWrapper();
    }

    public boolean isPrimitiveOrWrapper() {
        return ClassUtils.isPrimitiveOrWrapper(containedClass) || ClassUtils.isPrimitiveWrapperArray(containedClass)
            || ClassUtils.isPrimitiveArray(containedClass) || containedClass == String.class;
    }

    /**
     * Simple types return before rawType is read; only the exact List, Set and Map interfaces get
     * a label, so e.g. ArrayList throws.
     */
    public String getCollectionTypeLabel() {
        if (isSimple()) {
            return "";
        }
        String typeName = rawType.getTypeName();
        if ("java.util.List".equals(typeName)) {
            return "list";
        }
        if ("java.util.Set".equals(rawType.getTypeName())) {
            return "set";
        }
        if ("java.util.Map".equals(rawType.getTypeName())) {
            return "map";
        }
        throw new UnsupportedOperationException("Unrecognized collection type:" + rawType);
    }

    /**
     * Turns binary names into source names, e.g. a.Outer$Inner becomes a.Outer.Inner.
     */
    public String getFqJavaType() {
        return getFqClassname().replaceAll("\\$", "\\.");
    }

    /**
     * The nested checks come first because list-of-list and list-of-map types also satisfy
     * isCollection; map keys are always rendered as String.
     */
    public String getFqClassname() {
        String classname = containedClass.getName();
        if (isListOfList()) {
            return String.format("java.util.Collection<%s>", classname);
        }
        if (isListOfMap()) {
            // can't really represent this semantically in java, will use Map<String, YourObject>
            return String.format("java.util.Map<String, %s>", classname);
        }
        if (isCollection()) {
            return String.format("%s<%s>", getCollectionType(), classname);
        }
        if (isMap()) {
            return String.format("java.util.Map<String, %s>", classname);
        }
        return classname;
    }

    @SneakyThrows
    public String getProtoCollectionJavaTypePrefix() {
        // the subclass we are using must extend from Map, List, or Set
        final Class<?> rawTypeClass = Class.forName(rawType.getTypeName());
        if (Map.class.isAssignableFrom(rawTypeClass)) {
            return "java.util.Map<String,";
        }
        if (List.class.isAssignableFrom(rawTypeClass)) {
            return "java.util.List<";
        }
        if (Set.class.isAssignableFrom(rawTypeClass)) {
            return "java.util.Set<";
        }
        throw new UnsupportedOperationException("Unsupported raw type " + rawType);
    }


    /**
     * Drops the package and replaces $ so nested classes give valid message names, e.g.
     * com.x.Outer$Inner becomes OuterDollarInner.
     */
    public String getProtoMessageName() {
        var classname = containedClass.getName();
        classname = classname.substring(classname.lastIndexOf(".") + 1);
        return classname.replaceAll("\\$", DOLLAR);
    }

    /**
     * Unlike Class.getSimpleName, this keeps the outer class, e.g. Outer$Inner.
     */
    public String getSimpleType() {
        String name = containedClass.getName();
        return name.substring(name.lastIndexOf(".") + 1);
    }

    public String getJavaType() {
        return containedClass.getName().replaceAll("\\$", ".");
    }

    /**
     * The full binary name keeps same-named classes in different packages apart.
     */
    public String getMessageKey() {
        return containedClass.getName();
    }

    public boolean isSimple() {
        return !isCollection && !isMap;
    }

    public boolean isPrimitive() {
        return ClassUtils.isPrimitiveOrWrapper(containedClass);
    }

    public boolean isPrimitiveOrStringOrObject() {
        return isPrimitive() || containedClass == String.class || containedClass == Object.class || containedClass == Long.class
            || containedClass == Double.class || containedClass == Float.class || containedClass == BigDecimal.class
            || containedClass == Integer.class;
    }

    public boolean isEnum() {
        return containedClass.isEnum();
    }

    public boolean isBoolean() {
        return Boolean.class.isAssignableFrom(containedClass) || boolean.class.isAssignableFrom(containedClass);
    }

    /**
     * isAssignableFrom on a primitive class matches only that same primitive, so byte, short and
     * char are not counted.
     */
    public boolean isUnboxedType() {
        return boolean.class.isAssignableFrom(containedClass) || int.class.isAssignableFrom(containedClass) || long.class.isAssignableFrom(
            containedClass) || double.class.isAssignableFrom(containedClass) || float.class.isAssignableFrom(containedClass);
    }

    /**
     * The generic type is used so type arguments such as the Foo in List<Foo> are visible;
     * getTypeInfoForType sees generics only through a map or collection class's superclass.
     */
    public static TypeInfo getTypeInfoForField(Field field) {
        final TypeInfo typeInfo = new TypeInfo();
        final Type genericType = field.getGenericType();
        updateTypeInfoForType(typeInfo, genericType);
        return typeInfo;
    }

    public static TypeInfo getTypeInfoForType(Class clazz) {
        final TypeInfo typeInfo = new TypeInfo();
        updateTypeInfoForType(typeInfo, clazz);
        return typeInfo;
    }


    public static boolean isCollectionType(Class<?> clazz) {
        return Collection.class.isAssignableFrom(clazz);
    }

    public static boolean isMapType(Class<?> clazz) {
        return Map.class.isAssignableFrom(clazz);
    }

    /**
     * The variable type is fixed from isMap at call time: MAP_VALUE (index 1) once a map was
     * recorded, otherwise COLL_ITEM (index 0).
     */
    public static void updateTypeInfoForType(TypeInfo typeInfo, Type genericType) {
        for (GenericInfoUpdater updater : UPDATERS) {
            if (updater.supports(genericType)) {
                log.debug("TypeInfo:updateTypeInfoForType: Updating type for {}", genericType);
                updater.updateTypeInfo(genericType, typeInfo.isMap ? VariableType.MAP_VALUE :
                    VariableType.COLL_ITEM, typeInfo);
            }
        }
    }

    private interface GenericInfoUpdater {
        void updateTypeInfo(Type type, VariableType variableType, TypeInfo typeInfo);

        /**
         * A plain Class becomes the contained class; any other Type goes back through dispatch,
         * where a ParameterizedType meeting an already-set rawType becomes a nested child.
         */
        default void doUpdate(TypeInfo info, Type type) {
            log.debug("Updating type for {}", type);
            try{
                Class clazz = (Class) type;
                info.setContainedClass(clazz);
            } catch (ClassCastException e) {
                updateTypeInfoForType(info, type);
            }
        }

        /**
         * For example, Map<String, Foo> with MAP_VALUE yields Foo; an array shorter than the index
         * throws ArrayIndexOutOfBoundsException.
         */
        default Type getType(Type[] types, VariableType variableType) {
            return types[variableType.getIndexInTypeArray()];
        }

        boolean supports(Type genericType);
    }

    private static class ClassTypeUpdater implements GenericInfoUpdater {
        @Override
        public void updateTypeInfo(Type type, VariableType variableType, TypeInfo typeInfo) {
            // For a class such as Foos extends ArrayList<Foo>, the generic superclass is walked to
            // find Foo; ParameterizedTypeUpdater then calls setCollection again, so such a
            // subclass ends with collectionCount 2.
            Class clazz = (Class) type;
            if (isMapType(clazz)) {
                typeInfo.setMapSubclass(true);
                typeInfo.setMap(true);
                updateTypeInfoForType(typeInfo, clazz.getGenericSuperclass());
            } else if (isCollectionType(clazz)) {
                typeInfo.setCollection(true);
                typeInfo.setCollectionSubclass(true);
                updateTypeInfoForType(typeInfo, clazz.getGenericSuperclass());
            } else {
                doUpdate(typeInfo, type);
            }
        }

        @Override
        public boolean supports(Type genericType) {
            return genericType instanceof Class;
        }
    }

    private static class TypeVariableTypeUpdater implements GenericInfoUpdater {

        @Override
        public void updateTypeInfo(Type type, VariableType variableType, TypeInfo typeInfo) {
            // One bound is used as is; with several, e.g. <T extends Number & Serializable>, the
            // bound is chosen by the variable type's index, so COLL_ITEM gives Number.
            TypeVariable typeVariable = (TypeVariable) type;
            Type[] bounds = typeVariable.getBounds();
            Type boundType;
            if (bounds.length == 1) {
                boundType = bounds[0];
            } else {
                boundType = getType(bounds, variableType);
            }
            // A bound that names the variable itself, as in <T extends Comparable<T>>, gives its
            // raw type, since its arguments lead back to this variable.
            if (boundType instanceof ParameterizedType
                    && Arrays.asList(((ParameterizedType) boundType).getActualTypeArguments()).contains(typeVariable)) {
                boundType = ((ParameterizedType) boundType).getRawType();
            }
            doUpdate(typeInfo, boundType);
        }

        @Override
        public boolean supports(Type genericType) {
            return genericType instanceof TypeVariable;
        }
    }

    private static class ParameterizedTypeUpdater implements GenericInfoUpdater {
        @Override
        public boolean supports(Type type) {
            return type instanceof ParameterizedType;
        }

        @Override
        public void updateTypeInfo(Type type, VariableType variableType, TypeInfo typeInfo) {
            // A null rawType marks the outermost parameterized type, which fills this TypeInfo
            // directly; a generic non-container such as Optional<Foo> takes its first argument and
            // adds no counts.
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
            Type rawType = parameterizedType.getRawType();
            if (typeInfo.rawType == null) {
                typeInfo.rawType = rawType;
                Type collectionItemType;
                if (isCollectionType((Class<?>) rawType)) {
                    typeInfo.setCollection(true);
                    collectionItemType = getType(actualTypeArguments, VariableType.COLL_ITEM);
                } else if (isMapType((Class<?>) rawType)) {
                    typeInfo.setMap(true);
                    collectionItemType = getType(actualTypeArguments, VariableType.MAP_VALUE);
                } else {
                    collectionItemType = actualTypeArguments[0];
                }
                doUpdate(typeInfo, collectionItemType);
            } else {
                // nested types
                TypeInfo innerTypeInfo = new TypeInfo();
                // The nested type is resolved into its own TypeInfo and its counts added, e.g.
                // List<Map<String, Foo>> ends with collectionCount 1, mapCount 1, containedClass
                // Map and Foo one level down, so isListOfMap holds.
                updateTypeInfoForType(innerTypeInfo, type);
                typeInfo.containedType = innerTypeInfo;
                typeInfo.containedClass = (Class) innerTypeInfo.getRawType();
                typeInfo.collectionCount += innerTypeInfo.collectionCount;
                typeInfo.mapCount += innerTypeInfo.mapCount;
            }
        }
    }

    private static class WildcardTypeUpdater implements GenericInfoUpdater {
        @Override
        public void updateTypeInfo(Type type, VariableType variableType, TypeInfo typeInfo) {
            // Only the first upper bound is used: ? extends Foo gives Foo, while ? super Foo has
            // upper bound Object.
            WildcardType wildcardType = (WildcardType) type;
            Type[] upperBounds = wildcardType.getUpperBounds();
            log.debug("Updating type info for variable type {}", wildcardType);
            doUpdate(typeInfo, getType(upperBounds, VariableType.COLL_ITEM));
        }

        @Override
        public boolean supports(Type genericType) {
            return genericType instanceof WildcardType;
        }
    }

    /**
     * Any parameterized raw type other than exactly List or Map counts, so Set<Foo> and
     * Optional<Foo> are both generic classes.
     */
    public boolean isGenericClass() {
        return rawType != null && !isListClass() && !isMapClass();
    }

    private boolean isListClass() {
        return compareRawType("java.util.List");
    }

    private boolean isMapClass() {
        return compareRawType("java.util.Map");
    }

    private boolean compareRawType(String type) {
        return type.equals(rawType.getTypeName());
    }

    public boolean isNested() {
        return isListOfList() || isListOfMap() || isMapOfList() || isMapOfMap() || isGenericClass();
    }

}

/*
 * Shared helpers for the message builders: reading SchemaItem model indexes, mapping reflected
 * types to cache keys and proto names, and filling a POJO message with attributes.
 * addPojoAttributes walks the filtered fields and calls addPojoAttribute for each one. That method
 * asks MessageNodeBuilder.build for the field type's node, picks an attribute class from the
 * field's generic type, and lets setAttributeProperties link the attribute to its owner and type
 * node. addSuperclassAttribute adds the annotated superclass as one more attribute, building that
 * superclass through the same builder when it is not cached.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.annotations.SchemaItem;
import com.github.eldador.schema.generator.protobuf.api.MessageModelNodeBuilder;
import com.github.eldador.schema.generator.protobuf.impl.FieldsFilterImpl;
import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.AbstractAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.EnumAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.JavaAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SuperclassAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.JavaBeanMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ObjectMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ProtoPrimitiveCollectionMessageNode;
import com.github.eldador.schema.generator.protobuf.models.TypeInfo;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ReflectionUtils.FieldCallback;
import org.springframework.util.StringUtils;

@Slf4j
public abstract class AbstractMessageModelNodeBuilder implements MessageModelNodeBuilder {
    /**
     * Enum constants are public static fields named after the constant, so the constant's
     * SchemaItem is read from that field. A missing field surfaces as an unchecked exception
     * through SneakyThrows.
     */
    @SneakyThrows
    protected long getIndexForEnum(Class<?> clazz, Enum anEnum) {
        return getIndex(clazz.getField(anEnum.name()));
    }

    /**
     * Throws IllegalArgumentException when the element has no SchemaItem, so every field and class
     * that reaches here must be annotated or filtered out earlier.
     */
    protected static long getIndex(AnnotatedElement element) {
        var schemaItem = AnnotationUtils.getAnnotation(element, SchemaItem.class);
        if (schemaItem == null) {
            // Building the message text expects a Field or a Class. For a field it names the field
            // and its declaring class; for a class, both parts are the class name.
            String name = element instanceof Field ? ((Field) element).getName() : ((Class)element).getName();
            String elName = element.getClass() == Field.class ? ((Field) element).getDeclaringClass().getName()
                    : ((Class)element).getName();
            throw new IllegalArgumentException("No schema item found on object - schema item must be specified " +
                    "with model index on element " + name + " of type " + elName +
                    " or declared as Transient with the SchemaItem.Transient annotation");
        }
        return schemaItem.modelIndex();
    }

    protected Class getSuperclassToCompose(Class clazz) {
        // Spring's findAnnotation also searches superclasses and interfaces, so an inherited
        // SchemaItem can name the superclass to compose.
        var schemaItem = AnnotationUtils.findAnnotation(clazz, SchemaItem.class);
        if (schemaItem != null) {
            var superClassToRepresent = schemaItem.superclassToCompose();
            // SkipSuperclass marks "no composed superclass", which the caller sees as null.
            if (superClassToRepresent != SchemaItem.SkipSuperclass.class) {
                return superClassToRepresent;
            }
        }
        return null;
    }

    /**
     * Primitives, their wrappers, String and byte[] count as proto scalars. The instanceof guard
     * binds only to the wrapper check, so the String and byte[] comparisons need no cast.
     */
    protected boolean isProtoPrimitive(Type type) {
        return type instanceof Class && ClassUtils.isPrimitiveOrWrapper((Class)type) || type == String.class
                || type == byte[].class;
    }

    protected boolean isEnum(Type type) {
        return  type instanceof Class && ((Class)type).isEnum();
    }

    /**
     * Extracts a proto compliant name from a (possibly qualified) class name
     */
    public static String getProtoCompatibleName(String name) {
        // For example, com.x.Outer$Inner becomes OuterDollarInner. A name without a dot is kept
        // whole apart from the $ replacement.
        return name.substring(name.lastIndexOf(".") + 1).replaceAll("\\$", "Dollar");
    }

    protected boolean isCollectionOrMapTypeField(Field field) {
        // True for fields that TypeInfo classifies as a collection or a map;
        // setAttributeProperties uses this as the attribute's iterable flag.
        var typeInfo = TypeInfo.getTypeInfoForField(field);
        return typeInfo.isCollection() || typeInfo.isMap();
    }

    /**
     * A plain class is keyed by its binary name, and Object shares the single key _PrimitiveTypes.
     * Parameterized types, type variables and wildcards use the synthetic node key. Any other
     * Type, such as a generic array, throws UnsupportedOperationException.
     */
    @Override
    public String getKey(Type type) {
        if (type instanceof Class && type != Object.class) {
            return ((Class) type).getName();
        } else if(type == Object.class) {
            return "_PrimitiveTypes";
        } else if (type instanceof ParameterizedType || type instanceof TypeVariable || type instanceof WildcardType) {
            return AbstractSyntheticMessageNode.getKey(type);
        }
        throw new UnsupportedOperationException("Unsupported type:" + type);
    }

    protected void addSuperclassAttribute(MessageNodeBuilder messageNodeBuilder, ProtoSyntax syntax, Class clazz,
                                          AbstractMessageNode node) {
        Class superclass = getSuperclassToCompose(clazz);
        // Nothing is added when SchemaItem names no superclass.
        if (superclass != null) {
            String superclassKey = superclass.getName();

            // A cached or in-creation node is reused first. build returns null for a superclass
            // lacking SchemaItem, and the assertion turns that into an IllegalArgumentException.
            AbstractMessageNode superclassNode = messageNodeBuilder.findNode(superclassKey);
            if (superclassNode == null) {
                superclassNode = messageNodeBuilder.build(new TypeNode(superclassKey, superclass), syntax);
                Assert.notNull(superclassNode, "Could not create super class message for " + superclassKey);
            }
            ((JavaBeanMessageNode) node).setSuperclassMessage(superclassNode);

            // Example: superclass a.b.BaseEntity yields message BaseEntity, attribute name
            // baseEntity, and the index from BaseEntity's own SchemaItem.
            String superClassProtoMessageName = getProtoCompatibleName(superclassKey);
            SuperclassAttribute superclassAttribute = new SuperclassAttribute(
                    StringUtils.uncapitalize(superClassProtoMessageName), superClassProtoMessageName,
                    superclass, getIndex(superclass)
            );
            superclassAttribute.setContainingMessageNode(node);
            superclassAttribute.setTypeMessageNode(superclassNode);
            superclassAttribute.setSyntax(syntax);
            node.addAttribute(superclassAttribute);

            // Has no effect if the key is already registered, as when the superclass node came
            // from the cache.
            messageNodeBuilder.registerMessage(superclassKey, superclassNode);
        }
    }

    public void addPojoAttributes(MessageNodeBuilder messageNodeBuilder, ProtoSyntax syntax,
                                   Class clazz, AbstractMessageNode node) {
        // Spring's doWithFields visits the declared fields of the class and then of each
        // superclass, passing on only those that FieldsFilterImpl accepts.
        ReflectionUtils.doWithFields(clazz,
                new FieldCallback() {
                    @Override
                    public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
                        addPojoAttribute(messageNodeBuilder, syntax, clazz, node, field);
                    }
                },
                new FieldsFilterImpl(clazz));
    }

    public void addPojoAttribute(MessageNodeBuilder builder, ProtoSyntax syntax, Class clazz,
                                 AbstractMessageNode node, Field field) {
        log.debug("Adding model for field {} in class {}", field.getName(), clazz.getName());
        var genericType = field.getGenericType();
        // The field type's node is resolved before the attribute by recursing through build. A
        // type already in creation, such as a self reference, returns its partial node.
        var fieldNode = builder.build(new TypeNode(field.getName(), genericType), syntax);
        var fieldName = getProtoCompatibleName(field.getName());
        // Throws when the field has no SchemaItem.
        long fieldIndex = getIndex(field);

        AbstractAttribute attribute;
        // Primitive fields keep their raw class and never use fieldNode's message name.
        if (isProtoPrimitive(genericType)) {
            attribute = new ProtoPrimitiveAttribute(fieldName, (Class) genericType, fieldIndex);
        } else if (genericType == Object.class) {
            attribute = new JavaAttribute(fieldName, fieldNode.getProtoMessageName(), genericType, fieldIndex);
        } else if (genericType instanceof ParameterizedType && fieldNode instanceof ProtoPrimitiveCollectionMessageNode) {
            TypeInfo typeInfo = TypeInfo.getTypeInfoForField(field);
            if (!typeInfo.isEnum()) {
                attribute = new JavaAttribute(fieldName, fieldNode.getProtoMessageName(), genericType, fieldIndex);
            } else {
                attribute = new EnumAttribute(fieldName, fieldNode.getProtoMessageName(), genericType, fieldIndex);
            }
        } else if (genericType instanceof TypeVariable) {
            // A type variable is declared as its first bound: T extends Number gives Number, and
            // an unbounded T gives Object.
            var bound = ((TypeVariable) genericType).getBounds()[0];
            attribute = new JavaAttribute(fieldName, fieldNode.getProtoMessageName(), bound, fieldIndex);
        } else {
            attribute = new JavaAttribute(fieldName, fieldNode.getProtoMessageName(), genericType, fieldIndex);
        }
        node.addAttribute(attribute);

        // common properties applied to all attributes
        setAttributeProperties(builder, syntax, node, field, attribute, fieldNode);
    }

    /**
     * Sets the owner, syntax, type node and iterable flag on the attribute. When the field's type
     * node is an ObjectMessageNode, the owning message is also added to that node's referenced
     * nodes.
     */
    public void setAttributeProperties(MessageNodeBuilder builder, ProtoSyntax syntax, AbstractMessageNode owningMessageNode,
                                       Field field, AbstractAttribute attribute, AbstractMessageNode fieldNode) {
        attribute.setContainingMessageNode(owningMessageNode);
        attribute.setSyntax(syntax);
        attribute.setTypeMessageNode(fieldNode);
        attribute.setIterableAttr(isCollectionOrMapTypeField(field));
        if (fieldNode instanceof ObjectMessageNode) {
            var objectNode = (ObjectMessageNode) fieldNode;
            objectNode.getReferencedNodes().add(owningMessageNode);
        }
    }
}

/*
 * Builds the message model for a bean class together with its subclasses. The parent builder makes
 * the base message and a synthetic one-of message is built next to it. For a class annotated with
 * SchemaItem, each concrete, annotated subtype in its hierarchy becomes a decorated nested message
 * of the one-of. That one-of then becomes the base message's wrapped message. Subtypes are found
 * by scanning the class's package with Reflections, and the parent-to-child graph is cached per
 * class in static maps shared by all instances. supports() uses the same graph, so scanning can
 * already happen when a type is only being tested.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.annotations.SchemaItem;
import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.JavaBeanMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.OneOfSyntheticMessageDecorator;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.OneOfSyntheticMessageNode;
import com.google.common.graph.Graph;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.ImmutableGraph;
import com.google.common.graph.Traverser;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ConfigurationBuilder;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

@Slf4j
public class PojoWithSubclassesMessageModelNodeBuilder extends PojoMessageModelNodeBuilder {

    private final OneOfMessageNodeBuilder oneOfMessageNodeBuilder = new OneOfMessageNodeBuilder();
    private static final Map<Class, ImmutableGraph<Class>> SUBCLASS_MAP = new HashMap<>();
    private static final Map<String, Reflections> REFLECTIONS_CACHE = new HashMap<>();

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode, ProtobufSchemaGenerator.ProtoSyntax syntax) {
        // The cast holds because supports() accepts only Class instances.
        Class clazz = (Class) typeNode.getType();
        //Process base class first
        AbstractMessageNode baseClassMessage = super.buildNode(builder, typeNode, syntax);
        // Spring's Assert throws IllegalArgumentException here, and at the next check, when the
        // parent builder's result breaks these expectations.
        Assert.notNull(baseClassMessage, "Expecting non-null message for " + typeNode);

        //Create one of proto message for the class
        OneOfSyntheticMessageNode oneOfMessage = (OneOfSyntheticMessageNode) oneOfMessageNodeBuilder.buildNode(builder, typeNode, syntax);

        Assert.isAssignable(JavaBeanMessageNode.class, baseClassMessage.getClass(), "Expecting JavaBeanMessageNode as base class");
        // Without the annotation the one-of message just built is dropped, and the base message is
        // returned with no wrapped message.
        if (clazz.getAnnotation(SchemaItem.class) != null) {
            processSubclasses(builder, (JavaBeanMessageNode) baseClassMessage, clazz, oneOfMessage, syntax);
            // The one-of is attached only after processSubclasses has filled in its nested
            // messages.
            baseClassMessage.setWrappedMessage(oneOfMessage);
        }

        return baseClassMessage;
    }


    /**
     * Add subclasses tree for a {@link Class}
     *
     * @param messageNodeBuilder           The {@link MessageNodeBuilder} to build message for subclasses
     * @param baseClassMessage             The base class {@link JavaBeanMessageNode} message
     * @param beanClass                    The {@link Class} to add subclasses tree for
     * @param oneOfSyntheticMessageNode    A special {@link OneOfSyntheticMessageNode} message that has nested inner messages for all subclasses of {@link Class}
     * @param syntax                       The proto syntax used to build subclass messages
     */
    public static void processSubclasses(MessageNodeBuilder messageNodeBuilder, JavaBeanMessageNode baseClassMessage,
                                         Class beanClass, OneOfSyntheticMessageNode oneOfSyntheticMessageNode, ProtobufSchemaGenerator.ProtoSyntax syntax) {
        // If the graph is not empty, beanClass is always one of its nodes, because every chain of
        // edges ends at it.
        Graph<Class> subTypesGraphForClass = getSubTypesForClass(beanClass);

        Traverser<Class> traverser = Traverser.forGraph(subTypesGraphForClass);
        int subclassCount = 0;

        // Post-order visits the deepest subtypes first and beanClass last. For C extends B extends
        // A, all concrete and annotated, the entries are added as C, B, A.
        for (Class<?> subtype : traverser.depthFirstPostOrder(beanClass)) {
            //Make sure to add only annotated subclasses
            SchemaItem annotation = subtype.getAnnotation(SchemaItem.class);
            // Abstract or unannotated types are still walked, so their subtypes are reached, but
            // they get no entry.
            if (annotation != null && !Modifier.isAbstract(subtype.getModifiers())) {
                log.debug("Processing message for {}", subtype);
                String key = subtype.getName();
                TypeNode typeNode = new TypeNode(key, subtype);

                // A message already built under the class name is reused and its name is left as
                // it is. Only a freshly built message gets its proto name set here.
                AbstractMessageNode subclassTypeMessage = messageNodeBuilder.findNode(key);
                if (subclassTypeMessage == null) {
                    subclassTypeMessage = messageNodeBuilder.build(typeNode, syntax);
                    Assert.notNull(subclassTypeMessage, "Expecting non-null message for" + " " + typeNode);

                    subclassTypeMessage.setProtoMessageName(getProtoCompatibleName(key));
                }


                // Each subtype's one-of field number comes from getIndex.
                long oneOfModelIndex = getIndex(subtype);

                // Each decorator gets its own proto name, even when it wraps a reused message.
                OneOfSyntheticMessageDecorator decorator = new OneOfSyntheticMessageDecorator(subclassTypeMessage, oneOfModelIndex);
                decorator.setProtoMessageName(getProtoCompatibleName(key));
                oneOfSyntheticMessageNode.addNestedMessage(decorator);
                // The base class itself has an entry too, but is no subclass.
                if (subtype != beanClass) {
                    subclassCount++;
                }
            }
        }
        // A concrete, annotated base class with no qualifying subclass adds one entry but leaves
        // hasSubclasses unset.
        if (subclassCount > 0) {
            log.debug("Class {} has {} subclasses", beanClass, subclassCount);
            baseClassMessage.setHasSubclasses(true);
        }

        // The count is of all graph nodes, including abstract and unannotated types, so it can
        // differ from the number of entries added.
        log.debug("Added {} subtypes to oneof message {}", subTypesGraphForClass.nodes().size(), oneOfSyntheticMessageNode.getName());
    }


    /**
     * Returns a directed graph with an edge from each superclass to its direct subclass, rooted at
     * clazz. It is computed once per class and then served from SUBCLASS_MAP.
     */
    public static Graph<Class> getSubTypesForClass(Class clazz) {
        return SUBCLASS_MAP.computeIfAbsent(clazz, c -> {
            // JDK, primitive and wrapper classes get an empty graph and no scan, so supports()
            // rejects them.
            if (isJdkOrPrimitiveClass(clazz)) {
                return GraphBuilder.directed().<Class>immutable().build();
            }

            String packageName = clazz.getPackage().getName();

            // One Reflections scan is kept per package name and reused by every class in that
            // package. The scan covers only that package, so subtypes declared elsewhere are not
            // found.
            Reflections reflections = REFLECTIONS_CACHE.computeIfAbsent(packageName, n -> new Reflections(new ConfigurationBuilder()
                    .addScanners(Scanners.values())
                    .forPackages(n)));

            Set<Class<?>> subTypes = reflections.getSubTypesOf(clazz);
            log.debug("Found {} subtypes for {}", subTypes.size(), clazz.getName());

            ImmutableGraph.Builder<Class> graphBuilder = GraphBuilder.directed().immutable();

            // An abstract root is not added on its own, but it still becomes a node through its
            // edges. An abstract class with no subtypes therefore yields an empty graph.
            if (!Modifier.isAbstract(clazz.getModifiers())) {
                log.debug("Class {} is not abstract adding to oneOf", clazz);
                graphBuilder.addNode(clazz);
            }

            // Every subtype reaches clazz through getSuperclass. For C extends B extends A, the
            // edges are A->B and B->C. Repeated edges from transitive subtypes add nothing. Below
            // an interface, a type whose superclass does not implement it hangs from clazz itself.
            for (Class<?> subType : subTypes) {
                Class type = subType;
                do {
                    Class superclass = type.getSuperclass();
                    // A sub-interface has a null superclass, so it hangs directly from clazz.
                    Class parent = superclass != null && clazz.isAssignableFrom(superclass) ? superclass : clazz;
                    graphBuilder.putEdge(parent, type);
                    type = parent;
                } while (type != clazz);
            }

            return graphBuilder.build();
        });
    }


    /**
     * Any package whose name starts with "java" counts, which covers java.* and javax.*.
     */
    private static boolean isJdkOrPrimitiveClass(Class clazz) {
        return clazz == Object.class || clazz.getPackageName().startsWith("java") || ClassUtils.isPrimitiveOrWrapper(clazz);
    }


    @Override
    public boolean supports(TypeNode typeNode) {
        Type type = typeNode.getType();

        if (!(type instanceof Class)) {
            return false;
        }

        Class clazz = ((Class) type);

        // Only raw, non-generic classes that are not proto primitives and have at least one graph
        // node are accepted.
        return clazz.getTypeParameters().length == 0 && !isProtoPrimitive(type) &&
                getSubTypesForClass(clazz).nodes().size() > 0;
    }


}

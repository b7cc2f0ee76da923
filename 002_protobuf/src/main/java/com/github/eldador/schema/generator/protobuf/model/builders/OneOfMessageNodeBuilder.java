/*
 * Builds the synthetic "oneof" message that holds a base class and its subclasses, for use as a
 * field type. The incoming type is first reduced to a plain class: a parameterized type becomes
 * its raw type, and a type variable or wildcard becomes its single upper bound. A registered node
 * under "<proto message name>Types" is reused if present. Otherwise the base class node is found
 * or built, and a OneOfSyntheticMessageNode is started. Subclasses are then attached through
 * PojoWithSubclassesMessageModelNodeBuilder.processSubclasses. Finally the base node is linked to
 * the wrapper, and the wrapper is registered and finished. supports() accepts every type, so this
 * builder is called directly, as ParameterizedTypeMessageNodeBuilder does.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.JavaBeanMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.OneOfSyntheticMessageNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Builds and registers nodes for handling "oneof" fields.
 */
@Slf4j
public class OneOfMessageNodeBuilder extends AbstractMessageModelNodeBuilder {

    /**
     * Builds the oneof message node for the given type, reusing an already registered one.
     * @param builder         The augmented builder instance
     * @param typeNode        The node containing Type info to build node around
     * @param syntax          the proto syntax to use for generating the proto message
     * @return the oneof message node
     */
    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder builder, TypeNode typeNode,
                                         ProtobufSchemaGenerator.ProtoSyntax syntax) {
        Type baseClassType = typeNode.getType();
        Type typeToUse = baseClassType;
        if(baseClassType instanceof  ParameterizedType) {
            //TODO: Figure out the type args.
            typeToUse = ((ParameterizedType) baseClassType).getRawType();
        } else if(baseClassType instanceof TypeVariable<?>) {
            // A type variable such as T extends Animal resolves to Animal; T extends A & B has two
            // bounds and fails the assertion.
            Type[] bounds = ((TypeVariable<?>)baseClassType).getBounds();
            Assert.isTrue(bounds.length == 1,
                          "Only support single type var in.  " + baseClassType + " has " + bounds.length + " vars");
            typeToUse = bounds[0];
        } else if(baseClassType instanceof WildcardType) {
            // A wildcard such as ? extends Animal resolves to Animal, and an unbounded ? resolves
            // to Object, its reflected upper bound.
            Type[] bounds = ((WildcardType)baseClassType).getUpperBounds();
            Assert.isTrue(bounds.length == 1,
                          "Only support single type var in.  " + baseClassType + " has " + bounds.length + " vars");
            typeToUse = bounds[0];
        }

        // The key comes from the reduced type, e.g. a proto name "Animal" gives "AnimalTypes". The
        // oneof is therefore shared by every field whose type reduces to the same class.
        String oneOfMessageName = getKey(builder, typeToUse);
        AbstractMessageNode oneOfMessageNode = builder.findNode(oneOfMessageName);
        if (oneOfMessageNode != null) {
            return oneOfMessageNode;
        }
        return addClassToOneOf(builder, typeNode, syntax, oneOfMessageName, typeToUse);
    }

    private AbstractMessageNode addClassToOneOf(MessageNodeBuilder builder,
                                                TypeNode typeNode, ProtobufSchemaGenerator.ProtoSyntax syntax,
                                                String oneOfMessageName,
                                                Type baseClassType) {
        // Build node for the base class
        Assert.isTrue(baseClassType instanceof Class<?>, "OneOfMessageNodeBuilder can only be used with Class type.  type is " + typeNode);
        // The cast relies on the assertion above; any type still not a Class after reduction is
        // rejected there.
        Class<?> beanClass = (Class<?>) baseClassType;
        String key = beanClass.getName();
        AbstractMessageNode baseClassMessage = builder.findNode(key);
        // The base class node is built through the shared builder, so the matching registered
        // builder decides its kind.
        if (baseClassMessage == null) {
            baseClassMessage = builder.build(new TypeNode(key, beanClass), syntax);
            Assert.notNull(baseClassMessage, "Could not create model for " + beanClass);
        }

        // Create the synthetic oneof message node
        OneOfSyntheticMessageNode oneOfMessageNode = new OneOfSyntheticMessageNode(oneOfMessageName, beanClass);
        // start is called before subclasses are processed, and finish is called only after
        // registration, bracketing all of the work on this node.
        builder.start(oneOfMessageName, oneOfMessageNode);
        oneOfMessageNode.setRealMessage(baseClassMessage);
        // The oneof message name is the key itself, e.g. "AnimalTypes".
        oneOfMessageNode.setProtoMessageName(oneOfMessageName);

        // Need to register this node as a container for the subclasses of the base class.
        Assert.isAssignable(JavaBeanMessageNode.class, baseClassMessage.getClass(),
                            "Expecting JavaBeanMessageNode as base class");
        // processSubclasses takes the base node as a JavaBeanMessageNode, which the assertion
        // above checks first.
        PojoWithSubclassesMessageModelNodeBuilder.processSubclasses(builder, (JavaBeanMessageNode) baseClassMessage,
                                                                    beanClass, oneOfMessageNode, syntax);
        // The base class message points at its oneof wrapper so later code can reach the wrapper
        // from the class node.
        baseClassMessage.setWrappedMessage(oneOfMessageNode);
        builder.registerMessage(oneOfMessageName, oneOfMessageNode);
        builder.finish(oneOfMessageName);
        return oneOfMessageNode;
    }

    public String getKey(MessageNodeBuilder messageNodeBuilder, Type type) {
        // Depends on the shared builder's naming, so any change there also changes every oneof
        // key.
        return messageNodeBuilder.getProtoMessageName(type).concat("Types");
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        return true;
    }
}

package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import java.lang.reflect.Modifier;

import lombok.Getter;
import lombok.Setter;

/**
 * The message of an annotated class. An abstract class gets no message of its own: its fields are
 * in each subclass, and fields of its type take its oneof message.
 */
@Getter
@Setter
public class JavaBeanMessageNode extends AbstractMessageNode {
    private final Class<?> javaClass;
    private AbstractMessageNode superclassMessage;
    private boolean hasSubclasses;

    public JavaBeanMessageNode(String name, Class<?> javaClass) {
        super(name);
        this.javaClass = javaClass;
    }

    public boolean isAbstract() {
        return Modifier.isAbstract(javaClass.getModifiers());
    }

    @Override
    public boolean isRenderModel() {
        return !isAbstract();
    }

    @Override
    public boolean isModelVisible() {
        return !isAbstract();
    }

    @Override
    public String getBeanJavaType() {
        return javaClass.getName().replace('$', '.');
    }
}

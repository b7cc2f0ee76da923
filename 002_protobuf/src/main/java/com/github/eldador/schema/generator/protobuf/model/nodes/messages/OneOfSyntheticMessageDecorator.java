package com.github.eldador.schema.generator.protobuf.model.nodes.messages;

import java.util.Objects;

import lombok.Getter;

/**
 * One alternative of a oneof: the message of a concrete class with its field number.
 */
@Getter
public class OneOfSyntheticMessageDecorator extends AbstractMessageNode {
    private final AbstractMessageNode decoratedMessage;
    private final long index;

    public OneOfSyntheticMessageDecorator(AbstractMessageNode decoratedMessage, long index) {
        super(decoratedMessage.getName());
        this.decoratedMessage = decoratedMessage;
        this.index = index;
    }

    @Override
    public String getBeanJavaType() {
        return decoratedMessage.getBeanJavaType();
    }

    /**
     * Equal for the same message and field number, so adding an alternative twice keeps one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof OneOfSyntheticMessageDecorator
                && ((OneOfSyntheticMessageDecorator) o).decoratedMessage == decoratedMessage
                && ((OneOfSyntheticMessageDecorator) o).index == index;
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(decoratedMessage), index);
    }
}

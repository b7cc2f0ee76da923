/*
 * Abstract base for messages built around one type argument of a parameterized type. Subclasses
 * choose the argument through getActualTypeArgument and create the concrete node through
 * getMessageNodeInstance. buildNode reuses any node already registered under the parameterized
 * type's synthetic key. Otherwise it resolves the argument's value node, choosing among a oneof
 * wrapper, a synthetic node, an enum or Object node, or a primitive GenericMessageNode. The
 * subclass's instance is then registered under that key. updateOneOfNode is a helper for
 * subclasses; it marks their attribute as iterable and links the message to the oneof wrapper that
 * references it.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.SyntheticAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.GenericMessageNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Builds a message for a specific parameterized java type.
 */
@Slf4j
public abstract class ParameterizedTypeMessageNodeBuilder extends AbstractMessageModelNodeBuilder {

    @Override
    public boolean supports(TypeNode typeNode) {
        // Only the Type's class is checked; narrower filtering is left to subclasses.
        return typeNode.getType() instanceof ParameterizedType;
    }

    /**
     * Used to wrap non-synthetic value nodes in a oneof message node
     */
    final protected OneOfMessageNodeBuilder oneOfMessageBuilder = new OneOfMessageNodeBuilder();

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder messageNodeBuilder, TypeNode typeNode,
                                         ProtobufSchemaGenerator.ProtoSyntax syntax) {
        // The cast is valid only for types that pass supports().
        ParameterizedType type = (ParameterizedType) typeNode.getType();
        String thisMessageTypeKey  = AbstractSyntheticMessageNode.getKey(type);
        AbstractMessageNode node = messageNodeBuilder.findNode(thisMessageTypeKey);
        if (node != null) {
            return node;
        }
        // The default getActualTypeArgument throws, so any concrete subclass must override it to
        // pick the value argument.
        Type valueType = getActualTypeArgument(type);
        String valueKey  = AbstractSyntheticMessageNode.getKey(valueType);
        // Non-primitive values need their own message node before the container node can refer to
        // it.
        if(!isProtoPrimitive(valueType)) {
            TypeNode valueTypeNode = new TypeNode(valueKey, valueType);
            AbstractMessageNode valueMessageNode  = messageNodeBuilder.findNode(valueKey);
            if(valueMessageNode == null) {
                // A missing value node is built through the shared builder; a null result fails
                // the assertion.
                valueMessageNode = messageNodeBuilder.build(valueTypeNode, syntax);
                Assert.notNull(valueMessageNode, "Expecting non-null wrapped node for " + valueTypeNode);
            }
            // Enums are detected only for plain classes; a parameterized or variable value type
            // counts as not an enum.
            boolean enumType = false;
            if(valueType instanceof Class)
                enumType = ((Class<?>) valueType).isEnum();
            boolean syntheticNode = valueMessageNode instanceof  AbstractSyntheticMessageNode;
            TypeNode thisMessageTypeNode = new TypeNode(thisMessageTypeKey, type);
            // A plain, non-enum value node, such as a bean, is wrapped in the oneof node for its
            // class, so subclasses of the value type can appear too. The cast assumes
            // OneOfMessageNodeBuilder returns a synthetic node.
            if(!syntheticNode && !enumType) {
                // the next level node is not a oneof type, so it is wrapped in a oneof node first
                AbstractSyntheticMessageNode syntheticMessageNode = (AbstractSyntheticMessageNode)
                        oneOfMessageBuilder.buildNode(messageNodeBuilder, valueTypeNode, syntax);
                node = getMessageNodeInstance(thisMessageTypeNode, syntheticMessageNode, type);
            } else if(syntheticNode && !enumType){
                // the next level node is already of oneof type, and we just have to add this node as next level of the values
                AbstractSyntheticMessageNode syntheticMessageNode = (AbstractSyntheticMessageNode) valueMessageNode;
                node = getMessageNodeInstance(thisMessageTypeNode, syntheticMessageNode, type);
            } else {
                // Enum value nodes are passed straight through, since enums have no subclasses to
                // wrap.
                node = getMessageNodeInstance(thisMessageTypeNode, valueMessageNode, type);
            }
            log.debug("Adding nested message {} to {}", node.getKey(), valueMessageNode.getKey());
        } else if(valueType == Object.class) {
            TypeNode valueTypeNode = new TypeNode(valueKey, valueType);
            AbstractMessageNode valueMessageNode  = messageNodeBuilder.findNode(valueKey);
            if(valueMessageNode == null) {
                valueMessageNode = messageNodeBuilder.build(valueTypeNode, syntax);
                Assert.notNull(valueMessageNode, "Expecting non-null wrapped node for " + valueTypeNode);
            }
            // In this branch the value node is passed on unwrapped, as for enums.
            node = getMessageNodeInstance(new TypeNode(thisMessageTypeKey, type), valueMessageNode, type);
        } else if(isProtoPrimitive(valueType)) {
            // Primitives get a new, unregistered GenericMessageNode whose key and proto name are
            // the proto scalar type name from the map. The value class is cast to Class for it.
            String attrType = ProtoPrimitiveAttribute.PROTO_PRIMITIVE_TYPE_MAP.get(valueType);
            AbstractMessageNode valueMessageNode = new GenericMessageNode(attrType,
                                                                          (Class<?>) valueType, true);
            valueMessageNode.setProtoMessageName(attrType);
            node = getMessageNodeInstance(new TypeNode(thisMessageTypeKey, type), valueMessageNode, type);
        } else {
            throw new UnsupportedOperationException("Unsupported type fr ParameterizedTypeMessageNodeBuilder" + valueType);
        }
        // Only a non-null node is registered, so a subclass returning null leaves the key
        // unregistered and null is returned.
        if(node != null) {
            log.debug("Node {} for Parameterized node builder created {}", valueKey, node);
            messageNodeBuilder.registerMessage(thisMessageTypeKey, node);
        }
        return node;
    }

    protected abstract AbstractSyntheticMessageNode getMessageNodeInstance(TypeNode typeNode,
                                                                           AbstractMessageNode messageNode,
                                                                           ParameterizedType type);


    protected Type getActualTypeArgument(ParameterizedType type) {
        throw new UnsupportedOperationException("Must be implemented by subclasses");
    }

    /**
     * Subclasses call this to link their attribute and message to the value's oneof wrapper.
     * Linking happens only when the wrapper is synthetic, but the attribute is marked iterable and
     * the message renamed in every case.
     */
    protected void updateOneOfNode(TypeNode typeNode, AbstractMessageNode oneOfNode,
                                   AbstractMessageNode messageNode, SyntheticAttribute attribute) {
        attribute.setIterableAttr(true);
        if(oneOfNode instanceof AbstractSyntheticMessageNode) {
            AbstractSyntheticMessageNode syntheticMessageNode = (AbstractSyntheticMessageNode) oneOfNode;
            messageNode.setWrappedMessage(syntheticMessageNode);
            // Back-reference: the wrapper records the message that contains it.
            syntheticMessageNode.getReferencedNodes().add(messageNode);
            attribute.setTypeMessageNode(oneOfNode);
        }
        // The message's proto name is set from the TypeNode's name, overriding any earlier name.
        messageNode.setProtoMessageName(typeNode.getName());
    }

}

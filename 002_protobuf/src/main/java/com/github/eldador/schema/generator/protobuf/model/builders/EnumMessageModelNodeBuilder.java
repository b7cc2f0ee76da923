/*
 * Builds the protobuf enum message node for a Java enum class and registers it with the shared
 * MessageNodeBuilder under the class name. An existing node for that name is returned without
 * rebuilding. Each enum constant becomes an EnumAttribute whose number comes from getIndexForEnum,
 * except the constant whose toString() is "$UNKNOWN". That constant becomes the enum's unknown
 * value, with number 0, and is moved to the front of the attribute list. An enum with no such
 * constant is rejected with an exception, and nothing is registered for it.
 */
package com.github.eldador.schema.generator.protobuf.model.builders;

import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.EnumAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractMessageNode;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.EnumMessageNode;
import com.github.eldador.schema.generator.protobuf.utils.MapperCodegenModelUtils;

import java.lang.reflect.Type;

/**
 * Builds {@link EnumMessageNode} instances for a given java type
 */
public class EnumMessageModelNodeBuilder extends AbstractMessageModelNodeBuilder {

    @Override
    public AbstractMessageNode buildNode(MessageNodeBuilder messageNodeBuilder, TypeNode typeNode,
                                         ProtobufSchemaGenerator.ProtoSyntax syntax) {
        Class<?> clazz = (Class<?>) typeNode.getType();
        String key = clazz.getName();
        // Enum nodes are keyed by the fully qualified class name, so each enum class is built once
        // per builder.
        AbstractMessageNode node = messageNodeBuilder.findNode(key);
        if (node != null) return node;
        EnumMessageNode messageModel = new EnumMessageNode(key, clazz);
        messageModel.setProtoMessageName(getProtoCompatibleName(key));
        Object[] enumConstants = clazz.getEnumConstants();
        boolean foundUnknown = false;
        for(Object enumConstant :enumConstants) {
            // The proto value name comes from toString(), while setBeanEnumValue keeps name(), so
            // an enum that overrides toString() still maps back to its Java constant.
            String enumName = enumConstant.toString();
            EnumAttribute attrModel;
            if(!"$UNKNOWN".equals(enumName)) {
                attrModel = new EnumAttribute(enumName, "", clazz, getIndexForEnum(clazz, (Enum<?>) enumConstant));
                attrModel.setBeanEnumValue(((Enum<?>) enumConstant).name());
                messageModel.addAttribute(attrModel);
            } else {
                // The unknown value is renamed from the base class name, e.g. a base name "Color"
                // gives "COLOR_UNKNOWN", and it is always given number 0.
                attrModel = new EnumAttribute(MapperCodegenModelUtils.getBaseClassName(clazz).toUpperCase().
                                              concat("_UNKNOWN"), "", clazz, 0);
                attrModel.setBeanEnumValue(((Enum<?>) enumConstant).name());
                messageModel.setUnknownProtoValue(attrModel);
                foundUnknown = true;
                // Inserting at index 0 makes the zero-numbered unknown value the first attribute,
                // whatever position it had in the enum declaration.
                messageModel.getAttributes().add(0, attrModel);
            }
            // Both links point at the enum message itself, because enum values have no separate
            // type of their own.
            attrModel.setContainingMessageNode(messageModel);
            attrModel.setTypeMessageNode(messageModel);
        }
        //Every enum class is required to define a $UNKNOWN value
        if(!foundUnknown) {
            throw new UnsupportedOperationException("Enum " + clazz.getName() + " does not define a $UNKNOWN value");
        }
        // Registration happens only after every constant has been processed and the $UNKNOWN check
        // has passed.
        messageNodeBuilder.registerMessage(key, messageModel);
        return messageModel;
    }

    @Override
    public boolean supports(TypeNode typeNode) {
        Type type = typeNode.getType();
        return type instanceof Class && ((Class<?>) type).isEnum();
    }
}

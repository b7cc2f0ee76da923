/*
 * Reuses the oneof mapper for the Object message but builds its fields from scalar attributes
 * rather than from nested message nodes.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import com.github.eldador.schema.generator.protobuf.model.nodes.attributes.ProtoPrimitiveAttribute;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.ObjectMessageNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Mapper methods of the Object message: one oneof field for each scalar type the value may have.
 */
public class ObjectModelMapperCodegenModel extends OneOfMapperCodegenModel {

    public ObjectModelMapperCodegenModel(MapperConfig mapperConfig, MapperCodegenModelFactory factory,
                                         ObjectMessageNode messageNode) {
        super(mapperConfig, factory, messageNode);
    }

    @Override
    public List<AbstractCodegenModel> getAttributes() {
        // Overrides the oneof version, which reads nested nodes; here every attribute must be a
        // ProtoPrimitiveAttribute, and this model is passed to the factory as the owning model.
        return messageNode.getAttributes().stream()
                .map(attribute -> factory.createSyntheticMessageAttributeCodegenModel(mapperConfig, this,
                        (ProtoPrimitiveAttribute) attribute))
                .collect(Collectors.toList());
    }
}

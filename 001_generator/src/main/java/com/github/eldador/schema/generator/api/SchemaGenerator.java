/*
 * Single entry point that generates schema output from a context.
 */
package com.github.eldador.schema.generator.api;

import java.io.IOException;

public interface SchemaGenerator {
  void generateSchema(ProtobufSchemaGeneratorContext context) throws IOException, ClassNotFoundException;
}

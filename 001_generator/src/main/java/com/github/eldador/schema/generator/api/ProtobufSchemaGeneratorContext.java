/*
 * Gives a schema generator its input classes, output directories and naming settings; differ and
 * mapper generation are off by default, and the proto and mapper package names fall back to
 * packageName().
 */
package com.github.eldador.schema.generator.api;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface ProtobufSchemaGeneratorContext {
  List<Class<?>> getClasses();

  File getProtosOutputDir() throws IOException;

  File getDiffersOutputDir() throws IOException;

  File getMappersOutputDir() throws IOException;

  String packageName();

  String outputFilename();

  default boolean generateDiffers() {
    return false;
  }

  default boolean generateMappers() {
    return false;
  }

  default String protoPackageName() {
    return packageName();
  }

  /**
   * Returns null by default, as mapperClassname() does.
   */
  default String protoOuterClass() {
    return null;
  }

  default String mapperPackageName() {
    return packageName();
  }

  default String mapperClassname() {
    return null;
  }
}

/*
 * Declares runtime-retained annotations that mark types and fields with schema metadata: a
 * required model index, plus optional name, alias and superclass-composition settings.
 */
package com.github.eldador.schema.generator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SchemaItem {
  String name() default "";

  // Every use must set this, since it has no default.
  long modelIndex();

  String alias() default "";

  String mapKeyAlias() default "";

  String mapValueAlias() default "";

  Class<?> superclassToCompose() default SkipSuperclass.class;

  // Default marker for superclassToCompose when no superclass is given
  interface SkipSuperclass { }

  @Target({ElementType.TYPE, ElementType.FIELD})
  @Retention(RetentionPolicy.RUNTIME)
  @interface Transient { }
}

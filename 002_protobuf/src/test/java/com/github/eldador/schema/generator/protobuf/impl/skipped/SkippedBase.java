/*
 * A superclass with one protected String field that carries no schema annotation.
 */
package com.github.eldador.schema.generator.protobuf.impl.skipped;

public class SkippedBase {
    protected String inherited;
}

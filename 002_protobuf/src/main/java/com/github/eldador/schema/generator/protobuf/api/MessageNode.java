/*
 * Gives each message node a string key through getKey.
 */
package com.github.eldador.schema.generator.protobuf.api;

public interface MessageNode {
    String getKey();
}

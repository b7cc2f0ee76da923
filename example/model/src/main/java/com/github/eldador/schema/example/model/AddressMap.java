/*
 * A String-keyed map of addresses made into its own schema item, index 10.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import java.util.HashMap;

@SchemaItem(modelIndex = 10)
public class AddressMap extends HashMap<String, Address> {
}

/*
 * A list of addresses made into its own schema item, index 9.
 */
package com.github.eldador.schema.example.model;

import com.github.eldador.schema.generator.annotations.SchemaItem;

import java.util.ArrayList;

@SchemaItem(modelIndex = 9)
public class AddressList extends ArrayList<Address> {
}

/*
 * Map subclass bound to the same maps table, adding no members.
 */
package com.pelnenix.bearing.client.model;

@DatabaseTable(tableName = "maps")
public class NXWMap extends Map {

}

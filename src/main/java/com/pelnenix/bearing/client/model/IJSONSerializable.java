package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Lets a model list its properties and their types. The ordered map fixes the property order, and
 * propertyType looks up one entry of it.
 */
public interface IJSONSerializable {
    /**
     * Return the names of the model's properties.
     */
    Set<String> propertyNames();

    /**
     * returns a Map arranged as { "property name": type class, ... }.
     * object should be an ordered lookup.
     *
     * @return LinkedHashMap with property names and types.
     */
    LinkedHashMap<String, Class<?>> propertyNamesAndTypes();

    /**
     * returns the data type associated with a property name.
     *
     * @param name The property name.
     * @return The type of the property associated with the name.
     */
    Class<?> propertyType(String name);
}

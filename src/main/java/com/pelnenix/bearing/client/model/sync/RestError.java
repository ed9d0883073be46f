/*
 * Declares an empty type with no fields or methods.
 */
package com.pelnenix.bearing.client.model.sync;

public class RestError {
}

/*
 * Checked exception that carries either a detail message or a wrapped cause.
 */
package com.pelnenix.bearing.client.util;

public final class LowMemoryException extends Exception {
	public LowMemoryException(String detailMessage) {
		super(detailMessage);
	}

	public LowMemoryException(Throwable throwable) {
		super(throwable);
	}
}

/*
 * Unchecked exception that wraps a required, non-null cause, whose description becomes its
 * message.
 */
package com.pelnenix.exception

class OutOfMemoryException(cause: Throwable) : RuntimeException(cause)

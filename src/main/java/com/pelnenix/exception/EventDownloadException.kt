/*
 * Exception with no message or cause; it is told apart only by its type.
 */
package com.pelnenix.exception

class EventDownloadException : Exception()

/*
 * Exception that wraps an error result so a Flow can fail with it.
 */
package com.pelnenix.bearing.net.httpclient

class HttpRequestException(private val error: ErrorHttpResult) : Exception()

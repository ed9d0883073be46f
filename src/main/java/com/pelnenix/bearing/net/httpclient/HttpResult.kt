/*
 * Sealed base for HTTP results, holding the response status code.
 */
package com.pelnenix.bearing.net.httpclient

sealed class HttpResult(@JvmField val statusCode: Int)

/*
 * Wraps a request as a cold Flow. Collecting it waits for the response, then emits a non-null JSON
 * body once or throws HttpRequestException for an error result.
 */
package com.pelnenix.bearing.net.httpclient

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

@ExperimentalCoroutinesApi
fun HttpRequest.asFlow(): Flow<JSONObject> = flow {
    when (val result = this@asFlow.waitForResponse()) {
        is JsonHttpResult -> {
            result.json?.let {
                emit(it)
            }
        }
        is ErrorHttpResult -> {
            throw HttpRequestException(result)
        }
    }
}

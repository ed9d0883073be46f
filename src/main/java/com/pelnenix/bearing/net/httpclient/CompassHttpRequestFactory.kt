/*
 * Base class for building HTTP requests. createRequest assembles a common set of headers from the
 * device, the user and the locale, then hands them to the subclass's factory, which builds the
 * concrete HttpRequest. The HttpRequestDetails overload unpacks its fields into the same path.
 */
package com.pelnenix.bearing.net.httpclient

import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper
import com.pelnenix.bearing.client.model.User
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

abstract class CompassHttpRequestFactory {

    /**
     * Subclasses receive the finished headers and build the request from them.
     */
    abstract protected fun factory(
            method: Int,
            url: String,
            headers: Map<String, String>,
            body: JSONObject?,
            context: JSONObject?
    ): HttpRequest

    fun createRequest(
            method: Int,
            url: String,
            body: JSONObject?,
            context: JSONObject?
    ): HttpRequest {

        val headers = HashMap<String, String>()

        headers["User-Agent"] = WebServiceClientHelper.getInstance().userAgent()

        headers["Udid"] = WebServiceClientHelper.getInstance().getDeviceUdid().toString()

        headers["Accept"] = "application/json"
        headers["Cache-Control"] = "no-cache"

        headers["PelneNix-Release"] = HttpHeaders.PELNENIX_RELEASE_VALUE

        val accessToken = User.getInstance().accessToken
        // Access-Token is sent only when the current user holds a non-empty token.
        if (accessToken != null && accessToken.length > 0) {
            headers["Access-Token"] = accessToken
        }

        // Locale toString uses underscores, so en_US becomes en-US for the header.
        Locale.getDefault()?.let {
            it.toString().replace("_", "-")?.let {
                headers["Accept-Language"] = it
            }
        }

        headers["Accept-Encoding"] = "gzip"

        return this.factory(method, url, headers, body, context)
    }

    fun createRequest(details: HttpRequestDetails): HttpRequest {
        return this.createRequest(details.httpMethod(), details.url(), details.body(), details.context())
    }
}

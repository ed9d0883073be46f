/*
 * Result holding a status code and a JSON body that may be null.
 */
package com.pelnenix.bearing.net.httpclient

import org.json.JSONObject

class JsonHttpResult(@JvmField val json: JSONObject?, statusCode: Int) : HttpResult(statusCode)

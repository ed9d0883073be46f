/*
 * Failed HTTP result carrying a status code and an optional HubError.
 */
package com.pelnenix.bearing.net.httpclient

import com.pelnenix.bearing.client.global.service.HubError

class ErrorHttpResult(@JvmField val error: HubError?, statusCode: Int) : HttpResult(statusCode)

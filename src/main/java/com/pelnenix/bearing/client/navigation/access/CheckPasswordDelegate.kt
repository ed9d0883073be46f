/*
 * Callback contract for checkEventPassword, which calls startProgress, then stopProgress after the
 * request, then onError or onSucess.
 */
package com.pelnenix.bearing.client.navigation.access

import android.content.Intent
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.util.analytics.TrackedParameterContext

interface CheckPasswordDelegate {
    fun startProgress()
    fun stopProgress()
    fun onError(response: ErrorHttpResult)
    fun onSucess(intent: Intent)
    fun getMetricContext(): TrackedParameterContext?
}

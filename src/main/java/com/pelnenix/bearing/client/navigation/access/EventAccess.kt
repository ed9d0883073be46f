package com.pelnenix.bearing.client.navigation.access

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.LightWeightEvent
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.analytics.TrackedParameterContext
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Starts progress at once, then posts the password as short_code. A JSON reply yields an open or
 * download intent; any other result type calls neither onSucess nor onError.
 */
fun checkEventPassword(
    context: Context?,
    password: String?,
    lightWeightEvent: LightWeightEvent,
    isDownloaded: Boolean,
    coroutineScope: CoroutineScope,
    passwordDelegate: CheckPasswordDelegate,
) {
    passwordDelegate.startProgress()

    coroutineScope.launch {
        // The login check runs on the IO dispatcher after the request returns, so it reads the
        // authentication state as it is after the response.
        val (response, shouldRedirectToLogin) = withContext(Dispatchers.IO) {
            // Blocking request, run on the IO dispatcher
            val uri = CompassUriBuilder(CompassUriBuilder.UrlType.V3_CHECK_EVENT_ACCESS, lightWeightEvent.oid)
            val payload = JSONObject()
            payload.put("short_code", password)
            val result = CompassHttpClient.getInstance().post(uri.toString(), payload, null).waitForResponse()

            // We need to know if we should redirect to login
            val invalidUser = lightWeightEvent.isLoginRequired && !User.getInstance().isAuthenticatedInEvent(lightWeightEvent.oid)
            result to invalidUser
        }
        // Runs before every branch, so progress also stops when the user is sent to login.
        passwordDelegate.stopProgress()
        when (response) {
            is JsonHttpResult -> {
                // A login-required event without an authenticated user goes to the login page, and
                // the delegate gets no onSucess.
                if (shouldRedirectToLogin) {
                    AuthenticationHelper.redirectToLoginPage(lightWeightEvent.oid, null, lightWeightEvent.isLoginRequired)
                    return@launch
                }

                // Null when the reply has no JSON body; optString gives an empty string, not null,
                // for a missing key.
                val eventSecret = response.json?.optString("event_secret")

                // Already downloaded events open directly with the secret as is. Otherwise a
                // download intent is built, which drops an empty secret.
                val intent = if (isDownloaded) {
                    openEventIntent(context, lightWeightEvent, eventSecret)
                } else {
                    downloadEventIntent(context, lightWeightEvent, password, eventSecret, passwordDelegate.getMetricContext())
                }

                passwordDelegate.onSucess(intent)
            }
            is ErrorHttpResult -> {
                passwordDelegate.onError(response)
            }
        }
    }
}

/**
 * Builds an intent to start an event download.
 * @param lightWeightEvent The event to download.
 * @param eventSecret The event secret to use on the download; ignored when empty.
 * @param metricContext The metric context relevant to this download.
 */
fun downloadEventIntent(
    context: Context?,
    lightWeightEvent: LightWeightEvent,
    password: String?,
    eventSecret: String?,
    metricContext: TrackedParameterContext?,
): Intent {
    val uriBuilder = Uri.parse(lightWeightEvent.directoryInfoUrl).buildUpon().apply {
        // A null or empty secret adds no event_secret parameter. short_code is appended after it.
        eventSecret?.takeIf { it.isNotEmpty() }?.let { appendQueryParameter("event_secret", it) }
        appendQueryParameter("short_code", password)
    }

    return EventDownloadingActivity.buildEventDownloadingIntent(
        context,
        lightWeightEvent.oid,
        uriBuilder.toString(),
        lightWeightEvent,
        metricContext,
    )
}

/**
 * Builds an intent to open an event that is already downloaded.
 * @param lightWeightEvent The event to open.
 * @param eventSecret The event secret to use when opening the event.
 */
fun openEventIntent(context: Context?, lightWeightEvent: LightWeightEvent, eventSecret: String?): Intent {
    return EventOpeningActivity.buildEventOpeningIntent(
        context,
        lightWeightEvent.oid,
        lightWeightEvent.name,
        eventSecret,
    )
}

/*
 * Keeps the secure-login access token fresh while online, using a self-rescheduling coroutine.
 * checkWhileOnline reads the selected event, gates on shouldCheckExpiry, then either logs out when
 * the refresh token has expired, sleeps until nextRefreshTime while tokens are valid, or posts the
 * refresh token to refreshUrl. A 201 JSON reply stores the new access token and schedules the next
 * check, while a 401 logs out and redirects to login. The job field holds the running loop.
 */
package com.pelnenix.bearing.client.account

import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * SupervisorJob keeps one failed check from cancelling the whole scope, so later launches still
 * run on IO.
 */
object CheckAccessTokenExpiry : CoroutineScope by CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineName("CheckAccessTokenExpiry")) {
    private var job: Job? = null
    @JvmStatic
    fun checkWhileOnline() {
        // Cancelling first ensures repeated calls leave only one loop running.
        job?.cancel()
        val event = Event.getSelectedEvent()
        val eventOid = event?.oid
        val isLoginRequired = event?.isLoginRequired ?: false
        // When offline, unauthenticated, flag-disabled or without an event, nothing is launched
        // and the loop stops until called again.
        if (shouldCheckExpiry(eventOid)) {
            job = launch {
                val user = User.getInstance()
                // No stored token info means there is nothing to refresh, so the loop ends here.
                val accessTokenInfo = user.accessTokenInfo ?: return@launch
                if (accessTokenInfo.isRefreshTokenExpired) {
                    AuthenticationHelper().logOutOfEvent(eventOid)
                    eventOid?.let { AuthenticationHelper.redirectToLoginPage(it, null, isLoginRequired) }
                    return@launch
                }
                // Tokens still valid: wait until the next refresh is due, then check again
                if (!accessTokenInfo.isAccessTokenExpired && !accessTokenInfo.isWebViewAcessTokenExpired) {
                    delay(accessTokenInfo.nextRefreshTime)
                    checkWhileOnline()
                    return@launch
                }
                val request = CompassHttpClient.getInstance()
                    .post(accessTokenInfo.refreshUrl, null, null as JSONObject?)
                request.headers()?.put("Refresh-Token", accessTokenInfo.refreshToken)
                request.setHighPriority()
                val response = request.waitForResponse()
                // Any reply other than 201 with JSON, or 401, ends the loop without rescheduling.
                if (response.statusCode == 201 && response is JsonHttpResult) {
                    val json = response.json ?: return@launch
                    // The token is saved per event, so the update needs a non-empty eventOid.
                    if (!eventOid.isNullOrEmpty()) {
                        val accessToken = json.optString("accessToken")
                        accessTokenInfo.apply {
                            this.accessToken = accessToken
                            accessTokenExpiry = json.optLong("accessTokenExpiry")
                        }
                        User.getInstance().saveAccessTokenFromSecureLogin(accessTokenInfo, eventOid)
                        delay(accessTokenInfo.nextRefreshTime)
                        checkWhileOnline()
                    }
                } else if (response.statusCode == 401) {
                    AuthenticationHelper().logOutOfEvent(eventOid)
                    eventOid?.let { AuthenticationHelper.redirectToLoginPage(it, null, isLoginRequired) }
                }
            }
        }
    }

    fun shouldCheckExpiry(eventOid: String?): Boolean {
        return ApplicationSettings.isFeatureEnabled("secure_login_flow") &&
                NetworkAvailabilityCheck.isOnline() &&
                AuthenticationHelper.isAuthenticated() &&
                !eventOid.isNullOrEmpty()
    }
}

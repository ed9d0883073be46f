/*
 * Exposes the chosen event's name and icon to the secure login prompt and starts its login
 * redirect.
 */
package com.pelnenix.bearing.client.account

import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.client.model.LightWeightEvent

class SecureLoginPromptViewModel(lightweightEvent: LightWeightEvent) : ViewModel() {
    /**
     * Set true once login is requested, and only this class can change it.
     */
    var loggingIn = false
        private set
    val eventName: String = lightweightEvent.name
    private val eventOid: String = lightweightEvent.oid
    private val eventLoginRequired: Boolean = lightweightEvent.isLoginRequired
    val eventIconUrl: String = lightweightEvent.iconUrl

    /**
     * Uses the event's oid and login-required flag kept at construction.
     */
    fun login() {
        loggingIn = true
        AuthenticationHelper.redirectToLoginPage(eventOid, null, eventLoginRequired)
    }
}

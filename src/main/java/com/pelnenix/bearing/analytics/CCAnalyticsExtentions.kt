/*
 * Wraps CoreAnalyticsAPI so that each call is gated by the core_analytics_integration feature
 * flag, and with the flag off every method does nothing. Initialization builds base properties
 * from the app's string resources, then seeds the user and selected-event properties. Later calls
 * update those base properties, regenerate the session id or track facts.
 */
package com.pelnenix.bearing.analytics

import android.app.Application
import android.content.Context

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.User
import com.cvent.analytics.CoreAnalyticsAPI
import com.cvent.analytics.CoreAnalyticsConfig
import com.cvent.analytics.CoreAnalyticsFact
import com.cvent.analytics.toProp

object CCAnalyticsExtentions {

    @JvmStatic
    fun initialize(application: Application) {
        // Uses the V3 analytics URL from CompassUriBuilder as the config URI.
        initialize(
            application = application,
            config = CoreAnalyticsConfig(uri = CompassUriBuilder(
                CompassUriBuilder.UrlType.V3_ANALYTICS)
                .toString()
            )
        )
    }
    /**
     * Kept separate from the public overload so that code in this module can pass its own config.
     */
    internal fun initialize(
        application: Application,
        config: CoreAnalyticsConfig
    ) {
        if (ApplicationSettings.isFeatureEnabled("core_analytics_integration")) {
            val environment = application.getString(R.string.cc_environment)
            val releaseVersion = application.getString(R.string.cc_release_version)
            val appOid = application.getString(R.string.cc_application_oid)
            val layout = application.getString(R.string.analytics_layout)

            CoreAnalyticsAPI.initialize(
                context = application,
                config = config,
                baseProperties = CCBaseProperties(environment, releaseVersion, appOid, layout)
            )
            // Runs after CoreAnalyticsAPI.initialize so that the user and event values are applied
            // on top of the new base properties.
            updateUser()
            updateEventOid(Event.getSelectedEventOid())
        }
    }

    @JvmStatic
    fun updateUser() {
        if (ApplicationSettings.isFeatureEnabled("core_analytics_integration")) {
            // The status is true only when a user instance exists and AuthenticationHelper also
            // reports authentication; with no user it is false.
            val authStatus = User.getInstance() != null && AuthenticationHelper.isAuthenticated()
            // Blank strings become null, and with no user the shared Empty properties are sent,
            // with all fields null.
            val userProperties = User.getInstance()?.let { user ->
                CCUserProperties(
                    id = user.ident.takeIf { it.isNotBlank() },
                    extRef = user.invitationExtRef?.takeIf { it.isNotBlank() },
                    extSource = user.invitationSource?.takeIf { it.isNotBlank() }
                )
            } ?: CCUserProperties.Empty
            CoreAnalyticsAPI.modifyBaseProperties(
                mapOf(
                    "authentication_status".toProp(authStatus),
                    "user".toProp(userProperties)
                )
            )
        }
    }
    @JvmStatic
    fun updateEventOid(eventOid: String?) {
        if (ApplicationSettings.isFeatureEnabled("core_analytics_integration")) {
            CoreAnalyticsAPI.modifyBaseProperties(
                mapOf("event_oid".toProp(eventOid))
            )
        }
    }
    @JvmStatic
    fun regenerateSessionId(context: Context) {
        if (ApplicationSettings.isFeatureEnabled("core_analytics_integration")) {
            CoreAnalyticsAPI.regenerateSessionId(context)
        }
    }
    /**
     * Takes a generator rather than a fact, so the fact is built only when the flag is on.
     */
    @JvmStatic
    fun trackFact(factGenerator: () -> CoreAnalyticsFact) {
        if (ApplicationSettings.isFeatureEnabled("core_analytics_integration")) {
            CoreAnalyticsAPI.trackFact(factGenerator())
        }
    }

}

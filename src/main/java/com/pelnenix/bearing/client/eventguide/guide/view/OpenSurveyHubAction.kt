/*
 * Opens the survey hub URL given at construction, routing it through DynamicLinkHelper when
 * isDynamicUrl is set and through NavigationHelper otherwise.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.View
import com.pelnenix.bearing.client.navigation.DynamicLinkHelper
import com.pelnenix.bearing.client.navigation.access.NavigationHelper

internal class OpenSurveyHubAction(private val isDynamicUrl: Boolean, private val url: String) : (View) -> Unit {

    override fun invoke(view: View) {
        if (isDynamicUrl) {
            DynamicLinkHelper.navigateToUrl(view.context, url)
        } else {
            NavigationHelper.navigateToUrl(view.context, url)
        }
    }
}

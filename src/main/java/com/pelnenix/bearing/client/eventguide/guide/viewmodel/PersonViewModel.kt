package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import androidx.annotation.StringRes
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/**
 * A person shown on a guide card (speaker, contact); a click opens the person's detail page.
 */
open class PersonViewModel {
    var oid = ""
    var tableName = ""
    var imageUrl = ""
    var firstName = ""
    var lastName = ""
    var displayName = ""
    var title = ""
    var organization = ""
    var description = ""

    open fun navigateToDetailPage(view: View) {
        // Both parameters are appended even when empty, because they default to empty strings, so
        // a model whose oid was never set still builds a detail URL with empty values.
        val url = CompassUriBuilder().apply {
            encodedPath("nx://detail")
            appendQueryParameter("tableName", tableName)
            appendQueryParameter("oid", oid)
        }.toString()
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, url))
    }

    /**
     * Reads strings through the application context, so it needs no view or activity.
     */
    fun getString(@StringRes resId: Int): String = ApplicationDelegate.getContext().getString(resId)
}

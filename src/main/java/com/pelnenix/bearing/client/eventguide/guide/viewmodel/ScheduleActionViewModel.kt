package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import androidx.annotation.StringRes
import com.pelnenix.bearing.client.ApplicationDelegate

/**
 * An action shown under a session on a guide card (map, survey, poll, Live Q&A): an optional icon and heading,
 * a description, and an action text (with an optional icon) that runs [action] when clicked.
 */
interface ScheduleActionViewModel {
    val iconResId: Int
    val heading: String
    val description: String
    val actionText: String
    val actionIcon: Int
    val action: (View) -> Unit

    fun getString(@StringRes resId: Int): String = ApplicationDelegate.getContext().getString(resId)
}

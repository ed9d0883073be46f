package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

import com.pelnenix.bearing.R
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.pollingsdk.client.SurveyHelper

/**
 * A live poll of the session happening now; the action opens it in the polling SDK.
 * Of several polls only the first shows the heading.
 */
class PollActionViewModel(
        survey: Survey,
        session: Session,
        showHeading: Boolean = true
) : ScheduleActionViewModel {

    override val iconResId = if (showHeading) R.drawable.ic_survey else 0

    override val heading = if (showHeading) getString(R.string.session_detail_live_polls_title) else ""

    override val description = survey.name ?: ""

    override val actionText = getString(R.string.session_detail_live_polls_call_to_action)

    override val actionIcon = 0

    override val action: (View) -> Unit = {
        AnalyticsEngine.setIsActionFromDEG(true)
        SurveyHelper(survey, session, it.context).launchSurvey()
    }
}

/*
 * Action card that offers a survey for a session. showHeading hides both the icon and the heading,
 * and pluralHeading picks the plural header text. Tapping flags the action for analytics and then
 * launches the survey.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.pollingsdk.client.SurveyHelper

class SurveyActionViewModel(
        survey: Survey,
        session: Session,
        showHeading: Boolean = true,
        pluralHeading: Boolean = false
) : ScheduleActionViewModel {

    /**
     * 0 is used here when the heading is hidden, and actionIcon below is always 0.
     */
    override val iconResId = if (showHeading) R.drawable.ic_survey else 0

    override val heading = when {
        !showHeading -> ""
        !pluralHeading -> getString(R.string.card_recent_session_action_survey_header_singular)
        else -> getString(R.string.card_recent_session_action_survey_header_plural)
    }

    /**
     * A null survey name becomes an empty description.
     */
    override val description = survey.name ?: ""

    override val actionText = getString(R.string.card_recent_session_action_survey_button)

    override val actionIcon = 0

    /**
     * The analytics flag is set before launch, and the session is handed to SurveyHelper as a
     * SyncObject together with the tapped view's context.
     */
    override val action: (View) -> Unit = {
        AnalyticsEngine.setIsActionFromDEG(true)
        SurveyHelper(survey, session as SyncObject, it.context).launchSurvey()
    }
}

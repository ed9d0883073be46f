/*
 * A schedule-card action for a session whose Live Q&A is enabled. Its heading and button text come
 * from string resources when it is built. A tap builds a question-submission nx URL from the
 * session and the Q&A state, turns it into an activity intent and starts it for a result.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

internal class LiveQAActionViewModel(state: SessionLiveQAState, session: Session) : ScheduleActionViewModel {
    override val iconResId = R.drawable.ic_liveqa
    override val heading = getString(R.string.card_happening_now_action_liveqa_header)
    override val description = ""
    override val actionText = getString(R.string.card_happening_now_action_liveqa_button)
    override val actionIcon = 0
    override val action: (View) -> Unit = {
        val url = CompassUriBuilder().apply {
            encodedPath("nx://questionSubmission")
            appendQueryParameter("session_oid", session.oid)
            // The moderator flag is sent as the text "true" or "false".
            appendQueryParameter("isModerator", state.isModerator().toString())
            appendQueryParameter("post_question_url", state.getPostQuestionUrl())
        }.toString()
        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(it.context, url)
        val context = it.context
        if (context is EventGuideController) {
            AnalyticsEngine.setIsActionFromDEG(true)
            context.startActivityForResult(
                intent,
                555
            )
        }
    }
}

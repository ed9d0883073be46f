/*
 * Shows a session's live Q&A questions to a moderator and lets them approve or dismiss new ones.
 * load fetches the question list from the session's questions URL on the IO dispatcher and
 * rebuilds one row per entry of the response's data array. moderate sends a PUT setting one
 * question's state and then calls load again, so the list is refetched after each action. Both run
 * in scope, which onDestroy cancels.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A moderator's list of a session's live Q&A questions (`nx://questionsModeration?session_oid=`): each question
 * with its state; a new one can be approved or dismissed.
 */
class SessionLiveQAModerationFragment : Fragment() {

    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private lateinit var list: LinearLayout

    /**
     * Recomputed on every access from the session_oid argument: the live Q&A state base URL, then
     * the session oid, then "questions".
     */
    private val questionsUrl: String
        get() = CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_STATE)
            .appendPath(arguments?.getString("session_oid")).appendEncodedPath("questions").toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.live_qa_moderation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.session_detail_live_q_a_moderator_access)
        list = view.requireViewById(R.id.live_qa_questions)
        load()
    }

    private fun load() {
        scope.launch {
            val result = withContext(Dispatchers.IO) { CompassHttpClient.getInstance().get(questionsUrl, null, null).waitForResponse() }
            // Anything other than a JSON result with a data array ends the load and leaves the
            // shown rows as they are.
            val questions = (result as? JsonHttpResult)?.json?.optJSONArray("data") ?: return@launch
            // Cleared only after a good fetch, so a reload replaces the rows instead of adding
            // duplicates.
            list.removeAllViews()
            for (i in 0 until questions.length()) {
                showQuestion(questions.getJSONObject(i))
            }
        }
    }

    private fun showQuestion(question: JSONObject) {
        val row = layoutInflater.inflate(R.layout.live_qa_question_row, list, false)
        // A missing attributes object becomes an empty one, so body and state read as empty
        // strings and the actions stay hidden.
        val attributes = question.optJSONObject("attributes") ?: JSONObject()
        row.requireViewById<TextView>(R.id.live_qa_question_body).text = attributes.optString("body")
        val state = attributes.optString("state")
        row.requireViewById<TextView>(R.id.live_qa_question_state).text = state
        val actions = row.requireViewById<View>(R.id.live_qa_question_actions)
        // Only a question in state "new" can be approved or dismissed.
        actions.visibility = if (state == "new") View.VISIBLE else View.GONE
        row.requireViewById<View>(R.id.live_qa_question_approve).setOnClickListener { moderate(question.optString("id"), "approved") }
        row.requireViewById<View>(R.id.live_qa_question_dismiss).setOnClickListener { moderate(question.optString("id"), "dismissed") }
        list.addView(row)
    }

    private fun moderate(questionId: String, state: String) {
        // Body shape: {"data": {"type": "questions", "id": <id>, "attributes": {"state":
        // "approved" or "dismissed"}}}.
        val body = JSONObject().put("data", JSONObject().put("type", "questions").put("id", questionId)
            .put("attributes", JSONObject().put("state", state)))
        scope.launch {
            withContext(Dispatchers.IO) {
                CompassHttpClient.getInstance().put("$questionsUrl/$questionId", body, null).waitForResponse()
            }
            // Runs after the PUT completes, whatever its result, so the rows show the server's
            // current states.
            load()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}

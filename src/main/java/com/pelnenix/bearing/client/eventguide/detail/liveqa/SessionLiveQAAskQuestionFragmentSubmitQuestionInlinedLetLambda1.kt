package com.pelnenix.bearing.client.eventguide.detail.liveqa

import android.app.Activity

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.util.coroutines.Dispatchers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Holds the data and lambda needed to submit a POST to Live Q&A
 *
 * The constructor stores the data you need for the submitQuestion request,
 * and [invoke] performs that request on the IO dispatcher.
 */
internal class SessionLiveQAAskQuestionFragmentSubmitQuestionInlinedLetLambda1(
    private val postUrl: String,
    private val fragment: SessionLiveQAAskQuestionFragment,
    private val question: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only the HTTP call runs on IO. Everything after withContext returns to the caller's
     * dispatcher, which must be able to touch views.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val result =
            withContext(Dispatchers.IO) {
                CompassHttpClient
                    .getInstance()
                    .post(
                        postUrl,
                        buildJSONBody(question),
                        null as JSONObject?,
                    ).waitForResponse()
            }
        // Dismiss the progress dialog once the request has finished
        val progressDialog =
            fragment.activity
                ?.supportFragmentManager
                ?.findFragmentByTag("progressDialogTag") as SessionLiveQAAskQuestionFragment.ProgressDialogFragment?
        progressDialog?.dismiss()
        // Only 201 counts as success. Any other status, including other 2xx codes, is reported
        // with the no-connection alert.
        when (result.statusCode) {
            201 -> {
                // If the fragment is no longer attached, activity is null and neither the result
                // nor finish takes effect.
                fragment.activity?.setResult(Activity.RESULT_OK)
                fragment.activity?.finish()
            }
            else -> {
                // Re-enabling submit lets the user retry the same question after the alert.
                fragment.enableSubmitButton()
                AlertDialogFragment.buildAndShowDialog(R.string.live_q_a_question_no_connection_title, R.string.live_q_a_question_no_connection_message, android.R.string.ok, fragment.activity, null)
            }
        }
    }
}

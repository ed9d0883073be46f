/*
 * Lets a user type and submit a live Q&A question for a session. The post URL comes from the
 * fragment's arguments, which LiveQAActivity fills from the opening URL's query. A submit click
 * trims the text, refuses it when empty, disables the button, shows a progress dialog and launches
 * the post in scope; enableSubmitButton is the only code here that turns the button back on.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Asks a live Q&A question about a session (`nx://questionSubmission?session_oid=&post_question_url=`, started for
 * result): an empty question is refused; a question is posted to the session's `post_question_url` while a progress
 * dialog shows ([SessionLiveQAAskQuestionFragmentSubmitQuestionInlinedLetLambda1]).
 */
class SessionLiveQAAskQuestionFragment : Fragment() {

    /**
     * Its Job is cancelled in onDestroy, which stops a post still running.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Both views are set in onViewCreated, so submitQuestion and enableSubmitButton must not run
     * before it.
     */
    private lateinit var question: EditText
    private lateinit var submit: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.live_qa_ask_question, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.session_detail_live_q_a_title)
        question = view.requireViewById(R.id.live_qa_question_text)
        submit = view.requireViewById(R.id.live_qa_question_submit)
        submit.setOnClickListener { submitQuestion() }
    }

    private fun submitQuestion() {
        // Trimmed first, so a question of only spaces counts as empty and shows an error on the
        // field.
        val text = question.text.toString().trim()
        val postUrl = arguments?.getString("post_question_url")
        if (text.isEmpty()) {
            question.error = getString(R.string.live_q_a_question_empty)
            return
        }
        // Without a post URL nothing is sent and the button stays enabled.
        if (postUrl.isNullOrEmpty()) {
            return
        }
        // Disabled before the post so repeated clicks can't send the question twice.
        submit.isEnabled = false
        ProgressDialogFragment().show(requireActivity().supportFragmentManager, "progressDialogTag")
        scope.launch(block = SessionLiveQAAskQuestionFragmentSubmitQuestionInlinedLetLambda1(postUrl, this, text))
    }

    fun enableSubmitButton() {
        submit.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /** Shows while the question is posted. */
    class ProgressDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            ProgressDialog(requireContext()).apply {
                setMessage(getString(R.string.live_q_a_question_submitting))
                isIndeterminate = true
            }
    }
}

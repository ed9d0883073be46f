package com.pelnenix.bearing.client.eventguide.detail.liveqa

import android.os.Bundle
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.widget.GuideActivity

/**
 * The live Q&A screens of a session: asking a question (`nx://questionSubmission`) and moderating them
 * (`nx://questionsModeration`), with the URL's query as the fragment's arguments.
 */
class LiveQAActivity : GuideActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        val fragment = if (intent.data?.host == "questionsModeration") SessionLiveQAModerationFragment() else SessionLiveQAAskQuestionFragment()
        fragment.arguments = Bundle().apply {
            for ((key, value) in NavigatorUrl.parseQueryParameters(intent.dataString)) {
                putString(key, value)
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}

/*
 * Parses a Live Q&A state response into read-only flags and the question post URL. If "data" or
 * "attributes" is absent, the flags stay false, and postQuestionUrl stays null when "data" or
 * "links" is absent.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa

import org.json.JSONObject

internal class SessionLiveQAState(json: JSONObject) {
    private var enabled = false
    private var active = false
    private var moderator = false
    private var postQuestionUrl: String? = null

    fun isEnabled() = enabled

    fun isActive() = active

    fun isModerator() = moderator

    fun getPostQuestionUrl() = postQuestionUrl

    init {
        json.optJSONObject("data")?.apply {
            optJSONObject("attributes")?.apply {
                enabled = this.optBoolean("enabled")
                active = this.optBoolean("active")
                moderator = this.optBoolean("moderator")
            }
            postQuestionUrl = optJSONObject("links")?.optString("create")
        }
    }
}

/*
 * Builds the request body for posting a Live Q&A question, nesting the text as
 * data.attributes.body with data.type set to "questions".
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa

import org.json.JSONObject

fun buildJSONBody(question: String): JSONObject =
    JSONObject().apply {
        put(
            "data",
            JSONObject().apply {
                put("type", "questions")
                put(
                    "attributes",
                    JSONObject().apply {
                        put("body", question)
                    },
                )
            },
        )
    }

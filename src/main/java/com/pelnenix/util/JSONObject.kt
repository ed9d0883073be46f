package com.pelnenix.util

import kotlin.Pair
import kotlin.sequences.Sequence

import org.json.JSONObject

/**
 * Lazily pairs each key of the JSONObject with its value.
 */
fun JSONObject.asSequence(): Sequence<Pair<String, Any>> = Sequence { keys() }.map { it to get(it) }

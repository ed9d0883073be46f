/*
 * Reads a string or Parcelable extra, returning null when the intent itself is null.
 */
package com.pelnenix.bearing.client.util

import android.content.Intent
import android.os.Parcelable

object IntentExtras {
	@JvmStatic
	fun safeGetString(intent: Intent?, key: String): String? {
		return intent?.getStringExtra(key)
	}

	@JvmStatic
	fun safeGetParcelable(intent: Intent?, key: String): Parcelable? {
		return intent?.getParcelableExtra(key)
	}
}

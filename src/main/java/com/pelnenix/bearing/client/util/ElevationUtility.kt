/*
 * Switches the support action bar's elevation between the app bar dimension and the no-elevation
 * dimension. Activities that are not AppCompatActivity, or that have no support action bar, are
 * left unchanged.
 */
package com.pelnenix.bearing.client.util

import android.app.Activity
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import com.pelnenix.bearing.R

object ElevationUtility {
	@JvmStatic
	fun setToolbarElevation(@NonNull activity: Activity, show: Boolean) {
		if (activity is AppCompatActivity) {
			if (show) {
				activity.supportActionBar?.elevation = activity.resources.getDimension(R.dimen.app_bar_elevation)
			} else {
				activity.supportActionBar?.elevation = activity.resources.getDimension(R.dimen.no_elevation)
			}
		}
	}
}

package com.pelnenix.view.util

import android.view.Window
import android.view.WindowManager

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.global.helper.PreferencesHelper

/**
 * Disables screenshots on the given window unless screenshots are enabled
 * on secure windows for the current environment
 *
 * @param window The window on which to disable screenshots
 */
fun preventScreenShots(window: Window?) {
    // The screenshot setting is looked up per environment, taken from a string resource.
    val environment = ApplicationDelegate.getContext().getString(R.string.cc_environment)
    val setting = PreferencesHelper.getIsScreenshotEnabledOnSecureWindow(environment)

    // FLAG_SECURE is added only when a window exists and the setting disallows screenshots;
    // otherwise the window is left unchanged.
    if (window != null && !setting) {
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SECURE
        )
    }
}

/*
 * Colors progress bars. The indeterminate path puts a color filter on the spinner drawable. The
 * determinate path tints the track medium grey and the progress the given color. The theme
 * wrappers first check that the bar's resources are a ResourceProxy, then pass a color resource
 * into the matching base method.
 */
package com.pelnenix.view.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.util.CCLogger;

public class ProgressUtil {

    private static final String TAG = "ProgressUtil";

    public static void themeIndeterminateProgressBar(final ProgressBar progressBar, final @ColorInt int color) {
        // A null bar, or one with no indeterminate drawable, only logs an error and changes
        // nothing.
        if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
            // mutate() gives this bar its own drawable state, so the filter doesn't recolor other
            // bars sharing the drawable. SRC_IN keeps the drawable's alpha shape and replaces its
            // color.
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            CCLogger.error(TAG, "Unable to get indeterminate drawable, unable to set color on progress bar");
        }
    }

    public static void themeIndeterminateProgressBarWithEventTheme(final ProgressBar progressBar) {
        // Stops early, with the error already logged, unless the resources check passes.
        if (!verifyProgressBarResources(progressBar)) {
            return;
        }
        themeIndeterminateProgressBar(progressBar, progressBar.getResources().getColor(R.color.list_section_header_base));
    }

    public static void themeIndeterminateProgressBarWithAppTheme(final ProgressBar progressBar) {
        if (!verifyProgressBarResources(progressBar)) {
            return;
        }
        themeIndeterminateProgressBar(progressBar, progressBar.getResources().getColor(R.color.app_button_color));
    }

    /**
     * Has no null check of its own; callers pass a non-null bar, which the wrappers verify first.
     */
    public static void themeDeterminateProgressBar(final ProgressBar progressBar, final @ColorInt int color) {
        // The track is always medium grey, whatever progress color is passed.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(progressBar.getResources().getColor(R.color.cc_medium_grey)));
        progressBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        progressBar.setProgressTintList(ColorStateList.valueOf(color));
        progressBar.setProgressTintMode(PorterDuff.Mode.SRC_IN);
    }

    public static void themeDeterminateProgressBarWithEventTheme(final ProgressBar progressBar) {
        if (!verifyProgressBarResources(progressBar)) {
            return;
        }
        themeDeterminateProgressBar(progressBar, progressBar.getResources().getColor(R.color.list_section_header_base));
    }

    public static void themeDeterminateProgressBarWithAppTheme(final ProgressBar progressBar) {
        if (!verifyProgressBarResources(progressBar)) {
            return;
        }
        themeDeterminateProgressBar(progressBar, progressBar.getResources().getColor(R.color.app_button_color));
    }

    private static boolean verifyProgressBarResources(final ProgressBar progressBar) {
        if (progressBar == null || progressBar.getResources() == null) {
            CCLogger.error(TAG, "ProgressBar or resources is null, unable to theme");
            return false;
        }

        // Resources of any other type are rejected, so no theme color is applied and an error is
        // logged.
        if (!(progressBar.getResources() instanceof ResourceProxy)) {
            CCLogger.error(TAG, "getResources() did not return a supported type");
            return false;
        }

        return true;
    }
}

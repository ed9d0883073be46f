/*
 * Decides whether a named feature is on by checking, in order, the screenshot-mode exclusions,
 * then the debug overrides, then the enabled_features string array resource.
 */
package com.pelnenix.bearing.client;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

public class ApplicationSettings {
    /**
     * Matches each entry after trimming surrounding whitespace and ignoring case, so an entry "
     * Game " enables "game"; a null array means no feature is enabled.
     */
    static boolean isFeatureEnabled(String featureName, String[] enabledFeatures) {
        if (enabledFeatures == null) {
            return false;
        }

        for (String feature : enabledFeatures) {
            if (feature.trim().equalsIgnoreCase(featureName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isConfiguredFeatureEnabled(String featureName) {
        return isFeatureEnabled(featureName, ApplicationDelegate.getContext().getResources().getStringArray(R.array.enabled_features));
    }

    /**
     * The screenshot-mode checks come first, so in screenshot mode game and version_checker stay
     * off even when a debug override turns them on.
     */
    public static boolean isFeatureEnabled(String featureName) {

        // Game feature is disabled in screenshot mode
        if ("game".equals(featureName) && PreferencesHelper.getIsScreenshotMode()) {
            return false;
        }

        // Version checker is disabled in screenshot mode
        if ("version_checker".equals(featureName) && PreferencesHelper.getIsScreenshotMode()) {
            return false;
        }

        // debug overrides take precedence over the configured flags
        if (DebugApplicationSettings.isOverridable(featureName)) {
            return DebugApplicationSettings.isOverriddenFeatureEnabled(featureName);
        }

        return isConfiguredFeatureEnabled(featureName);
    }
}

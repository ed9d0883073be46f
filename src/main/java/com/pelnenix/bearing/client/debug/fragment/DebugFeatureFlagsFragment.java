/*
 * Lists a master override switch followed by one switch per debug feature name; every toggle
 * writes to DebugApplicationSettings and saves at once.
 */
package com.pelnenix.bearing.client.debug.fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.DebugApplicationSettings;

/**
 * Overrides the app's feature flags: the overrides apply while "Override feature flags" is on; each change is saved.
 */
public class DebugFeatureFlagsFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        addSwitch(getString(R.string.debug_override_flags), DebugApplicationSettings.getOverrideFlags(), (button, checked) -> {
            DebugApplicationSettings.setOverrideFlags(checked);
            DebugApplicationSettings.save();
        });
        // Each switch starts from its feature's overridden value whether or not the master switch
        // is on; each lambda captures its own featureName.
        for (String featureName : DebugApplicationSettings.debugFeatureNames) {
            addSwitch(featureName, DebugApplicationSettings.isOverriddenFeatureEnabled(featureName), (button, checked) -> {
                DebugApplicationSettings.overrideFeatureFlag(featureName, checked);
                DebugApplicationSettings.save();
            });
        }
    }
}

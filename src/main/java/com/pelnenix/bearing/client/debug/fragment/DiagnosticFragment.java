package com.pelnenix.bearing.client.debug.fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;

/**
 * The diagnostic tool (nx://debug, from the drawer when the diagnostic_tool feature is on): the app's identity and
 * links to the other debug screens.
 */
public class DiagnosticFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        // Each value is read at the moment addItems runs. "Selected event" can be null, because
        // Event.getSelectedEventOid() returns null when no event is selected.
        addRow("App", ApplicationDelegate.getAppOid());
        addRow("Release", getString(R.string.cc_release_version));
        addRow("Device", PreferencesHelper.getDeviceId());
        addRow("Data center", PreferencesHelper.getSelectedAppDataCenter());
        addRow("Selected event", Event.getSelectedEventOid());
        addLink("Feature flags", "nx://" + getString(R.string.cc_data_host_debug_feature_flags));
        addLink("Push notifications", "nx://" + getString(R.string.cc_data_host_debug_push_notifications));
        addLink("Database", "nx://" + getString(R.string.cc_data_host_debug_database));
        addLink("Sync", "nx://" + getString(R.string.cc_data_host_debug_sync));
        addLink("Smart networking", "nx://" + getString(R.string.cc_data_host_debug_smart_networking));
        addLink("Game", "nx://" + getString(R.string.cc_data_host_debug_game));
        addLink("Image cropper", "nx://" + getString(R.string.cc_data_host_debug_image_cropper_prototype));
    }
}

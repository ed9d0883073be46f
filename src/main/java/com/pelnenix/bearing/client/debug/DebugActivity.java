/*
 * Routes debug screens by URI. On first creation it compares the host of the launching intent's
 * data URI against host strings from resources, picks the matching debug fragment, passes it the
 * intent extras as arguments and places it in the container. After recreation it adds nothing,
 * because the fragment manager restores the existing fragment itself.
 */
package com.pelnenix.bearing.client.debug;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.debug.fragment.DebugDatabaseFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugFeatureFlagsFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugGameFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugImageCropperPrototype;
import com.pelnenix.bearing.client.debug.fragment.DebugImageCropperResultFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugPushNotificationsFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugSmartNetworkingFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugSyncFragment;
import com.pelnenix.bearing.client.debug.fragment.DiagnosticFragment;
import com.pelnenix.bearing.widget.GuideActivity;

public class DebugActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this check a recreated activity, after rotation for example, would stack a
        // second fragment on top of the one that was restored.
        if (savedInstanceState == null) {

            // The intent must carry a data URI with a host; if either is null, this line or the
            // first comparison below throws NullPointerException.
            String uriHost = getIntent().getData().getHost();

            Fragment debugFragment = null;

            // The hosts are checked in order and the first match wins. A host that matches none of
            // them leaves debugFragment null.
            if (uriHost.equals(getString(R.string.cc_data_host_debug))) {
                debugFragment = new DiagnosticFragment();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_smart_networking))) {
                debugFragment = new DebugSmartNetworkingFragment();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_database))) {
                debugFragment = new DebugDatabaseFragment();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_push_notifications))) {
                debugFragment = new DebugPushNotificationsFragment();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_feature_flags))) {
                debugFragment = new DebugFeatureFlagsFragment();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_game))) {
                debugFragment = new DebugGameFragment();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_image_cropper_prototype))) {
                debugFragment = new DebugImageCropperPrototype();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_image_cropper_prototype_result))) {
                debugFragment = new DebugImageCropperResultFragment();
            } else if (uriHost.equals(getString(R.string.cc_data_host_debug_sync))) {
                debugFragment = new DebugSyncFragment();
            }

            // For an unrecognised host the activity stays open but shows no fragment.
            if (debugFragment != null) {

                // pass the intent extras on to the fragment
                Bundle bundle = getIntent().getExtras();

                // The extras bundle is handed over whole, so each fragment reads its options
                // through getArguments using the same keys the launching intent used.
                if (bundle != null) {
                    debugFragment.setArguments(bundle);
                }

                // show fragment
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, debugFragment, "debug_fragment_tag")
                        .commit();
            }
        }
    }
}

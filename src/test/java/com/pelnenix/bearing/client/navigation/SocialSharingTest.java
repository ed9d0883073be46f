/*
 * Builds a share chooser intent that carries the shared text and a map of tracking parameters. The
 * test then acts as the system by sending the app's pending broadcast to SocialSharingReceiver
 * with a picked component. It then searches the started services for the analytics one and checks
 * its action type and parameters.
 */
package com.pelnenix.bearing.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Sharing through the system chooser: the target the user picks is logged with what was shared. */
@RunWith(RobolectricTestRunner.class)
public class SocialSharingTest {

    @Test
    public void theChosenTargetIsLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The map's keys are the parameter types' string forms.
        Intent chooser = new IntentBuilder().buildAppChooserIntent("Share", "Opening Keynote", Map.of(
                TrackedParameterType.ENTITY_TABLE_NAME.toString(), "activities",
                TrackedParameterType.ENTITY_RECORD_OID.toString(), "sess-keynote",
                TrackedParameterType.ACTION_CONTEXT.toString(), "detail"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is not on the chooser itself but on the intent wrapped in EXTRA_INTENT.
        assertEquals("Opening Keynote", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the system's part: the chooser sends the app's pending broadcast with the target the user picked
        PendingIntent chosen = PendingIntent.getBroadcast(app, 0, new Intent(app, SocialSharingReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        // Because of FLAG_NO_CREATE, getBroadcast returns only a pending intent the builder
        // already registered, and null otherwise, so this send relies on that registration. The
        // fill-in intent adds the picked component to the broadcast.
        chosen.send(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.Compose")));
        // Running the main looper's queue delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // the analytics engine's start (from the app's start) comes first
        Intent logged = shadowOf(app).getNextStartedService();
        // Skips every started service whose intent has no action type.
        while (logged.getSerializableExtra("com.pelnenix.analytics.actionType") == null) {
            logged = shadowOf(app).getNextStartedService();
        }
        assertEquals(TrackedActionType.EVENT_SOCIAL_ACTION, logged.getSerializableExtra("com.pelnenix.analytics.actionType"));
        TrackedParameterMap parameters = (TrackedParameterMap) logged.getSerializableExtra("com.pelnenix.trackedParameterMap");
        // NETWORK holds a list with the picked target's package name.
        assertEquals(List.of("com.example.mail"), parameters.get(TrackedParameterType.NETWORK));
        assertEquals("sess-keynote", parameters.get(TrackedParameterType.ENTITY_RECORD_OID));
    }
}

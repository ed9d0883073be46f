/*
 * Fakes a connected Wi-Fi network and no mobile network through Robolectric's ConnectivityManager
 * shadow, then sends the system connectivity broadcast. The test checks that the app forwards it
 * as a local broadcast whose wifi and mobile extras match that state.
 */
package com.pelnenix.bearing.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

    @Test
    public void aConnectivityChangeGoesOutAsTheNetworkChangedBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected and available Wi-Fi NetworkInfo, set both as the active network and as the
        // Wi-Fi entry.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // With mobile set to null, the mobile extra must be false; reading it with a default of
        // true makes a missing extra fail the test.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        AtomicReference<Intent> received = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent);
            }
        }, new IntentFilter("com.pelnenix.networkChanged"));

        // The application registered the receiver at start: the system broadcast reaches it from there.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the system broadcast and the local one it sets off
        // before the checks run.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(received.get());
        assertTrue(received.get().getBooleanExtra("wifi", false));
        assertFalse(received.get().getBooleanExtra("mobile", true));
    }
}

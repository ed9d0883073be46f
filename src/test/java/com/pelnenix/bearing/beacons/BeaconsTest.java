/*
 * Takes an event's guide, with one beacon trigger, from its first prompts to the beacon history.
 * setUp stores the trigger on the local server, reports Bluetooth LE on the device and opens the
 * guide. The test then declines push, accepts the Bluetooth prompt, grants the location permission
 * and starts the monitoring service with a matching advertisement queued. It checks the history
 * row against the trigger's oid and the notification against its name. tearDown stops the server
 * and removes the event, so each test starts without it.
 */
package com.pelnenix.bearing.beacons;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * The Spring Summit's beacon region at its lobby (a beacon trigger of the event on the LocalServer), on a device that
 * hears Bluetooth LE: the device's part is the advertisement of the beacon the scanner hears.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    /**
     * The trigger stored in setUp and the advertisement the test builds both carry this UUID, with
     * major 1 and minor 7.
     */
    private static final UUID LOBBY = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    /**
     * A fresh server is started in each setUp and stopped in tearDown.
     */
    private LocalServer server;
    /**
     * The guide opened on the Spring Summit; the test reads the permission request from this
     * activity and answers it here.
     */
    private EventGuideController guide;

    /**
     * The device is set up and the server started first, since the guide opens against them. The
     * trigger and the Bluetooth LE feature are in place before the guide is built, which is the
     * last step.
     */
    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        server.putRecord("evt-spring", "beacon_triggers", new JSONObject().put("oid", "bcn-lobby").put("name", "Welcome to the lobby")
                .put("proximity", "near").put("beacon_id_uuid", LOBBY.toString()).put("beacon_id_major", 1).put("beacon_id_minor", 7)
                .put("notify_when", "enter").put("url", "nx://activities"));
        // This is set before the guide is built on the next line, so the guide sees the feature
        // from its start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        guide = Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Spring Summit")).setup().get();
    }

    /**
     * The event is removed after the server stops, so the next test finds no Spring Summit left
     * from this one.
     */
    @After
    public void tearDown() throws Exception {
        server.stop();
        Launcher.removeEvents("evt-spring");
    }

    /** An iBeacon advertisement (Apple's manufacturer data) of the beacon, with the power it measures at 1 m. */
    private static ScanResult heard(UUID uuid, int major, int minor, int rssi) {
        // The buffer holds exactly 30 bytes: the 9-byte header, the UUID's 16 bytes as two longs,
        // major and minor as two shorts, and one byte of measured power.
        ByteBuffer ad = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        // The remote device is a fixed address, and the timestamp is the current elapsed time, so
        // the result reads as just heard.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(ad.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The dialogs come in order: push first, then the Bluetooth prompt. Each must be answered
     * before the next step can happen.
     */
    @Test
    public void aBeaconRegionEnteredIsRecordedInTheBeaconHistory() throws Exception {
        // the guide asks about push notifications, then, fifteen seconds on, to turn Bluetooth on for the event's beacons
        AlertDialog push = (AlertDialog) ShadowDialog.getLatestDialog();
        // Push is declined, and the looper is idled so the dismissal runs.
        push.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // idleFor advances the looper's clock by fifteen seconds, which runs the delayed Bluetooth
        // prompt without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The dialogs are compared by identity, because the latest dialog stays the push one until
        // the prompt is shown.
        waitFor("the Bluetooth prompt", () -> ShadowDialog.getLatestDialog() != push);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the user allows the location the scan needs; the monitoring starts
        waitFor("the permission request", () -> shadowOf(guide).getLastRequestedPermission() != null);
        // Robolectric records a permission request without answering it. The test grants the
        // permissions in the shadow application and calls onRequestPermissionsResult itself with a
        // granted result.
        ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        shadowOf(guide.getApplication()).grantPermissions(asked.requestedPermissions);
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services instead of running them. The monitoring service's
        // intent is picked out by class name, and get() fails the test if the service was never
        // started.
        Intent monitoring = shadowOf(app).getAllStartedServices().stream()
                .filter(started -> BeaconMonitoringService.class.getName().equals(started.getComponent().getClassName())).findFirst().get();
        // the device hears the lobby's beacon about a metre away as the scan starts
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(heard(LOBBY, 1, 7, -60));
        // The service is built from the recorded intent and started by hand. The scan result was
        // queued on the shadow scanner just before, so the scan has it to report.
        Robolectric.buildService(BeaconMonitoringService.class, monitoring).create().startCommand(0, 1);

        // The history is opened through its nx link from the guide.
        BeaconHistoryActivity history = open(guide, "nx://beaconHistory", BeaconHistoryActivity.class);
        ListView list = history.getListView();
        // The adapter is checked for null before its count, since the list may have no adapter
        // until the history loads.
        waitFor("the history's row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a fresh row, which is read through
        // android.R.id.text1.
        String row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString();
        // Only the prefix is compared, so the text that follows it is free to vary.
        assertTrue(row, row.startsWith("Region bcn-lobby entered "));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        // get(0) takes the first notification posted, and its text must be the trigger's name.
        assertEquals("Welcome to the lobby", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}

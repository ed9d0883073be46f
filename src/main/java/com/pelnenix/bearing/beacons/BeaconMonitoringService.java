/*
 * Keeps one scan per start: each start stops the previous scan and exit check, reloads the event's
 * unfinished triggers and, with Bluetooth on and triggers left, scans at low power. Each
 * advertisement is parsed in onBeaconHeard and matched against every trigger; a match stamps the
 * trigger's last-heard time, and the first stamp of a stay records an entry. A repeating check on
 * the main-thread handler drops regions silent too long and records their exits. Both paths share
 * lastSeenByRegion and one history row per trigger, whose notified column limits each trigger to
 * one notification.
 */
package com.pelnenix.bearing.beacons;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.BeaconTrigger;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.util.CCLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Watches an event's beacon triggers (beacon_triggers) with the platform's Bluetooth LE scanner. An iBeacon
 * advertisement with a trigger's uuid, major and minor, heard within the trigger's proximity while the trigger is on
 * (start_at to end_at), enters the trigger's region; not hearing it for {@link #EXIT_AFTER_MS} exits it. Entries and
 * exits go to the history table of beacons.db. The trigger's notification is shown once, on entering the region or,
 * when its notify_when says so, on exiting it; tapping it opens the event guide at the trigger's url.
 */
public class BeaconMonitoringService extends Service {

    private static final String TAG = BeaconMonitoringService.class.getSimpleName();

    private static final String EXTRA_REASON = "reason";
    private static final String EXTRA_EVENT = "event";

    /**
     * Manufacturer id under which the beacon payload is looked up in the scan record.
     */
    private static final int APPLE_COMPANY_ID = 0x004C;
    /**
     * A region counts as exited 30 s after its beacon was last heard; the exit check runs every 15
     * s.
     */
    private static final long EXIT_AFTER_MS = TimeUnit.SECONDS.toMillis(30);
    /** Proximities, nearest first */
    private static final List<String> PROXIMITIES = Arrays.asList("immediate", "near", "far");

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** When each entered region's beacon was last heard, by trigger */
    private final Map<BeaconTrigger, Long> lastSeenByRegion = new HashMap<>();
    /**
     * Replaced on each start with the triggers that had not ended at that moment; empty until the
     * first start.
     */
    private List<BeaconTrigger> triggers = new ArrayList<>();
    private Event event;
    private BeaconsDatabase database;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onBeaconHeard(result);
        }
    };

    private final Runnable exitCheck = new Runnable() {
        @Override
        public void run() {
            checkForExits();
            // Reposts itself every 15 s until stopScan removes it. A region is therefore exited at
            // the first check at least 30 s after its last sighting: heard last at 10 s, it
            // survives the check at 30 s (20 s) and is exited at 45 s (35 s).
            handler.postDelayed(this, EXIT_AFTER_MS / 2);
        }
    };

    public static void startService(Context context, String reason, Event event) {
        context.startService(new Intent(context, BeaconMonitoringService.class)
                .putExtra(EXTRA_REASON, reason)
                .putExtra(EXTRA_EVENT, event));
    }

    /**
     * @return whether the device can hear beacons and the event has beacon triggers that haven't ended
     */
    public static boolean enabledForEvent(Context context, Event event) {
        // False for a null event or a device without Bluetooth LE, before any trigger is read.
        return event != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && !activeTriggers(event.getOid()).isEmpty();
    }

    @NonNull
    private static List<BeaconTrigger> activeTriggers(String eventOid) {
        List<BeaconTrigger> active = new ArrayList<>();
        Date now = new Date();
        for (BeaconTrigger trigger : SyncObject.findByCriteria(false, BeaconTrigger.class, new DBContext.EventDb(eventOid),
                null, null, null, null)) {
            Date endAt = trigger.getAsEventDate("end_at");
            // A trigger without end_at never ends. One that has not started yet is kept, because
            // matches checks start_at at every sighting.
            if (endAt == null || endAt.after(now)) {
                active.add(trigger);
            }
        }
        return active;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = new BeaconsDatabase(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CCLogger.log(TAG, "onStartCommand", "monitoring beacons: " + intent.getStringExtra(EXTRA_REASON));
        // Stopping first keeps a restart from leaving the earlier scan and exit check running.
        // Clearing the map forgets regions entered under the earlier start without recording exits
        // for them.
        stopScan();
        lastSeenByRegion.clear();
        event = intent.getParcelableExtra(EXTRA_EVENT);
        triggers = activeTriggers(event.getOid());

        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // There is no scanner when the device has no adapter or Bluetooth is off, and the service
        // then stops itself.
        scanner = (adapter != null && adapter.isEnabled()) ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || triggers.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            // No filters, so every advertisement reaches the callback and onBeaconHeard does the
            // filtering.
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build(), scanCallback);
        } catch (SecurityException e) {
            CCLogger.warn(TAG, "onStartCommand", "not allowed to scan for beacons: " + e.getMessage());
            scanner = null;
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.postDelayed(exitCheck, EXIT_AFTER_MS / 2);
        // Not sticky: if the process is killed, the service is not recreated until startService is
        // called again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the scan and the exit check before closing the database they write to.
        stopScan();
        database.close();
        super.onDestroy();
    }

    private void stopScan() {
        handler.removeCallbacks(exitCheck);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /**
     * Reads an iBeacon advertisement (Apple manufacturer data: 0x02 0x15, uuid, major, minor, measured power) and
     * enters the regions of the triggers it matches.
     */
    private void onBeaconHeard(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = (record != null) ? record.getManufacturerSpecificData(APPLE_COMPANY_ID) : null;
        // 23 bytes are needed: 2 prefix bytes, 16 of uuid, 2 of major, 2 of minor and 1 of
        // measured power. Shorter data or another prefix is ignored.
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        // Reads the 21 bytes after the prefix, big-endian as ByteBuffer defaults; the two longs
        // are the uuid's high and low halves.
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
        String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
        // Masking reads major and minor as unsigned 0 to 65535, so a raw short of -1 becomes
        // 65535.
        int major = buffer.getShort() & 0xffff;
        int minor = buffer.getShort() & 0xffff;
        // The measured power byte is read signed, so 0xC5 gives -59.
        String proximity = proximityFor(buffer.get(), result.getRssi());

        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        for (BeaconTrigger trigger : triggers) {
            if (matches(trigger, uuid, major, minor, proximity, nowDate)
                    && lastSeenByRegion.put(trigger, now) == null) {
                regionEntered(trigger);
            }
        }
    }

    /**
     * @return the beacon's proximity from its distance, estimated from the power measured at 1 m and the signal
     * strength heard
     */
    private static String proximityFor(int measuredPower, int rssi) {
        // Estimated distance doubles for every 6 dB below the power at 1 m. With measured power
        // -59 and rssi -65, 10^(6/20) is about 2 m, "near"; with rssi -50, 10^(-9/20) is about
        // 0.35 m, "immediate".
        double meters = Math.pow(10, (measuredPower - rssi) / 20.0);
        return meters < 0.5 ? "immediate" : meters < 3 ? "near" : "far";
    }

    private static boolean matches(BeaconTrigger trigger, String uuid, int major, int minor, String proximity, Date now) {
        // The uuid comparison ignores case, and a trigger without beacon_id_uuid never matches.
        if (!uuid.equalsIgnoreCase(trigger.getAsString("beacon_id_uuid"))) {
            return false;
        }
        Integer triggerMajor = trigger.getAsInteger("beacon_id_major");
        Integer triggerMinor = trigger.getAsInteger("beacon_id_minor");
        Date startAt = trigger.getAsEventDate("start_at");
        Date endAt = trigger.getAsEventDate("end_at");
        String triggerProximity = trigger.getAsString("proximity");
        // A proximity not in the list gives -1 and, like a missing one, sets no limit.
        int required = (triggerProximity == null) ? -1 : PROXIMITIES.indexOf(triggerProximity.toLowerCase(Locale.US));
        // A missing major or minor matches any value, and the trigger is on from start_at
        // inclusive to end_at exclusive. A nearer proximity satisfies a farther one: a "near"
        // trigger accepts "immediate" and "near" but not "far".
        return (triggerMajor == null || triggerMajor == major)
                && (triggerMinor == null || triggerMinor == minor)
                && (startAt == null || !startAt.after(now))
                && (endAt == null || endAt.after(now))
                && (required < 0 || PROXIMITIES.indexOf(proximity) <= required);
    }

    private void checkForExits() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<BeaconTrigger, Long>> regions = lastSeenByRegion.entrySet().iterator();
        while (regions.hasNext()) {
            Map.Entry<BeaconTrigger, Long> region = regions.next();
            if (now - region.getValue() >= EXIT_AFTER_MS) {
                regions.remove();
                regionExited(region.getKey());
            }
        }
    }

    private void regionEntered(BeaconTrigger trigger) {
        ContentValues values = new ContentValues();
        values.put("entered", System.currentTimeMillis());
        values.putNull("exited");
        SQLiteDatabase db = database.getWritableDatabase();
        // Each trigger keeps one history row. A re-entry overwrites entered and clears exited, and
        // only a trigger without a row gets a new one holding its region and event. The notified
        // column is left as it was, so re-entering never notifies again.
        if (db.update("history", values, "region = ?", new String[]{trigger.getOid()}) == 0) {
            values.put("region", trigger.getOid());
            values.put("event_oid", event.getOid());
            db.insert("history", null, values);
        }
        // Tells registered listeners, such as the history screen, that rows changed.
        BeaconHistoryTable.notifyChanged(this);
        if (!notifiesOnExit(trigger)) {
            notifyOnce(trigger);
        }
    }

    private void regionExited(BeaconTrigger trigger) {
        ContentValues values = new ContentValues();
        values.put("exited", System.currentTimeMillis());
        database.getWritableDatabase().update("history", values, "region = ?", new String[]{trigger.getOid()});
        BeaconHistoryTable.notifyChanged(this);
        if (notifiesOnExit(trigger)) {
            notifyOnce(trigger);
        }
    }

    private static boolean notifiesOnExit(BeaconTrigger trigger) {
        String notifyWhen = trigger.getAsString("notify_when");
        // Any notify_when containing "exit" in any case counts, such as "EXIT"; null or any other
        // value notifies on entry.
        return notifyWhen != null && notifyWhen.toLowerCase(Locale.US).contains("exit");
    }

    private void notifyOnce(BeaconTrigger trigger) {
        SQLiteDatabase db = database.getWritableDatabase();
        try (Cursor notified = db.query("history", new String[]{"notified"}, "region = ? AND notified IS NOT NULL",
                new String[]{trigger.getOid()}, null, null, null)) {
            // A row with notified set means this trigger was notified before, on an earlier entry
            // or exit, so nothing more happens.
            if (notified.moveToFirst()) {
                return;
            }
        }

        Intent open = new Intent(Intent.ACTION_VIEW,
                new Uri.Builder().scheme(getString(R.string.cc_url_scheme)).authority("eventGuide").build())
                .setPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("eventOid", event.getOid())
                .putExtra("com.pelnenix.activeEvent", event);
        String url = trigger.getAsString("url");
        // An empty url is treated as none. The url is passed on for the event guide to open next,
        // unless its type is a notification or unsupported action; then the notification opens
        // only the event guide.
        BeaconTrigger.Type type = BeaconTrigger.Type.typeForUri(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        if (type != BeaconTrigger.Type.NOTIFICATION_ACTION && type != BeaconTrigger.Type.UNSUPPORTED_ACTION) {
            open.putExtra("nx_url_to_open_next", url);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The hash of the trigger's oid is both the notification id and the PendingIntent request
        // code, so each trigger has its own notification. FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing PendingIntent with that code.
        manager.notify(trigger.getOid().hashCode(), new NotificationCompat.Builder(this, "com.pelnenix.channel.HighPriority")
                .setSmallIcon(R.drawable.ic_stat_notify_pelnenix)
                .setContentTitle(event.getName())
                .setContentText(trigger.getAsString("name"))
                .setContentIntent(PendingIntent.getActivity(this, trigger.getOid().hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());

        ContentValues values = new ContentValues();
        values.put("notified", System.currentTimeMillis());
        // Stamped after posting, so every later call for this trigger returns at the check above.
        db.update("history", values, "region = ?", new String[]{trigger.getOid()});
        BeaconHistoryTable.notifyChanged(this);
    }
}

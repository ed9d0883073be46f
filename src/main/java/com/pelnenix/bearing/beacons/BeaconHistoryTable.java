/*
 * Defines the beacon history SQLite table and a local broadcast that tells in-process listeners
 * the table changed. Writers call notifyChanged after changing rows, and readers register a
 * receiver with registerOnChangedReceiver to reload.
 */
package com.pelnenix.bearing.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class BeaconHistoryTable {
    private static String CHANGED = "BeaconHistoryChanged";
    /**
     * One Intent and one IntentFilter are built once and reused for every send and registration.
     */
    private static Intent changedIntent = new Intent(CHANGED);
    private static IntentFilter changedFilter = new IntentFilter(CHANGED);

    public static void registerOnChangedReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, changedFilter);
    }

    public static void notifyChanged(Context context) {
        // LocalBroadcastManager delivers only to receivers registered in this process, not to
        // other applications.
        LocalBroadcastManager.getInstance(context).sendBroadcast(changedIntent);
    }

    public static void onCreate(SQLiteDatabase database) {
        if (database instanceof SQLiteDatabase) {
            // Region is unique, so there is one row per region; the instrumentation wrapper runs
            // the same SQL as the plain execSQL branch.
            SQLiteInstrumentation.execSQL((SQLiteDatabase)database, "create table history(_id integer primary key autoincrement, region string unique, entered long, exited long, notified long, event_oid varchar(255));");
        } else {
            database.execSQL("create table history(_id integer primary key autoincrement, region string unique, entered long, exited long, notified long, event_oid varchar(255));");
        }
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrades do not migrate: the table is dropped with all its rows and recreated empty
        // through onCreate.
        Log.w(BeaconHistoryTable.class.getSimpleName(),
                "erasing history table during upgrade from version " + oldVersion +
                " to " + newVersion);
        if (database instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((SQLiteDatabase)database, "DROP TABLE IF EXISTS history");
        } else {
            database.execSQL("DROP TABLE IF EXISTS history");
        }
        onCreate(database);
    }
}

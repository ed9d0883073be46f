/*
 * Opens the beacons.db SQLite file at schema version 1 and hands creation and upgrade to
 * BeaconHistoryTable, so raising the version erases all stored history.
 */
package com.pelnenix.bearing.beacons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BeaconsDatabase extends SQLiteOpenHelper {
    public BeaconsDatabase(Context context) {
        super(context, "beacons.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        BeaconHistoryTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        BeaconHistoryTable.onUpgrade(database, oldVersion, newVersion);
    }
}

package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.Cursor;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.util.CCLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Brings the database of an event, once it is in place ({@code <databases>/<oid>/<oid>.sqlite3}, e.g. freshly
 * downloaded), to what this app version needs, as a {@link MigrationSpec} says: it must open (opening re-keys a
 * database that still has the shipped key to the event's own password), have the spec's required tables, and
 * gets the spec's columns where their tables lack them. The user's rows are carried over by
 * {@link DataMigrationManager} around the replacement. Run it off the main thread.
 */
public class EventDatabaseMigrationUtility {

    private static final String TAG = EventDatabaseMigrationUtility.class.getSimpleName();

    public enum MigrationStatus {
        SUCCESS,
        /** there is no database file for the event */
        MISSING_DATABASE,
        /** the database can't be opened */
        OPEN_FAILED,
        /** the database lacks a required table */
        INVALID_DATABASE,
        /** a change to the database failed */
        FAILED
    }

    /** Migrates the event's database as the server built it. */
    public static MigrationStatus migrate(Context context, String eventOid) {
        return migrate(context, eventOid, new MigrationSpec());
    }

    public static MigrationStatus migrate(Context context, String eventOid, MigrationSpec spec) {
        new CipherHelper().loadLibs(context);

        if (!DatabaseHelper.databaseFileExists(eventOid)) {
            CCLogger.warn(TAG, "migrate", "no database for event " + eventOid);
            return MigrationStatus.MISSING_DATABASE;
        }

        synchronized (StorageManager.getMutexObject(com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT)) {
            SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabaseForDBContext(new DBContext.EventDb(eventOid));
            if (db == null || !db.isOpen()) {
                CCLogger.error(TAG, "migrate", "can't open the database of event " + eventOid);
                return MigrationStatus.OPEN_FAILED;
            }

            try {
                for (String table : spec.getRequiredTables()) {
                    if (columnsOf(db, table).isEmpty()) {
                        CCLogger.error(TAG, "migrate", "the database of event " + eventOid + " has no table " + table);
                        return MigrationStatus.INVALID_DATABASE;
                    }
                }

                db.beginTransaction();
                try {
                    for (String[] column : spec.getAddedColumns()) {
                        Set<String> columns = columnsOf(db, column[0]);
                        if (!columns.isEmpty() && !columns.contains(column[1])) {
                            CCLogger.warn(TAG, "migrate", "adding column " + column[0] + "." + column[1] + " for event " + eventOid);
                            db.execSQL("ALTER TABLE `" + column[0] + "` ADD COLUMN `" + column[1] + "` " + column[2]);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (RuntimeException e) {
                // SQLCipher's and android's SQL exceptions, or IllegalStateException for a database closed meanwhile
                CCLogger.error(TAG, "migrate", "migrating the database of event " + eventOid + " failed", e);
                return MigrationStatus.FAILED;
            }
        }
        return MigrationStatus.SUCCESS;
    }

    /** @return the column names of the table, none if it doesn't exist */
    private static Set<String> columnsOf(SQLiteDatabaseHolder db, String table) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            } finally {
                cursor.close();
            }
        }
        return columns;
    }
}

package com.pelnenix.bearing.client.util.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Builds an event's database where the app looks for it, from the event schema in stubs/, as a download would
 * leave it; the test then writes its own rows.
 */
public final class EventDatabases {

    private EventDatabases() {
    }

    public static SQLiteDatabase create(String eventOid) throws IOException {
        File file = new File(DatabaseHelper.getEventDBFullPathForOid(eventOid));
        // The file can only be opened once its directory exists.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Resolved against the test's working directory.
        String schema = new String(Files.readAllBytes(Paths.get("stubs/schema/event.sql")), StandardCharsets.UTF_8);
        StringBuilder statement = new StringBuilder();
        for (String line : schema.split("\n")) {
            // Only whole comment lines are skipped.
            if (line.trim().startsWith("--")) {
                continue;
            }
            statement.append(line).append('\n');
            // A statement ends only at a line ending in ";", so statements may span lines; text
            // after the last ";" is never run.
            if (line.trim().endsWith(";")) {
                db.execSQL(statement.toString());
                statement.setLength(0);
            }
        }
        // Left open; the caller closes it.
        return db;
    }
}

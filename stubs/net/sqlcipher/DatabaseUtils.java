/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.DatabaseUtils (the served AAR's native code can't load on
 * the JVM). It does no encryption: passwords and the cipher PRAGMAs are accepted and ignored, the file is
 * plain SQLite.
 */
package net.sqlcipher;

import android.content.ContentValues;

public class DatabaseUtils {

    /** Puts the cursor's current row into values: blobs as byte[], everything else as String. */
    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        try {
            String[] columns = cursor.getColumnNames();
            for (int i = 0; i < columns.length; i++) {
                if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                    values.put(columns[i], cursor.getBlob(i));
                } else {
                    values.put(columns[i], cursor.getString(i));
                }
            }
        } catch (android.database.CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.getMessage());
        }
    }
}

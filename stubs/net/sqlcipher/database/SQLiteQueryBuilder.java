/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteQueryBuilder: the served AAR's native code
 * can't load on the JVM, so this is android.database.sqlite.SQLiteQueryBuilder with queries on the stand-in
 * SQLiteDatabase. It does no encryption: passwords and the cipher PRAGMAs are accepted and ignored, the file
 * is plain SQLite.
 */
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder extends android.database.sqlite.SQLiteQueryBuilder {

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        return SQLiteDatabase.call(() -> SQLiteDatabase.cursor(
                query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit)));
    }
}

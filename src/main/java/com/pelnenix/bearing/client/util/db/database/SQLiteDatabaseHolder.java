/*
 * Declares one set of database calls that callers use without depending on the library underneath:
 * transactions, inserts, updates, deletes, structured and raw queries, password changes and query
 * builders. SQLCipherDatabase implements it by forwarding to a SQLCipher database, and
 * StorageManager hands out holders of this type.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

/**
 * This interface serves as a wrapper around the {@code SQLiteDatabase} object to allow the use of
 * old android databases (@link SQLiteDatabase} as well as encrypted databases (@link net.sqlcipher.database.SQLiteDatabase}.
 *
 * Not shown in these methods are the CancellationSignal methods.
 *
 */
@Deprecated
public interface SQLiteDatabaseHolder
{
    /**
     * Returns the wrapped library database object itself for callers that need the underlying API,
     * or null when the holder wraps none.
     */
    @Nullable
    Object get();

    boolean isOpen();

    /**
     * SQLCipherDatabase reports true when it wraps no database, so a missing database counts as
     * not writable.
     */
    boolean isReadOnly();

    void close();

    void execSQL(String sql);

    void updatePassword(String newPw);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void yieldIfContendedSafely();

    boolean inTransaction();

    long insertOrThrow(String table, String nullColumnHack, ContentValues values);

    int delete(String table, String whereClause, String[] selectionArgs);

    /**
     * The query methods and rawQuery may return null. SQLCipherDatabase does so when it has no
     * database or after it logs a caught failure, so callers must check for null before reading a
     * cursor.
     */
    @Nullable
    Cursor query(String table,
                 String[] columns,
                 String selection,
                 String[] selectionArgs,
                 String groupBy,
                 String having,
                 String orderBy);

    @Nullable
    Cursor query(String table,
                 String[] columns,
                 String selection,
                 String[] selectionArgs,
                 String groupBy,
                 String having,
                 String orderBy,
                 String limit);

    @Nullable
    Cursor query(boolean distinct,
                 String table,
                 String[] columns,
                 String selection,
                 String[] selectionArgs,
                 String groupBy,
                 String having,
                 String orderBy,
                 String limit);

    @Nullable
    Cursor rawQuery(String sql, String[] selectionArgs);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    long insertWithOnConflict(String table,
                              String nullColumnHack,
                              ContentValues initialValues,
                              int conflictAlgorithm);

    /**
     * Returns a query builder bound to the same database as this holder.
     */
    SQLiteQueryBuilderHolder getSQLiteQueryBuilder();
}

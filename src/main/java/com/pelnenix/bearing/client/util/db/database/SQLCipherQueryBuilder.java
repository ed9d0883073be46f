/*
 * Wraps a SQLCipher SQLiteQueryBuilder together with the database it runs against. Callers set
 * tables, a projection map and WHERE fragments through the holder interface, then call query,
 * which supplies the stored database for them. The setup calls must come before query because they
 * change the builder's state.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;

import com.pelnenix.util.CCLogger;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * This class is a wrapper for the SQLCipher @link SQLiteQueryBuilder object.
 *
 */
public class SQLCipherQueryBuilder implements SQLiteQueryBuilderHolder
{
    public static final String TAG = SQLCipherQueryBuilder.class.getSimpleName();

    private SQLiteQueryBuilder builder;
    /**
     * Captured at construction and used by every query; it is never reassigned, so a builder stays
     * bound to the database it was made for.
     */
    private SQLiteDatabase db;

    public SQLCipherQueryBuilder(SQLiteDatabase database)
    {
        builder = new SQLiteQueryBuilder();
        this.db = database;
    }

    public void appendWhere(CharSequence whereClause)
    {
        builder.appendWhere(whereClause);
    }

    /**
     * Returns null instead of throwing when the query raises a SQLiteException or
     * IllegalStateException, after logging it; any other exception still propagates.
     */
    public Cursor query(String[] projectionIn, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder)
    {
        try
        {
            return builder.query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
        }
        catch (SQLiteException | IllegalStateException exception)
        {
            CCLogger.error(TAG, "query", "query failed", exception);
        }
        return null;
    }

    public Cursor query(String[] projectionIn, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit)
    {
        try
        {
            return builder.query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit);
        }
        catch (SQLiteException | IllegalStateException exception)
        {
            CCLogger.error(TAG, "query", "query failed", exception);
        }
        return null;
    }

    public void setProjectionMap(Map<String, String> map)
    {
        builder.setProjectionMap(map);
    }

    public void setTables(String table)
    {
        builder.setTables(table);
    }
}

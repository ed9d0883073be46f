package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;

import java.util.Map;

/**
 * This serves as a wrapper around the {@code SQLiteQueryBuilder} class to allow the use of
 * old android databases (@link SQLiteDatabase} as well as encrypted databases
 * (@link net.sqlcipher.database.SQLiteDatabase).
 *
 */
public interface SQLiteQueryBuilderHolder
{
    /**
     * Chunks accumulate across calls and are ANDed with the selection passed to query.
     */
    void appendWhere(CharSequence inWhere);

    /**
     * The SQLCipher implementation returns null when the query fails.
     */
    Cursor query(String[] projectionIn,
                 String selection,
                 String[] selectionArgs,
                 String groupBy,
                 String having,
                 String sortOrder);

    Cursor query(String[] projectionIn,
                 String selection,
                 String[] selectionArgs,
                 String groupBy,
                 String having,
                 String sortOrder,
                 String limit);

    /**
     * Maps requested column names to the SQL used in the generated projection.
     */
    void setProjectionMap(Map<String, String> columnMap);

    /**
     * Accepts a single table name or a join expression.
     */
    void setTables(String inTables);
}

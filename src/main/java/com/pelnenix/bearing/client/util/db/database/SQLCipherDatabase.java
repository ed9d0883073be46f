/*
 * Adapts a SQLCipher SQLiteDatabase to the SQLiteDatabaseHolder interface, so callers can run SQL,
 * transactions and insert, update, delete and query calls against an encrypted database through
 * the same calls they use for any holder. Most methods first check whether a database is wrapped
 * and, if not, do nothing and return a neutral value: false, true for read-only, 0 or null.
 * Several calls go through the SQLiteInstrumentation helper when the wrapped object is also a
 * platform SQLiteDatabase. Some calls catch and log failures and return null or 0 instead of
 * throwing.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * This class is a wrapper class around a SQLCipher @link SQLiteDatabase object.
 */
@Instrumented
public class SQLCipherDatabase implements SQLiteDatabaseHolder
{
    /**
     * May be null; most methods then fall back to a default result instead of touching the
     * database.
     */
    private SQLiteDatabase db;

    public SQLCipherDatabase(SQLiteDatabase obj)
    {
        db = obj;
    }

    @Nullable
    public Object get()
    {
        return db;
    }

    public boolean isOpen()
    {
        return db != null && db.isOpen();
    }

    public boolean isReadOnly()
    {
        // A holder with no database reports read-only, so a read-only check leans toward refusing
        // writes.
        return db == null || db.isReadOnly();
    }

    public void close()
    {
        if (db != null)
        {
            db.close();
        }
    }

    public void execSQL(String sql)
    {
        if (db != null)
        {
            // Goes through SQLiteInstrumentation only when the wrapped object is also an
            // android.database.sqlite.SQLiteDatabase. The cast through Object lets the instanceof
            // test compile, because the two SQLiteDatabase classes are unrelated types.
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase)
            {
                SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, sql);
            }
            else
            {
                db.execSQL(sql);
            }
        }
    }

    public void updatePassword(String newPw)
    {
        if (db != null)
        {
            // Changes the encrypted database's password through SQLCipher's changePassword; with
            // no database wrapped, the call is skipped silently.
            db.changePassword(newPw);
        }
    }

    /**
     * Callers pair this with setTransactionSuccessful and endTransaction. With no database, all
     * three do nothing, so the sequence runs without error but writes nothing.
     */
    public void beginTransaction()
    {
        if (db != null)
        {
            db.beginTransaction();
        }
    }

    public void setTransactionSuccessful()
    {
        if (db != null)
        {
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction()
    {
        if (db != null)
        {
            db.endTransaction();
        }
    }

    public void yieldIfContendedSafely()
    {
        db.yieldIfContendedSafely();
    }

    public boolean inTransaction()
    {
        return db != null && db.inTransaction();
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values)
    {
        // Stays 0 when no database is wrapped, so the caller gets 0 rather than a row id.
        long value = 0;
        if (db != null)
        {
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase)
            {
                value = SQLiteInstrumentation.insertOrThrow((android.database.sqlite.SQLiteDatabase) (Object) db, table, nullColumnHack, values);
            }
            else
            {
                value = db.insertOrThrow(table, nullColumnHack, values);
            }
        }

        return value;
    }

    public int delete(String table, String whereClause, String[] selectionArgs)
    {
        int value = 0;
        if (db != null)
        {
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase)
            {
                value = SQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) db, table,
                        whereClause, selectionArgs);
            }
            else
            {
                value = db.delete(table, whereClause, selectionArgs);
            }
        }

        return value;
    }

    /**
     * Passes distinct as false and limit as null to the nine-argument query, so this form shares
     * that method's logging and null result.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
    {
        //Instrument here
        if ((Object) this instanceof android.database.sqlite.SQLiteDatabase)
        {
            return SQLiteInstrumentation.query((android.database.sqlite.SQLiteDatabase) (Object) this, false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
        }
        else
        {
            return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
        }
    }

    /**
     * Works like the seven-argument form but passes the caller's limit through.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
    {
        //Instrument here
        if ((Object) this instanceof android.database.sqlite.SQLiteDatabase)
        {
            return SQLiteInstrumentation.query((android.database.sqlite.SQLiteDatabase) (Object) this, false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        else
        {
            return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
    }

    /**
     * b is the distinct flag. Returns null when no database is wrapped and also when the query
     * throws IllegalArgumentException or IllegalStateException. In the second case every argument
     * is logged so the failing call can be rebuilt. A SQLiteException is not caught here and
     * reaches the caller.
     */
    public Cursor query(boolean b, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
    {
        try
        {
            if (db != null)
            {
                return db.query(b, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            }
        }
        catch (IllegalArgumentException | IllegalStateException exception)
        {
            CCLogger.error(
                    this.getClass().getSimpleName(),
                    "query",
                    "Illegal argument or state - distinct = " + b +
                            ", table = " + table +
                            ", columns = " + (columns != null ? Arrays.toString(columns) : columns) +
                            ", selection = " + selection +
                            ", selectionArgs = " + (selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs) +
                            ", groupBy = " + groupBy +
                            ", having = " + having +
                            ", orderBy = " + orderBy +
                            ", limit = " + limit,
                    exception);
        }

        return null;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        // Stays 0 both when no database is wrapped and when a SQLiteException is caught and
        // logged. A result of 0 therefore does not tell a failure apart from an update that
        // matched no rows.
        int value = 0;
        if (db != null)
        {
            try
            {
                if ((Object) db instanceof android.database.sqlite.SQLiteDatabase)
                {
                    value = SQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) db, table, values, whereClause, whereArgs);
                }
                else
                {
                    value = db.update(table, values, whereClause, whereArgs);
                }
            }
            catch (SQLiteException e)
            {
                CCLogger.error(SQLCipherDatabase.class.getSimpleName(), "update", "Error updating database table " + table + ".  Error: ", e);
            }
        }

        return value;
    }

    public long insert(String table, String nullColumnHack, ContentValues values)
    {
        long value = 0;
        if (db != null)
        {
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase)
            {
                value = SQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) db, table, nullColumnHack, values);
            }
            else
            {
                value = db.insert(table, nullColumnHack, values);
            }
        }

        return value;
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm)
    {
        long value = 0;
        if (db != null)
        {
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase)
            {
                value = SQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db, table, nullColumnHack, values, conflictAlgorithm);
            }
            else
            {
                value = db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
            }
        }

        return value;
    }

    public SQLiteQueryBuilderHolder getSQLiteQueryBuilder()
    {
        // Each call makes a new builder bound to the current db reference, so builder settings are
        // never shared between calls.
        return new SQLCipherQueryBuilder(db);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
        // Stays null when no database is wrapped or when a SQLiteException or
        // IllegalStateException is caught and logged; any other exception propagates.
        Cursor cursor = null;
        if (db != null)
        {
            try
            {
                cursor = db.rawQuery(sql, selectionArgs);
            }
            catch (SQLiteException | IllegalStateException exception)
            {
                CCLogger.error(this.getClass().getSimpleName(), "rawQuery", "rawQuery failed", exception);
            }
        }
        return cursor;
    }
}

package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.CursorIndexOutOfBoundsException;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;

/**
 *  NOTE: This class is to be considered deprecated. By all means, avoid using it!
 *
 *       NewRelic performance monitoring is applied manually here through the
 *       SQLiteInstrumentation calls.
 */
@Deprecated
@Instrumented
public class DatabaseQueryHelper {

	public static final String TAG = "DatabaseQueryHelper";

	/**
	 * Runs the query against the event database.
	 */
	public @NonNull List<ContentValues> resultsForQuery(String sql) {
		return resultsForQuery(sql, DBContextType.EVENT);
	}

	/**
	 * Runs the query against the database for the given context type.
	 */
	public @NonNull List<ContentValues> resultsForQuery(String sql, DBContextType contextType) {
		return resultsForQuery(sql, null, contextType);
	}

	/**
	 * Builds a query to the SQLite instance for the given context type and extracts the results into {@link ContentValues} objects.
	 * @param contextType  the type of database context
	 * @return A list of {@link ContentValues} objects with each result row loaded into one as a column key=value pair.
	 */
	@NonNull
	public List<ContentValues> resultsForQuery(String sql, String[] selectionArgs, DBContextType contextType) {
		return resultsForQuery(sql, selectionArgs, contextType, -1);

	}

	/**
	 * Builds a query to the SQLite instance for the given context type and extracts the results into {@link ContentValues} objects.
	 * @param contextType  the type of database context
	 * @param limitTo the number of results to load into the list. -1 for unlimited.
	 * @return A list of {@link ContentValues} objects with each result row loaded into one as a column key=value pair.
	 */
	@NonNull
	public List<ContentValues> resultsForQuery(String sql, String[] selectionArgs,
			DBContextType contextType, int limitTo) {
		List<ContentValues> results = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = cursorForRawQuery(sql, selectionArgs, contextType);
			if (cursor != null) {
				// The limit is checked before moveToNext, so the cursor is not advanced once the
				// limit is reached. A limit of 0 returns an empty list, and any negative value
				// means unlimited. Rows that load no columns are skipped and do not count toward
				// the limit.
				while ((limitTo < 0 || results.size() < limitTo) && cursor.moveToNext()) {
					ContentValues contentValues = new ContentValues();
					cursorRowToContentValues(cursor, contentValues);
					if (contentValues.size() > 0) {
						results.add(contentValues);
					}
				}
			}

		} catch (DatabaseException e) {
			CCLogger.error(TAG, "resultsForQuery: ", e.getLocalizedMessage(), e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return results;
	}

    /**
     * Gets a Cursor for provided query params from an open database.

     * @param selectionArgs you may include ?s in the selection,
	 *                      which will be replaced by the values from selectionArgs. The
	 *                      values will be bound as Strings.
     * @param limit Limits the number of rows returned by the query,
     * @return the cursor, or null if no database is available for the context type
     */
    @Nullable
    public Cursor cursorForQuery(String table, String[] columns, String selection, String[] selectionArgs,
								 String groupBy, String orderBy, String limit, DBContextType contextType) throws DatabaseException {
		Cursor cursor = null;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(contextType);

    	if (dbHolder != null) {
			try {
				// The cast to Object lets this check compile whatever the static relation between
				// SQLiteDatabaseHolder and SQLiteDatabase. Only the SQLiteDatabase branch is timed
				// through SQLiteInstrumentation. The holder branch runs untimed.
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) dbHolder, table, columns, selection, selectionArgs, groupBy, null, orderBy, limit);

				} else {
					cursor = dbHolder.query(table, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
				}

			} catch (SQLException | SQLiteException e) {
				// DatabaseException is thrown here and in cursorForRawQuery, which declares no
				// throws clause, so it is unchecked. Callers are not forced to catch it.
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
        return cursor;
    }

	/**
	 * Query the cursor with the given query based on the given contextType.
	 * @param contextType the DBContextType
	 * @throws DatabaseException
	 */
	@Nullable
	public Cursor cursorForRawQuery(String query, String[] selectionArgs, DBContextType contextType) {
		// The caller owns the returned cursor and must close it. Null means no database is
		// available for the context type.
		Cursor cursor = null;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(contextType);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) dbHolder, query, selectionArgs);

				} else {
					cursor = dbHolder.rawQuery(query, selectionArgs);
				}

			} catch (SQLException | SQLiteException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return cursor;
	}

	/**
	 * Query the cursor with given query for the event database.
	 * @throws DatabaseException
	 */
	@Nullable
	public Cursor cursorForRawQuery(String query) {
		return cursorForRawQuery(query, null, DBContextType.EVENT);
	}

	/**
	 * Query the cursor with the given query based on the given contextType.
	 * @param contextType the DBContextType
	 * @throws DatabaseException
	 */
	@Nullable
	public Cursor cursorForRawQuery(String query, DBContextType contextType) {
    	return cursorForRawQuery(query, null, contextType);
	}

	/**
	 * Query the cursor with the given query in the event database.
	 * @param selectionArgs You may bind arguments to ?s in the query,
	 * 	which will be inserted as bound Strings.
	 * @throws DatabaseException
	 */
	@Nullable
	public Cursor cursorForRawQuery(String query, String[] selectionArgs) {
		return cursorForRawQuery(query, selectionArgs, DBContextType.EVENT);
	}

	/**
	 * Run a raw query in the event database.
	 */
	public QueryJSONArray jsonResultsForQuery(String sql) {
		return jsonResultsForQuery(sql, DBContextType.EVENT);
	}

	/**
	 * Run a raw query in the database pointed to by contextType.
	 */
	public QueryJSONArray jsonResultsForQuery(String sql, DBContextType contextType) {
		return new QueryJSONArray(sql, contextType);
	}

	/**
	 * Runs the given transaction against the writable database for the given contextType.
	 */
	public boolean executeInTransaction(DBContextType contextType, @NonNull DBTransaction runnable) {
		// The holder is handed over as returned, including null. The other methods here treat null
		// as meaning no database is available.
		return runnable.run(StorageManager.getInstance().getWritableDatabaseForDBContext(contextType));
	}

	public Cursor query(DBContextType contextType, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws DatabaseException {
		Cursor cursor = null;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(contextType);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) dbHolder, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

				} else {
					cursor = dbHolder.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
				}

			} catch (SQLException | android.database.SQLException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return cursor;
	}

	public Cursor query(DBContext dbContext, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws DatabaseException {
		Cursor cursor = null;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(dbContext);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) dbHolder, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

				} else {
					cursor = dbHolder.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
				}

			} catch (SQLException | android.database.SQLException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return cursor;
	}

	public Cursor query(DBContextType contextType, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) throws DatabaseException {
		return query(contextType, false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public long insertWithOnConflict(DBContextType contextType, String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) throws DatabaseException {
		long id = -1;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(contextType);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					id = SQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase) (Object) dbHolder, table, nullColumnHack, values, conflictAlgorithm);

				} else {
					id = dbHolder.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
				}

			} catch (SQLException | SQLiteException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return id;
	}

	public long insertOrThrow(DBContextType contextType, String table, String nullColumnHack, ContentValues values) throws DatabaseException {
		// -1 is returned both when no database is available for the context type and when the
		// insert fails.
		long id = -1;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(contextType);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) dbHolder, table, nullColumnHack, values);

				} else {
					id = dbHolder.insertOrThrow(table, nullColumnHack, values);
				}

			} catch (SQLException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return id;
	}

	private String buildWhereClause(final @NonNull String whereIdentifier, int numWhereValues) {
		String output = "";

		if (numWhereValues == 0) {
			return output;
		}

		StringBuilder builder = new StringBuilder(whereIdentifier);
		builder.append(" IN (");
		int index = numWhereValues;
		while (index > 0) {
			builder.append("?,");
			index--;
		}
		// The loop leaves a trailing comma, which is dropped before closing. For example, 3 values
		// give "id IN (?,?,?)".
		output = builder.toString().substring(0, builder.toString().length() - 1) + ")";
		return output;
	}

	public void delete(@NonNull DBContextType deleteFrom, @NonNull String table, final @NonNull String whereIdentifier, @NonNull List<String> whereValues) throws DatabaseException {
		// An empty list would give an empty selection, and a delete with no WHERE clause removes
		// every row in the table, so an empty filter deletes nothing.
		if (whereValues.isEmpty()) {
			CCLogger.warn(TAG, "delete: ", "called to delete without where filter. ignoring.");
			return;
		}

		String selection = buildWhereClause(whereIdentifier, whereValues.size());
		String[] selectionArgs = whereValues.toArray( new String[whereValues.size()]);
		delete(deleteFrom, table, selection, selectionArgs);
	}

	public int deleteAll(DBContextType deleteFrom, String table) {
		// The cast picks the String[] overload over the List<String> one, since a bare null would
		// match both. A null whereClause deletes every row.
		return delete(deleteFrom, table, null, (String[])null);
	}

	public int delete(DBContextType deleteFrom, String table, String whereClause, String[] whereArgs) throws DatabaseException {
		// 0 rows is returned when no database is available, the same as a delete that matched
		// nothing.
		int rowsAffected = 0;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(deleteFrom);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					rowsAffected = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) dbHolder, table, whereClause, whereArgs);

				} else {
					rowsAffected = dbHolder.delete(table, whereClause, whereArgs);
				}


			} catch (SQLException | SQLiteException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return rowsAffected;
	}

	public int update(DBContextType contextType, String table, ContentValues values, String where, String[] whereArgs) throws DatabaseException {
		int rowsAffected = 0;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(contextType);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					rowsAffected = SQLiteInstrumentation.update((SQLiteDatabase) (Object) dbHolder, table, values, where, whereArgs);

				} else {
					rowsAffected = dbHolder.update(table, values, where, whereArgs);
				}

			} catch (SQLException | SQLiteException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return rowsAffected;
	}

	public int update(DBContext dbContext, String table, ContentValues values, String where, String[] whereArgs) throws DatabaseException {
		int rowsAffected = 0;
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(dbContext);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					rowsAffected = SQLiteInstrumentation.update((SQLiteDatabase) (Object) dbHolder, table, values, where, whereArgs);

				} else {
					rowsAffected = dbHolder.update(table, values, where, whereArgs);
				}

			} catch (SQLException | SQLiteException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
		return rowsAffected;
	}

	public void execSQL(String sql) {
		execSQL(DBContextType.EVENT, sql);
	}

	/**
	 * When no database is available, the statement is silently not run.
	 */
	public void execSQL(DBContextType contextType, String sql) throws SQLException {
		SQLiteDatabaseHolder dbHolder = StorageManager.getInstance().getWritableDatabaseForDBContext(contextType);
		if (dbHolder != null) {
			try {
				if ((Object) dbHolder instanceof SQLiteDatabase) {
					SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbHolder, sql);

				} else {
					dbHolder.execSQL(sql);
				}

			} catch (SQLException e) {
				throw new DatabaseException(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * A helper method to extract a row from a cursor and load it into a ContentValues object, using the appropriate
	 * android or cipher library wrapper. The cursor position is not advanced by this call (use cursor.moveToFirst(), cursor.moveToNext(), etc.
	 * to initialize the base row.
	 * @throws DatabaseException
	 */
	public static void cursorRowToContentValues(@Nullable Cursor cursor, ContentValues contentValues) throws DatabaseException {
		// A closed or empty cursor leaves contentValues untouched. resultsForQuery then drops the
		// empty row.
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
			CCLogger.error(TAG, "cursorRowToContentValues: cursor null or invalid. cursor=" + cursor);
			return;
		}
		try {
			// sqlcipher cursors need sqlcipher's DatabaseUtils. Every other cursor goes through
			// the android one.
			if (cursor instanceof net.sqlcipher.Cursor) {
				DatabaseUtils.cursorRowToContentValues((net.sqlcipher.Cursor) cursor, contentValues);

			} else {
				android.database.DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
			}

		} catch (SQLException e) {
			throw new DatabaseException(e.getLocalizedMessage(), e);

		} catch (CursorIndexOutOfBoundsException | IllegalStateException e) {
			CCLogger.warn(TAG, "cursorRowToContentValues: attempting to load list while cursor is invalid. e=", e.getLocalizedMessage());
			throw new DatabaseException(String.format("%s", e.getLocalizedMessage()), e);
		}
	}

	public void createFeedItemTable(String tableName) {
		// The existing table is dropped first, so any rows in it are discarded when it is
		// recreated.
		String dropSql = "DROP TABLE IF EXISTS " + tableName;
		execSQL(DBContextType.EVENT, dropSql);

		String sql = "CREATE TABLE " + tableName + " (" + "pk INTEGER PRIMARY KEY" +
			" AUTOINCREMENT, `oid` varchar(255) NOT NULL, " +
			"`verb` varchar(20) NOT NULL, " +
			"`published` datetime, " +
			"`actor` text, " +
			"`object` text, " +
			"`target` text, " +
			"`created_at` datetime, " +
			"`updated_at` datetime, " +
			"`updated_by` varchar(255), " +
			"`last_sync` datetime)";
		execSQL(DBContextType.EVENT, sql);
	}

	public void alterContactsTable() {
		// The 'f' default reads back as false through convertStringToBoolean.
		alterTable("contacts", "is_linkedin_connection", "boolean DEFAULT ('f')");
	}

	public void alterAttendeesTable() {
		alterTable("attendees", "ident", "varchar(255)");
	}

	private void alterTable(String tableName, String tableColumn, String tableColumnType) {

		String sql = "PRAGMA table_info(`" + tableName + "`)";
		boolean containsColumn = false;
		Cursor cursor = null;
		try {
			cursor = cursorForRawQuery(sql);

			if (cursor != null && cursor.moveToFirst()) {

				do {
					String columnName = cursor.getString(1);
					if (tableColumn.equals(columnName)) {
						containsColumn = true;
						break;
					}
				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (!containsColumn) {
			CCLogger.warn(TAG, "alterTable",
				"Adding missing column '" + tableColumn + "' - the event may be out of date and " +
					"likely needs to be rebuilt.");

			String addColumnSql = "ALTER TABLE " + tableName + " ADD COLUMN `" + tableColumn + "` " + tableColumnType;
			if ((Object) this instanceof SQLiteDatabase) {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) this, addColumnSql);

			} else {
				execSQL(addColumnSql);
			}
		}

	}

	public boolean isTableExists(String tableName, DBContextType type) {
		boolean tableExists = false;
		final String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
		// Query errors are swallowed by resultsForQuery, so a failed lookup reports the table as
		// missing.
		List<ContentValues> results = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query, new String[]{String.valueOf(tableName)}, type);
		if (results != null && results.size() > 0) {
			tableExists = true;
		}
		return tableExists;
	}

	/**
	 * Create a bound string for an "LIKE" operator.
	 */
	public static String getBoundedLikeValue(final String likeCriteria) {
		// A null likeCriteria throws at the first replace call.
		return "%" + escapeForLike(likeCriteria) + "%";
	}

	/**
	 * Escape the % and _ characters which allow special matching for "LIKE" operator.
	 */
	private static String escapeForLike(String likeCriteria) {
		// '|' must be doubled first. Otherwise the '|' escapes added for '%' and '_' would be
		// doubled too. For example, "50%_a|b" becomes "50|%|_a||b". This only works with the
		// ESCAPE '|' clause from the like statements below.
		String escapedLikeCriteria = likeCriteria.replace("|", "||");
		escapedLikeCriteria = escapedLikeCriteria.replace("%", "|%");
		escapedLikeCriteria = escapedLikeCriteria.replace("_", "|_");
		return escapedLikeCriteria;
	}

	/**
	 * Attempt to parse a string into a boolean value.
	 */
	public static boolean convertStringToBoolean(@Nullable String value) {
		boolean returnBool = false;
		// Null and empty strings are false. A single character is true only for "1", "t" or "T",
		// so 'f' reads false. Longer strings are true only for "true" in any case. For example,
		// "TRUE" is true and "10" is false.
		if (TextUtils.isEmpty(value)) {
			return false;

		} else if (value.length() == 1) {
			if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("t")) {
				returnBool = true;
			}
			return returnBool;

		} else {
			if (Boolean.parseBoolean(value)) {
				returnBool = true;
			}
		}
		return returnBool;
	}

	/**
	 * Gets the like statement used in filters.
	 * Ex:
	 * "SELECT * FROM Convention WHERE name LIKE ? ESCAPE '|'"
	 */
	public static String getBoundedLikeStatement() {
		return String.format(" LIKE ? ESCAPE '|'");
	}

	/**
	 * Gets the like statement used in filters with a parameter.
	 * Ex:
	 * "SELECT * FROM Convention WHERE name LIKE ?1 ESCAPE '|'"
	 */
	public static String getSingleBoundedLikeStatement() {
		// SQLite binds every ?1 to the first argument, so the same value can be matched in several
		// places with one binding.
		return String.format(" LIKE ?1 ESCAPE '|'");
	}
}

/*
 * Exposes the game tables of the local database through content URIs. A static UriMatcher maps
 * each path under AUTHORITY to a code, getTableName turns that code into a table name, and
 * getItemWhere adds a rowid filter for single-row paths. Each query, insert, update, delete and
 * bulk insert resolves the table first, so an unknown URI throws before the database is touched.
 * Each then takes the writable handle from the shared static helper and calls
 * SQLiteInstrumentation when the handle is a platform SQLiteDatabase, or the holder's own method
 * otherwise. Writes that change rows notify observers of the request URI.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

@Instrumented
public class GameContentProvider extends ContentProvider {
	private static final String TAG = "GameContentProvider";

	/**
	 * Whole-table codes run from 100 to 106, and each single-row code is its table code plus 100,
	 * so ACHIEVEMENTS 100 pairs with ACHIEVEMENTS_ITEM 200.
	 */
	private static final int ACHIEVEMENTS = 100;
	private static final int CATEGORIES = 101;
	private static final int GAME_INFO = 102;
	private static final int RULE_ACTIONS = 103;
	private static final int PLAYER_PROGRESS = 104;
	private static final int PLAYER = 105;
    private static final int PLAYER_ACTIONS = 106;

	private static final int ACHIEVEMENTS_ITEM = 200;
	private static final int CATEGORIES_ITEM = 201;
	private static final int GAME_INFO_ITEM = 202;
	private static final int RULE_ACTIONS_ITEM = 203;
	private static final int PLAYER_PROGRESS_ITEM = 204;
	private static final int PLAYER_ITEM = 205;
    private static final int PLAYER_ACTIONS_ITEM = 206;

	/**
	 * Update codes exist only for player_progress and player. getTableName maps them to the same
	 * tables as their plain codes, getType gives them a type string, and getItemWhere leaves their
	 * where clause unchanged.
	 */
	private static final int PLAYER_PROGRESS_UPDATE = 304;
	private static final int PLAYER_UPDATE = 305;

	/**
	 * Static, so every instance of this provider shares the helper from the latest onCreate. Every
	 * operation dereferences it and so relies on onCreate having run first.
	 */
	private static GameDatabaseHelper database;

	/**
	 * Every matcher entry and both URI builders use this authority, so a URI under any other
	 * authority matches nothing and is rejected by getTableName.
	 */
	public static final String AUTHORITY = "com.pelnenix.appsrByx6uIp6.game.provider";

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, getBasePath("achievements"), ACHIEVEMENTS);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("achievements"), ACHIEVEMENTS_ITEM);

		uriMatcher.addURI(AUTHORITY, getBasePath("categories"), CATEGORIES);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("categories"), CATEGORIES_ITEM);

		uriMatcher.addURI(AUTHORITY, getBasePath("game_info"), GAME_INFO);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("game_info"), GAME_INFO_ITEM);

		uriMatcher.addURI(AUTHORITY, getBasePath("rule_actions"), RULE_ACTIONS);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("rule_actions"), RULE_ACTIONS_ITEM);

		uriMatcher.addURI(AUTHORITY, getBasePath("player_progress"), PLAYER_PROGRESS);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player_progress"), PLAYER_PROGRESS_ITEM);
		uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player_progress"), PLAYER_PROGRESS_UPDATE);

		uriMatcher.addURI(AUTHORITY, getBasePath("player"), PLAYER);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player"), PLAYER_ITEM);
		uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player"), PLAYER_UPDATE);

        uriMatcher.addURI(AUTHORITY, getBasePath("player_actions"), PLAYER_ACTIONS);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player_actions"), PLAYER_ACTIONS_ITEM);
	}

	/**
	 * @return the path matching a whole table
	 */
	private static String getBasePath(String path) {
		return "game/" + path + "/";
	}

	/**
	 * @return the path matching a single row of a table by id
	 */
	private static String getItemBasePath(String path) {
		return getBasePath(path) + "#";
	}

	/**
	 * @return the update path of a table
	 */
	private static String getUpdateBasePath(String path) {
		// For player this gives game/update/player/, a prefix separate from game/player/, so
		// update URIs never match a table or row code.
		return "game/update/" + path + "/";
	}

	public static Uri getUri(String path) {
		return Uri.parse("content://" + AUTHORITY + "/" + getBasePath(path));
	}

	/**
	 * Writes through this URI reach the same table as the plain path, but their notifications go
	 * to this URI instead.
	 */
	public static Uri getUpdateUri(String path) {
		return Uri.parse("content://" + AUTHORITY + "/" + getUpdateBasePath(path));
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened and checked for encryption on the
		// first getWritableDatabase call made by an operation.
		database = new GameDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableName(uri);
        selection = getItemWhere(uri, selection);
        // Queries also go through the writable handle, so the first query runs the helper's
        // encryption step as well.
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        Cursor cursor;
        // The cast through Object lets instanceof compile between unrelated types. A platform
        // SQLiteDatabase is routed through SQLiteInstrumentation, and any other holder is queried
        // directly.
        if (!((Object) db instanceof SQLiteDatabase)) {
            cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) db, table, projection, selection, selectionArgs, null, null, sortOrder);
        }

        if(cursor != null) {
            ContentResolver contentResolver = getContentResolver();
            if(contentResolver != null) {
                // Registering the request URI lets the cursor learn of later writes that call
                // notifyChange on that URI.
                cursor.setNotificationUri(contentResolver, uri);
            }
        }
		return cursor;
	}

    @Override
    @Nullable
    public String getType (@NonNull Uri uri){
        String type;
        // Only the two update paths have a type string; all table and row URIs get null.
        switch(uriMatcher.match(uri)) {
            case PLAYER_PROGRESS_UPDATE:
                type = "playerProgressUpdateType";
                break;
            case PLAYER_UPDATE:
                type = "playerUpdateType";
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues initialValues) {
		// Row paths resolve here too, but getItemWhere is not applied, so the id segment of such a
		// URI plays no part in an insert.
		String table = getTableName(uri);
		SQLiteDatabaseHolder db = database.getWritableDatabase();

		long result;
        if (!((Object) db instanceof SQLiteDatabase)) {
            result = db.insert(table, null, initialValues);
        } else {
            result = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, table, null, initialValues);
        }
        // Uri.EMPTY rather than null is returned when the insert reports a negative id, and no
        // notification is sent.
        Uri returnUri = Uri.EMPTY;
		if (result >= 0) {
			// The result is built from the table URI, so inserting through game/player/5 still
			// returns the table URI with the new row id appended, not the request URI.
			returnUri = ContentUris.withAppendedId(getUri(table), result);
			notifyChange(uri);
		}
		return returnUri;
	}

	@Override
	public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
		int result = 0;
		String table = getTableName(uri);
		where = getItemWhere(uri, where);
		SQLiteDatabaseHolder db = database.getWritableDatabase();
		// Any exception from the delete, such as an SQL error in the where clause, is logged; the
		// method then returns 0 and sends no notification.
		try {
			if (!((Object) db instanceof SQLiteDatabase)) {
				result = db.delete(table, where, whereArgs);
			} else {
				result = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, table, where,  whereArgs);
			}
		} catch (Exception e) {
			CCLogger.error(TAG, e.getMessage());
		}
		if (result > 0) {
			notifyChange(uri);
		}
		return result;
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues initialValues, String where, String[] whereArgs) {
		int result = 0;

		String table = getTableName(uri);
		where = getItemWhere(uri, where);

		SQLiteDatabaseHolder db = database.getWritableDatabase();
        // Unlike delete, exceptions from update reach the caller; observers are notified only when
        // at least one row changed.
        if (!((Object) db instanceof SQLiteDatabase)) {
            result = db.update(table, initialValues, where, whereArgs);
        } else {
            result = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, table, initialValues, where, whereArgs);
        }
        if(result > 0) {
			notifyChange(uri);
		}

		return result;
	}

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int result = 0;
        String table = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // All rows go into one transaction, and endTransaction in finally commits only if
        // setTransactionSuccessful was reached. An exception from insertOrThrow therefore rolls
        // back every row inserted before it.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                long id = -1;
                if (!((Object) db instanceof SQLiteDatabase)) {
                    id = db.insertOrThrow(table, null, value);
                } else {
                    id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, table, null, value);
                }
                // A negative id stops the loop, and the rows counted so far are still committed:
                // with three values where the second gives -1, the result is 1.
                if (id < 0) {
                    break;
                }
                result++;
            }
            if (result >= 0) {
                db.setTransactionSuccessful();
                notifyChange(uri);
            }
            return result;
        } finally {
            db.endTransaction();
        }
    }

	/**
	 * This method is what checks the Uri to ensure that it is valid
	 *  and correct for the Game Table
	 *  <br/>See uriMatcher for items that currently match <br/>
	 * @return the table name the Uri refers to
	 */
	private String getTableName(Uri uri) {
		String table;
		switch(uriMatcher.match(uri)) {
			case ACHIEVEMENTS:
			case ACHIEVEMENTS_ITEM:
				table = "achievements";
				break;
			case CATEGORIES:
			case CATEGORIES_ITEM:
				table = "categories";
				break;
			case GAME_INFO:
			case GAME_INFO_ITEM:
				table = "game_info";
				break;
			case RULE_ACTIONS:
			case RULE_ACTIONS_ITEM:
				table = "rule_actions";
				break;
			case PLAYER_PROGRESS:
			case PLAYER_PROGRESS_ITEM:
			case PLAYER_PROGRESS_UPDATE:
				table = "player_progress";
				break;
			case PLAYER:
			case PLAYER_ITEM:
			case PLAYER_UPDATE:
				table = "player";
				break;
            case PLAYER_ACTIONS:
            case PLAYER_ACTIONS_ITEM:
                table = "player_actions";
                break;
			// Reached by any URI not registered in the static block. Every operation except
			// getType calls this first.
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return table;
	}

	/**
	 * @return the where clause limited to the row id when the Uri refers to a single row
	 */
	private String getItemWhere(Uri uri, String where) {
		switch(uriMatcher.match(uri)) {
			case ACHIEVEMENTS_ITEM:
			case CATEGORIES_ITEM:
			case GAME_INFO_ITEM:
			case RULE_ACTIONS_ITEM:
			case PLAYER_PROGRESS_ITEM:
			case PLAYER_ITEM:
			case PLAYER_ACTIONS_ITEM:
				// parseId reads the last path segment, so game/player/7 with where "score > 0"
				// becomes rowid = 7 AND (score > 0). The parentheses keep an OR in the caller's
				// clause from widening the match. The id is inlined rather than bound, so the
				// placeholders in whereArgs stay aligned with the caller's clause.
				String idWhere = "rowid = " + ContentUris.parseId(uri);
				return (where == null || where.isEmpty()) ? idWhere : idWhere + " AND (" + where + ")";
			default:
				return where;
		}
	}

	@Nullable
	private ContentResolver getContentResolver() {
		// getContext can be null, and callers then get null and skip notifying rather than
		// failing.
		if(getContext() == null) {
			return null;
		}
		return getContext().getContentResolver();
	}

	private void notifyChange(@NonNull Uri uri) {
		ContentResolver contentResolver = getContentResolver();
		if(contentResolver != null) {
            try {
			    // Swallowing this exception lets a write that already succeeded still return its
			    // result.
			    contentResolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException e) {
                // ignore
            }
		}
	}
}

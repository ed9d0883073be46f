/*
 * Opens, creates and upgrades the game database behind the content provider, using SQLCipher.
 * getWritableDatabase runs DbUtility's encryption step on the file until it succeeds once per
 * helper, then opens it with the app-level password and wraps the handle in an SQLCipherDatabase
 * holder. Table creation and upgrades are skipped while the game feature is off. onOpen later
 * creates the tables when the feature is on and game_version is missing, and game_version is
 * created last. Each statement runs through SQLiteInstrumentation when the handle is a platform
 * SQLiteDatabase, and directly otherwise.
 */
package com.pelnenix.bearing.game.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.util.db.CipherHelper;
import com.pelnenix.bearing.client.util.db.database.SQLCipherDatabase;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DbUtility;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

@Instrumented
public class GameDatabaseHelper extends SQLiteOpenHelper {
	public static final String TAG = "GameDatabaseHelper";
	/**
	 * Per instance, and set once the file is found or made encrypted; because the provider keeps
	 * one static helper, the check normally runs only until its first success.
	 */
	private boolean isEncrypted = false;

	/**
	 * Used by onCreate to record the schema version and by onOpen to detect whether the game
	 * tables still need creating.
	 */
	GameVersion gameVersion;

	public GameDatabaseHelper(Context context) {
		// 13 is the schema version the open helper compares with the stored one. Raising it
		// triggers onUpgrade, which drops and recreates every game table and discards their rows.
		super(context, "game.db", null, 13);
		// CipherHelper.loadLibs runs here in the constructor, before this helper opens any
		// database.
		new CipherHelper().loadLibs(context);
		gameVersion = new GameVersion();
	}

	/**
	 * @return true if the database is a platform (instrumented) database
	 */
	private static boolean isPlatformDatabase(SQLiteDatabase db) {
		// The cast through Object lets instanceof compile across the two unrelated SQLiteDatabase
		// types; every statement below picks its call path from this result.
		return (Object) db instanceof android.database.sqlite.SQLiteDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With the feature off, no table is created, not even game_version. That missing table is
		// what lets onOpen finish the creation later.
		if (!ApplicationSettings.isFeatureEnabled("game")) {
			return;
		}

		if (!isPlatformDatabase(db)) {
			// No game table declares a primary key, so rows are addressed by SQLite's implicit
			// rowid, which the provider's row URIs filter on.
			db.execSQL("CREATE TABLE achievements " +
					"(" +
					"event_oid varchar(255) NOT NULL," +
					"uid varchar(255) NOT NULL," +
					"category_uid  varchar(255) NOT NULL," +
					"name varchar(255) NOT NULL," +
					"completion_title varchar(255) NOT NULL," +
					"completion_text text," +
					"points INTEGER," +
					"position INTEGER" +
					")");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE achievements " +
							"(" +
							"event_oid varchar(255) NOT NULL," +
							"uid varchar(255) NOT NULL," +
							"category_uid  varchar(255) NOT NULL," +
							"name varchar(255) NOT NULL," +
							"completion_title varchar(255) NOT NULL," +
							"completion_text text," +
							"points INTEGER," +
							"position INTEGER" +
							")");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("CREATE TABLE categories (" +
					"event_oid varchar(255) NOT NULL," +
					"uid varchar(255) NOT NULL," +
					"name varchar(255) NOT NULL," +
					"position INTEGER" +
					")");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE categories (" +
							"event_oid varchar(255) NOT NULL," +
							"uid varchar(255) NOT NULL," +
							"name varchar(255) NOT NULL," +
							"position INTEGER" +
							")");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("CREATE TABLE game_info (" +
					"event_oid varchar(255) NOT NULL," +
					"enabled INTEGER," +
					"ends_at datetime," +
					"end_date datetime," +
					"end_time datetime," +
					"time_zone varchar(255)" +
					")");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE game_info (" +
							"event_oid varchar(255) NOT NULL," +
							"enabled INTEGER," +
							"ends_at datetime," +
							"end_date datetime," +
							"end_time datetime," +
							"time_zone varchar(255)" +
							")");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("CREATE TABLE rule_actions(" +
					"event_oid varchar(255) NOT NULL," +
					"achievement_uid varchar(255) NOT NULL," +
					"trigger_name varchar(255) NOT NULL," +
					"times INTEGER" +
					")");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE rule_actions(" +
							"event_oid varchar(255) NOT NULL," +
							"achievement_uid varchar(255) NOT NULL," +
							"trigger_name varchar(255) NOT NULL," +
							"times INTEGER" +
							")");
		}

		if (!isPlatformDatabase(db)) {
			// score becomes 0 when an insert omits it. SQLite has no boolean type, so these
			// columns take numeric affinity, and Java booleans written through ContentValues are
			// stored as 1 or 0.
			db.execSQL("CREATE TABLE player (" +
					"event_oid varchar(255) NOT NULL," +
					"uuid varchar(255)," +
					"anonymous_access_token varchar(255)," +
					"rank integer," +
					"score integer default 0," +
					"player_visible boolean," +
					"visible boolean," +
					"game_opt_out boolean," +
					"is_local boolean" +
					")");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE player (" +
							"event_oid varchar(255) NOT NULL," +
							"uuid varchar(255)," +
							"anonymous_access_token varchar(255)," +
							"rank integer," +
							"score integer default 0," +
							"player_visible boolean," +
							"visible boolean," +
							"game_opt_out boolean," +
							"is_local boolean" +
							")");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("CREATE TABLE player_progress (" +
					"event_oid varchar(255) NOT NULL," +
					"player_uuid varchar(255) NOT NULL," +
					"achievement_uid varchar(255) NOT NULL," +
					"trigger_name varchar(255) NOT NULL," +
					"total INTEGER," +
					"completed INTEGER" +
					")");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE player_progress (" +
							"event_oid varchar(255) NOT NULL," +
							"player_uuid varchar(255) NOT NULL," +
							"achievement_uid varchar(255) NOT NULL," +
							"trigger_name varchar(255) NOT NULL," +
							"total INTEGER," +
							"completed INTEGER" +
							")");
		}

        if (!isPlatformDatabase(db)) {
            db.execSQL("CREATE TABLE player_actions (" +
                    "event_oid varchar(255) NOT NULL," +
                    "player_uuid varchar(255) NOT NULL," +
                    "uuid varchar(255) NOT NULL," +
                    "trigger_name varchar(255) NOT NULL," +
                    "triggered_at varchar(255) NOT NULL" +
                    ")");
        } else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE player_actions (" +
                            "event_oid varchar(255) NOT NULL," +
                            "player_uuid varchar(255) NOT NULL," +
                            "uuid varchar(255) NOT NULL," +
                            "trigger_name varchar(255) NOT NULL," +
                            "triggered_at varchar(255) NOT NULL" +
							")");
		}

		// Created last and with IF NOT EXISTS. onOpen checks only for this table, so its presence
		// stands for the whole set above.
		if (!isPlatformDatabase(db)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS game_version" +
					" (" +
					"game_db_version real" +
					")");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"CREATE TABLE IF NOT EXISTS game_version" +
							" (" +
							"game_db_version real" +
							")");
		}

		// insertVersion writes a row only if game_version now exists. Each call to onCreate,
		// including those from onUpgrade and onOpen, adds one row.
		gameVersion.insertVersion(db);
	}

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With the feature off, the upgrade is skipped and the existing tables stay as they are.
		if (!ApplicationSettings.isFeatureEnabled("game")) {
			return;
		}
		// Every game table is dropped and rebuilt through onCreate, so all stored game rows are
		// lost whatever oldVersion is.
		if (!isPlatformDatabase(db)) {
			db.execSQL("DROP TABLE IF EXISTS achievements");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS achievements");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("DROP TABLE IF EXISTS categories");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS categories");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("DROP TABLE IF EXISTS game_info");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS game_info");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("DROP TABLE IF EXISTS rule_actions");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS rule_actions");
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("DROP TABLE IF EXISTS player");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS player");
		}

		// The extra user_progress table is dropped only when upgrading from version 1.
		if(oldVersion == 1) {
			if (!isPlatformDatabase(db)) {
				db.execSQL("DROP TABLE IF EXISTS user_progress");
			} else {
				SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
						"DROP TABLE IF EXISTS user_progress");
			}
		}

		if (!isPlatformDatabase(db)) {
			db.execSQL("DROP TABLE IF EXISTS player_progress");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS player_progress");
		}

        if (!isPlatformDatabase(db)) {
            db.execSQL("DROP TABLE IF EXISTS player_actions");
        } else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS player_actions");
		}

		// game_version is dropped too, so the onCreate below starts it again with a single version
		// row.
		if (!isPlatformDatabase(db)) {
			db.execSQL("DROP TABLE IF EXISTS game_version");
		} else {
			SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db,
					"DROP TABLE IF EXISTS game_version");
		}

		// Rebuilds from scratch, and is still subject to the feature check at the top of onCreate.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// The creation check needs a writable handle, because onCreate issues CREATE TABLE
		// statements; that is why isReadOnly is tested.
		super.onOpen(db);
		// tables skipped at creation while the feature was disabled are created once it is enabled
		if (ApplicationSettings.isFeatureEnabled("game") && !db.isReadOnly() && !gameVersion.hasTable(db)) {
			onCreate(db);
		}
	}

	/**
	 * Returns a new SQLCipherDatabase wrapper on every call, around the handle from the overload
	 * of getWritableDatabase that takes a password.
	 */
	public SQLiteDatabaseHolder getWritableDatabase() {
		// Once isEncrypted is true, DbUtility is skipped and the file is opened straight away with
		// the app-level password.
		if (!isEncrypted) {
			if (!DbUtility.isDatabaseEncrypted("game.db")) {
				try {
					DbUtility.encryptDatabase("game.db");
				} catch (DatabaseException e) {
					// fall back to the unencrypted database
					CCLogger.error(TAG, "getWritableDatabase: ",
							"encrypt database failed.", e);
					// isEncrypted stays false on this path, so the next call tries encryptDatabase
					// again.
					SQLiteDatabase writeableDB = getWritableDatabase("");
					return new SQLCipherDatabase(writeableDB);
				}
			}
			isEncrypted = true;
		}
		SQLiteDatabase writeableDB = getWritableDatabase(
				DbUtility.getAppLevelDatabasePassword());
		return new SQLCipherDatabase(writeableDB);
	}

	@Instrumented
	class GameVersion {
		/**
		 * Returns quietly when game_version is absent, which happens when onCreate was skipped. A
		 * SQLiteException from the insert is swallowed, so a failed version write does not abort
		 * onCreate after the tables are built.
		 */
		void insertVersion(SQLiteDatabase db) {
			try {
				if(!hasTable(db)) {
					return;
				}
				ContentValues versionStruct = getVersion();
				if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
					db.insert(GameVersion.TABLE_NAME, null, versionStruct);
				} else {
					SQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) db,
							GameVersion.TABLE_NAME, null, versionStruct);
				}
			} catch (SQLiteException e) {
				//ignore
			}
		}

		ContentValues getVersion(){
			ContentValues values = new ContentValues(1);
			// Stores the fixed value 1.0 in the real column; it does not follow the helper's
			// schema version 13.
			values.put("game_db_version", 1.0f);
			return values;
		}

		private boolean hasTable(SQLiteDatabase db) {
			boolean result = false;
			Cursor cursor = null;
			try {
				// Looks the name up in sqlite_master with it bound as a parameter, so one matching
				// row means the table exists. Errors are swallowed and reported as false.
				cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name = ?", new String[] {TABLE_NAME});
				if(cursor != null && cursor.getCount() > 0) {
					result = true;
				}
			} catch (SQLiteException e ) {
				//ignore
			} finally {
				// Closed in finally, so the cursor is released after both success and a swallowed
				// error.
				if(cursor != null) {
					cursor.close();
				}
			}
			return result;
		}

		/** Table name of the schema version table */
		private static final String TABLE_NAME = "game_version";
	}

}

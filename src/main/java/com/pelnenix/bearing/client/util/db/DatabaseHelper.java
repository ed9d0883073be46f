/*
 * Opens SQLCipher-encrypted SQLite databases, either the single app database or a per-event
 * database, and creates the file first when it is missing. Construction loads the cipher libraries
 * and, for a named database, runs ensureDatabaseExists. That method copies the bundled app file or
 * unzips the event archive, then opens the file and checks that sqlite_master is not empty.
 * getWritableDatabase caches one open holder and picks a key by trying the subclass-stored
 * password, then the legacy key, then no key. openWritableDatabase refuses nested opens through
 * the isLoading flag and runs onUpgrade in a transaction when the stored version differs.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.database.SQLCipherDatabase;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseCorruptException;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

@Deprecated
@Instrumented
public abstract class DatabaseHelper {

    /**
     * Evaluated when the class loads, so ApplicationDelegate.getContext() must already return a
     * context by then; every APP-context path in this class resolves to this file.
     */
    public static final String      APP_DB_FULL_PATH = String.format("%s/%s", getAbsoluteDatabaseStoragePath(), "tumbleweed.sqlite3");


    // guards against recursive opening of the database
    private boolean                         isLoading             = false;
    /**
     * Set only when both creation and the schema check succeed; once true, ensureDatabaseExists
     * does nothing more, while false lets a later call retry.
     */
    private       boolean                   databaseExists        = false;
    private       String                    name;
    private final SQLiteDatabase.CursorFactory  cursorFactory;
    private final int                       newVersion;
    /**
     * Cached holder returned by getWritableDatabase; it is replaced on each successful open, with
     * the previous underlying database closed first, and nulled by close().
     */
    private       SQLiteDatabaseHolder      writableDatabase;
    /**
     * Holds the IOException from the last failed copyDatabase; nothing in this class clears it.
     */
    Exception exception;

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Create a helper object to create, open, and/or manage a database. If a name is given, the database is created and validated right away.
     *
     * @param context to use to open or create the database
     * @param name    of the database, or null for an in-memory database
     * @param factory to use for creating cursor objects, or null for the default
     * @param version number of the database (starting at 1); if the database version differs, onUpgrade will be used to migrate the schema
     */
    public DatabaseHelper(Context context, @Nullable String name,
                          SQLiteDatabase.CursorFactory factory, int version)
            throws IllegalStateException {

        // Rejects zero or negative versions before any field is set or any library is loaded.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        this.name = name;
        this.cursorFactory = factory;
        this.newVersion = version;
        // init runs inside the constructor, so a subclass override and the abstract getters
        // reached through ensureDatabaseExists execute before the subclass's own fields are
        // initialised.
        init(context);

    }

    /**
     * Create a helper object to create, open, and/or manage a database. If a name is given, the database is created and validated right away.
     *
     * @param context to use to open or create the database
     * @param name    of the database, or null for an in-memory database
     */
    public DatabaseHelper(Context context, String name) {

        // Delegates with the default cursor factory and a fixed version number.
        this(context, name, null, 11136);

    }

    protected void init(Context context) {

        // Runs loadLibs before ensureDatabaseExists, so whatever it prepares is in place before
        // the first open.
        new CipherHelper().loadLibs(context);

        // A null or empty name skips creation, so nothing is copied or opened until a caller asks
        // for the database.
        if (!StringUtility.isNullOrEmpty(this.name)) {

            ensureDatabaseExists();

        }

    }

    public static String getAbsoluteDatabaseStoragePath() {

        // getDir creates the private databases directory if it is absent, so the returned path
        // exists on disk.
        File dbDir = ApplicationDelegate.getContext().getDir("databases", Context.MODE_PRIVATE);

        return dbDir.getAbsolutePath();

    }

    @Nullable
    public static String getEventDBFullPathForOid(String eventOid) {

        if (eventOid == null) {

            return null;

        }

        // For oid "e1" this yields <storage>/e1/e1.sqlite3, one subdirectory per event.
        return String.format("%s/%s/%s.sqlite3", getAbsoluteDatabaseStoragePath(), eventOid, eventOid);

    }

    public static String getEventDBDirForOid(String eventOid) {

        if (eventOid == null) {

            return null;

        }

        return String.format("%s/%s", getAbsoluteDatabaseStoragePath(), eventOid);

    }

    public synchronized void ensureDatabaseExists() {

        if (!databaseExists) {

            // && short-circuits, so the schema check, which opens the file, runs only when the
            // file exists or was just copied.
            databaseExists = createDatabase() && validateSchemaExists();

        }

    }

    private boolean validateSchemaExists() {

        Cursor sqliteMasterCursor = null;
        SQLiteDatabaseHolder db = null;
        boolean result = false;

        try {

            db = getWritableDatabase();

            if (db != null) {

                // Goes through the instrumentation helper only when the object is the platform
                // SQLiteDatabase type; otherwise it queries the holder directly.
                if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                    sqliteMasterCursor = db.rawQuery("select * from sqlite_master", null);
                } else {
                    sqliteMasterCursor = SQLiteInstrumentation.rawQuery(((android.database.sqlite.SQLiteDatabase) (Object) db), "select * from sqlite_master", null);
                }

                // An empty sqlite_master means the file holds no tables, so the file is deleted
                // and false is returned, letting a later ensureDatabaseExists copy a fresh one;
                // the cursor is nulled so finally does not close it twice.
                if (sqliteMasterCursor != null && sqliteMasterCursor.getCount() == 0) {

                    CCLogger.error(TAG, "validateSchemaExists: ", "schema is empty!");
                    sqliteMasterCursor.close();
                    sqliteMasterCursor = null;
                    // attempt to delete the database
                    String dbPath = this.getFullDBPath();
                    if (dbPath != null) {
                        File f = new File(dbPath);
                        f.delete();
                    }

                    return false;

                }

                // A null cursor leaves result false.
                if (sqliteMasterCursor != null && sqliteMasterCursor.getCount() > 0) {

                    result = true;

                }

            } else {

                return false;

            }

        } finally {

            // Closes the cursor and the holder on every exit, including the early false returns.
            if (sqliteMasterCursor != null) {

                sqliteMasterCursor.close();

            }

            if (db != null) {

                db.close();

            }

        }

        return result;

    }

    public boolean createDatabase() {

        // Only file existence is checked here; the content is validated by validateSchemaExists.
        boolean dbExists = checkDatabase();

        if (!dbExists) {

            // copyDatabase reports success from the path it produced, so true here does not
            // confirm that the file opened.
            dbExists = copyDatabase();

            if (!dbExists) {

                CCLogger.error(TAG, "createDatabase", "writableDatabase does not exist after copy");

            }

        }

        return dbExists;

    }

    /**
     * Check to see if the database file exists
     *
     * @param eventOid the oid of the event database to check for
     * @return database file exists
     */
    public static boolean databaseFileExists(@Nullable String eventOid) {

        // A null oid yields a null path and hence false.
        String dbPath = DatabaseHelper.getEventDBFullPathForOid(eventOid);

        if (dbPath == null) {

            return false;

        }

        File f = new File(dbPath);
        return f.exists();

    }

    protected boolean checkDatabase() {

        boolean result = false;

        try {

            String dbPath = this.getFullDBPath();

            // An event helper whose getEventOid returns null has no path, so the database counts
            // as missing.
            if (TextUtils.isEmpty(dbPath)) {

                return false;

            }

            File f = new File(dbPath);
            result = f.exists();

        } catch (SQLiteException e) {

            CCLogger.error(TAG, "checkDatabase", "database doesn't exist yet", e);

        }

        return result;

    }

    @Nullable
    protected String getFullDBPath() {

        String result = null;

        // The APP context always maps to the one app file; every other context type is treated as
        // an event database keyed by getEventOid.
        if (this.getDBContextType() == DBContext.DBContextType.APP) {

            result = DatabaseHelper.APP_DB_FULL_PATH;

        } else {

            result = DatabaseHelper.getEventDBFullPathForOid(getEventOid());

        }
        return result;

    }

    public abstract String getDBName();

    public abstract DBContext.DBContextType getDBContextType();

    @Nullable
    protected String getEventOid() {

        // The default null leaves event-context helpers with no path unless a subclass overrides
        // this.
        return null;

    }

    protected synchronized boolean copyDatabase() {

        boolean result = false;

        try {

            // close() throws while isLoading is true, so the flag is cleared around the call and
            // then restored, which keeps the recursion guard's state intact.
            boolean isLoadingState = isLoading;
            isLoading = false;
            close();
            isLoading = isLoadingState;

            String dbPath = null;

            if (this.getDBContextType() == DBContext.DBContextType.APP) {

                File installDBPath = getDatabaseFileDirectory();
                // An empty file is created first and then overwritten when the bundled asset is
                // copied to the same path.
                new File(installDBPath, "tumbleweed.sqlite3").createNewFile();

                FileManager.copyFromBundle("databases/tumbleweed.sqlite3", DatabaseHelper.getAbsoluteDatabaseStoragePath() + "/tumbleweed.sqlite3");

                // The APP branch sets dbPath unconditionally, so it reports success whenever
                // copyFromBundle does not throw.
                dbPath = DatabaseHelper.APP_DB_FULL_PATH;

            } else {

                String eventDBPath = DatabaseHelper.getEventDBFullPathForOid(getEventOid());

                if (eventDBPath == null) {

                    return result;

                }

                FileManager fileManager = FileManager.getInstance();
                // The event archive is unzipped into the event asset folder under StorageManager's
                // event DB name; a null return leaves result false.
                dbPath = fileManager.unzipZipArchiveFromPathToPathWithTargetFilename(StorageManager.getEventDBSourceName(getEventOid()), FileManager.getEventAssetAbsolutePath(), StorageManager.getEventDBName());

            }

            if (dbPath != null) {

                result = true;

            }

            if (!result) {

                CCLogger.error(TAG, ":copyDatabase failed");

            }

            // Opens the copied file, re-keying and upgrading it if needed, so it is usable right
            // away; the returned holder is discarded.
            getWritableDatabase();

        } catch (IOException e) {

            CCLogger.error(TAG, "copyDatabase", ":copyDatabase copy failed - " + e.getCause() + ", " + e.getMessage() + " (" + e.getClass() + ")", e);

            exception = e;

        }

        return result;

    }

    private File getDatabaseFileDirectory() {

        File dbDir = ApplicationDelegate.getContext().getDir("databases", Context.MODE_PRIVATE);
        return dbDir;
    }

    @Nullable
    synchronized SQLiteDatabaseHolder getWritableDatabase() {

        // The cache is reused only while it wraps an open, writable database; otherwise a new open
        // is attempted.
        if (writableDatabase != null && writableDatabase.get() != null && writableDatabase.isOpen() && !writableDatabase.isReadOnly()) {

            return writableDatabase;

        }

        SQLiteDatabaseHolder db = null;

        // Key order is the password stored by the subclass, then the legacy key, then an empty key
        // for an unencrypted file.
        String dbPassword = getDatabasePassword();

        // try to open with stored key if there is one
        if (!TextUtils.isEmpty(dbPassword)) {

            db = openWritableDatabase(dbPassword);

        }

        // otherwise use legacy key and both save and try to use new one
        if (db == null) {

            // Reached when no password is stored or the stored one failed; if the stored one
            // exists but failed and the legacy key works, the file is re-keyed to the stored
            // password below.
            db = openWritableDatabase(getLegacyDatabasePassword());

            if (db == null) {

                CCLogger.warn(String.format("Couldn't open DB with key, trying to open DB as unencrypted for db = %s", this.getDBName()));
                CCLogger.error(TAG, "getWritableDatabase", "Can not open DB with legacy and generated keys.");
                // An empty key opens the file as plain SQLite, and no re-key is done on this path.
                db = openWritableDatabase(""); // try to open the database without a password, as an unencrypted db

            } else {

                // legacy key worked, generate a new password if necessary
                if (TextUtils.isEmpty(dbPassword)) {

                    dbPassword = DatabaseHelper.generateRandomDatabasePassword();

                    // save it. if we can't persist it, we shouldn't update the key.
                    if (!setDatabasePassword(dbPassword)) {

                        // If the new password can't be persisted, the database stays on the legacy
                        // key, since a re-key would leave a password that no later open could
                        // supply.
                        return db;

                    }

                }

                // re-key the database with the new password
                db.updatePassword(dbPassword);

            }
        }

        return db;

    }

    @Nullable
    public synchronized SQLiteDatabaseHolder openWritableDatabase(String password) {

        // A null password returns null before isLoading is touched.
        if (password == null) {

            return null;

        }

        // synchronized is reentrant, so this flag is what stops the same thread from starting a
        // second open while one is in progress.
        if (isLoading) {

            CCLogger.error(TAG, "getWritableDatabase", "Error - getWritableDatabase called recursively. Throwing IllegalStateException. ");

            throw new IllegalStateException("getWritableDatabase called recursively");

        }

        boolean success = false;
        SQLiteDatabase db = null;
        String path = null;
        try {

            isLoading = true;

            if (name == null) {

                db = SQLiteDatabase.create(cursorFactory, password);
                success = false;

            } else {

                if (this.getDBContextType() == DBContext.DBContextType.APP) {

                    path = DatabaseHelper.APP_DB_FULL_PATH;

                } else {

                    path = DatabaseHelper.getEventDBFullPathForOid(getEventOid());

                }

                // Only an existing file is opened, so a missing path gives null instead of
                // creating an empty database.
                if (path != null && (new File(path).exists())) {

                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        @Override
                        public void preKey(SQLiteDatabase database) {
                            if (!((Object) database instanceof android.database.sqlite.SQLiteDatabase)) {
                                // preKey runs before the key is applied, so this key-derivation
                                // iteration count governs how the password is turned into the
                                // cipher key.
                                database.execSQL("PRAGMA cipher_default_kdf_iter = 4000;");
                            } else {
                                SQLiteInstrumentation.execSQL(((android.database.sqlite.SQLiteDatabase) (Object) database), "PRAGMA cipher_default_kdf_iter = 4000;");
                            }
                        }

                        @Override
                        public void postKey(SQLiteDatabase database) {
                        }
                    };
                    db = SQLiteDatabase.openDatabase(path, password, cursorFactory, SQLiteDatabase.NO_LOCALIZED_COLLATORS, hook);

                } else {

                    db = null;

                }

                if (db == null) {

                    success = false;

                } else {

                    success = true;

                }

            }

        } catch (SQLException e) {

            // A corrupt file and a wrong key both return null, which getWritableDatabase treats as
            // the cue to try its next key.
            if (e instanceof SQLiteDatabaseCorruptException) {

                CCLogger.error(TAG, "getWritableDatabase", "database corrupt!", e);
                return null;

            }

            String errorMsg = String.format("Couldn't get a writableDatabase. Bad encryption key? path = %s. Error message = %s", path, e.getLocalizedMessage());
            CCLogger.error(TAG, "getWritableDatabase", errorMsg, e);
            return null;

        } finally {

            // Cleared on every exit, including the null returns, so a failed attempt does not
            // block the next key.
            isLoading = false;

        }

        if (success) {

            // The previously cached database is closed before it is replaced, so only one
            // connection stays held.
            if (writableDatabase != null) {

                SQLiteDatabase tempDb = (SQLiteDatabase) writableDatabase.get();

                if (tempDb != null) {

                    tempDb.close();

                }
            }

            writableDatabase = new SQLCipherDatabase(db);

        } else {

            if (db != null) {

                db.close();

            }

            db = null;

        }

        if (db != null) {

            // Example: a file at version 5 with newVersion 6 calls onUpgrade(holder, 5, 6) and
            // then stores 6; if onUpgrade throws, the transaction ends without being marked
            // successful, the version stays 5 and the exception propagates.
            int mVersion = db.getVersion();

            if (mVersion != newVersion) {

                try {

                    db.beginTransaction();

                    onUpgrade(writableDatabase, mVersion, newVersion);

                    db.setVersion(newVersion);
                    db.setTransactionSuccessful();

                } finally {

                    if (db.inTransaction()) {

                        db.endTransaction();

                    }
                }
            }
        }
        return writableDatabase;
    }

    /**
     * Close any open database object.
     */
    public synchronized void close() {

        // Closing while an open is in progress would pull the database out from under
        // openWritableDatabase, so it is refused.
        if (isLoading) {

            throw new IllegalStateException("Closed during initialization");

        }

        if (writableDatabase != null) {

            SQLiteDatabase db = (SQLiteDatabase) writableDatabase.get();

            if (db != null && db.isOpen()) {

                db.close();

            }

            // Nulling the cache forces the next getWritableDatabase to reopen and to redo the key
            // selection.
            writableDatabase = null;

        }
    }

    /**
     * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onUpgrade(SQLiteDatabaseHolder db, int oldVersion, int newVersion) {

    }

    /**
     * Copies each named column of the cursor's current row into values as a string, overwriting
     * any existing key of the same name.
     */
    public static void copySparseContents(Cursor c, ContentValues values, String... columnList) {

        for (String column : columnList) {

            values.put(column, c.getString(c.getColumnIndex(column)));

        }

    }

    abstract String getDatabasePassword();

    abstract boolean setDatabasePassword(String newPassword);

    public static String getLegacyDatabasePassword() {

        // A fixed key, used only as the second choice in getWritableDatabase.
        return StringUtility.convertBase64String("YzYwMjQyYzYzOTQ5YzQ3ZDJjMzFjM2M1NjczZDFiMDQzN2Y1N2ExYjI3ODE3MzMyYmYwNWI0YTI2OGJjZDBjNgo");

    }

    public static String generateRandomDatabasePassword() {

        try {

            // 32 random bytes encode to 44 Base64 characters plus the trailing newline of
            // Base64.DEFAULT; keeping the first 30 drops the padding and newline and leaves 180
            // random bits.
            byte[] data = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(data);

            String randomString = Base64.encodeToString(data, Base64.DEFAULT);
            // keep only the first 30 characters
            randomString = randomString.substring(0, 30);

            return randomString;

        } catch (Exception ex) {

            CCLogger.error(TAG, "generateRandomDatabasePassword", "failed to generate random password", ex);

        }

        return null;

    }

}

package com.pelnenix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.CipherHelper;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.exception.DatabaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database keys and encryption. Database passwords are sealed with an AndroidKeyStore key before they are
 * stored; the app-level one (app and game databases) is kept in this class's private preferences.
 * Databases in the app's databases directory (those of SQLiteOpenHelpers) can be converted from plain SQLite
 * to SQLCipher, encrypted with the app-level password.
 */
public final class DbUtility {

    private static final String TAG = DbUtility.class.getSimpleName();
    private static final String PREFERENCES = "pelnenix_database_preferences";
    private static final String APP_PASSWORD_ALIAS = "db-encrypted-password-app";
    private static final String ENCRYPTED_PREFIX = "encrypted-";
    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);

    private DbUtility() {
    }

    /** @return the stored app-level database password, or null if there is none (or it can't be unsealed) */
    public static String getAppLevelDatabasePassword() {
        return decryptPassword(APP_PASSWORD_ALIAS, getPreferences().getString(APP_PASSWORD_ALIAS, null));
    }

    /** @return whether the password was sealed and stored */
    public static boolean setAppLevelDatabasePassword(String password) {
        String sealed = encryptPassword(APP_PASSWORD_ALIAS, password);
        return sealed != null && getPreferences().edit().putString(APP_PASSWORD_ALIAS, sealed).commit();
    }

    /** @return the password sealed with the key store key under alias (created if needed), or null if that fails */
    public static String encryptPassword(String alias, String password) {
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper();
        return keyStoreHelper.createKey(alias) ? keyStoreHelper.encryptData(alias, password) : null;
    }

    /** @return the password a sealed one holds, or null if there is none or it can't be unsealed */
    public static String decryptPassword(String alias, String sealed) {
        return TextUtils.isEmpty(sealed) ? null : new KeyStoreHelper().decryptData(alias, sealed);
    }

    /**
     * @param name of a database in the app's databases directory
     * @return whether it exists and is encrypted: converted by {@link #encryptDatabase(String)}, or not plain SQLite
     */
    public static boolean isDatabaseEncrypted(String name) {
        File file = getDatabaseFile(name);
        return file.exists() && (getPreferences().getBoolean(ENCRYPTED_PREFIX + name, false) || !isPlainSQLite(file));
    }

    /**
     * Makes the named database encrypted with the app-level password (generated and stored if there is none):
     * an existing plain file is exported into an encrypted copy that replaces it; one that doesn't exist yet
     * is left to be created with the password.
     *
     * @throws DatabaseException if no password can be stored or the conversion fails (the plain file is kept)
     */
    public static void encryptDatabase(String name) throws DatabaseException {
        String password = getAppLevelDatabasePassword();
        if (TextUtils.isEmpty(password)) {
            password = DatabaseHelper.generateRandomDatabasePassword();
            if (password == null || !setAppLevelDatabasePassword(password)) {
                throw new DatabaseException("no app-level database password can be stored to encrypt " + name);
            }
        }

        File file = getDatabaseFile(name);
        if (file.exists()) {
            File encrypted = new File(file.getPath() + "-encrypted");
            encrypted.delete();
            new CipherHelper().loadLibs(getContext());
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(file.getPath(), "", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS, null);
                db.execSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", quote(encrypted.getPath()), quote(password)));
                Cursor export = db.rawQuery("SELECT sqlcipher_export('encrypted')", null);
                try {
                    export.moveToFirst();
                } finally {
                    export.close();
                }
                db.execSQL("DETACH DATABASE encrypted");
                int version = db.getVersion();
                db.close();
                db = SQLiteDatabase.openDatabase(encrypted.getPath(), password, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS, null);
                db.setVersion(version);
                db.close();
                db = null;
            } catch (SQLException | android.database.SQLException e) {
                encrypted.delete();
                throw new DatabaseException("failed to encrypt database " + name, e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            if (!encrypted.renameTo(file)) {
                throw new DatabaseException("failed to replace database " + name + " with its encrypted copy");
            }
            CCLogger.log(TAG, "encryptDatabase", "encrypted database " + name);
        }
        getPreferences().edit().putBoolean(ENCRYPTED_PREFIX + name, true).apply();
    }

    private static boolean isPlainSQLite(File file) {
        byte[] header = new byte[SQLITE_HEADER.length];
        try (InputStream in = new FileInputStream(file)) {
            // a file shorter than the header is a new, empty database
            return in.read(header) < header.length || Arrays.equals(header, SQLITE_HEADER);
        } catch (IOException e) {
            CCLogger.error(TAG, "isPlainSQLite", "can't read " + file, e);
            return true;
        }
    }

    private static String quote(String value) {
        return value.replace("'", "''");
    }

    private static File getDatabaseFile(String name) {
        return getContext().getDatabasePath(name);
    }

    private static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Context getContext() {
        return ApplicationDelegate.getContext();
    }
}

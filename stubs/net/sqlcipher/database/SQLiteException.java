/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException (the served AAR's native code
 * can't load on the JVM). It does no encryption: passwords and the cipher PRAGMAs are accepted and ignored,
 * the file is plain SQLite.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }
}

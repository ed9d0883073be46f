/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseCorruptException (the served
 * AAR's native code can't load on the JVM). It does no encryption: passwords and the cipher PRAGMAs are
 * accepted and ignored, the file is plain SQLite.
 */
package net.sqlcipher.database;

public class SQLiteDatabaseCorruptException extends SQLiteException {

    public SQLiteDatabaseCorruptException() {
    }

    public SQLiteDatabaseCorruptException(String error) {
        super(error);
    }
}

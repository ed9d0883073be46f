/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseHook (the served AAR's native code
 * can't load on the JVM). It does no encryption: passwords and the cipher PRAGMAs are accepted and ignored,
 * the file is plain SQLite; the hook is still called around the (ignored) keying.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}

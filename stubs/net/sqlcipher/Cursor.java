/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the served AAR's native code can't load on the
 * JVM): the type of the cursors the stand-in SQLiteDatabase returns. It does no encryption: passwords and the
 * cipher PRAGMAs are accepted and ignored, the file is plain SQLite.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.CursorIndexOutOfBoundsException (the served AAR's native
 * code can't load on the JVM). It does no encryption: passwords and the cipher PRAGMAs are accepted and
 * ignored, the file is plain SQLite.
 */
package net.sqlcipher;

public class CursorIndexOutOfBoundsException extends IndexOutOfBoundsException {

    public CursorIndexOutOfBoundsException(String message) {
        super(message);
    }
}

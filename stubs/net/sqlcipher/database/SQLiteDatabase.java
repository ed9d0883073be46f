/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase: the served AAR's native code
 * can't load on the JVM, so this wraps android.database.sqlite.SQLiteDatabase (which is final) and hands every
 * call on to it. It does no encryption: passwords and the cipher PRAGMAs are accepted and ignored, the file is
 * plain SQLite. Android's SQL exceptions come out as their net.sqlcipher counterparts, and cursors as
 * net.sqlcipher.Cursor, as with the real library.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CrossProcessCursorWrapper;

import net.sqlcipher.Cursor;

import java.util.function.Supplier;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    /** PRAGMAs only SQLCipher knows (keying, KDF and cipher settings); they are skipped. */
    private static final Pattern CIPHER_PRAGMA =
            Pattern.compile("\\s*PRAGMA\\s+(\\w+\\.)?(cipher\\w*|kdf_iter|key|rekey)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Nothing native to load. */
    public static void loadLibs(Context context) {
    }

    /** Opens the plain SQLite file at path; the hook is called before and after the (ignored) keying. */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags, SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(call(() -> android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags)));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    /** An in-memory database. */
    public static SQLiteDatabase create(CursorFactory factory, String password) {
        return new SQLiteDatabase(call(() -> android.database.sqlite.SQLiteDatabase.create(factory)));
    }

    /** Re-keying is ignored: the file stays plain SQLite. */
    public void changePassword(String password) {
    }

    public void execSQL(String sql) {
        if (!CIPHER_PRAGMA.matcher(sql).matches()) {
            call(() -> { db.execSQL(sql); return null; });
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return call(() -> cursor(db.rawQuery(sql, selectionArgs)));
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return call(() -> cursor(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return call(() -> db.insert(table, nullColumnHack, values));
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return call(() -> db.insertOrThrow(table, nullColumnHack, values));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return call(() -> db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> db.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> db.delete(table, whereClause, whereArgs));
    }

    public void beginTransaction() {
        call(() -> { db.beginTransaction(); return null; });
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        call(() -> { db.endTransaction(); return null; });
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean yieldIfContendedSafely() {
        return call(db::yieldIfContendedSafely);
    }

    public int getVersion() {
        return call(db::getVersion);
    }

    public void setVersion(int version) {
        call(() -> { db.setVersion(version); return null; });
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public void close() {
        db.close();
    }

    /** Runs op, turning android's SQL exceptions into SQLCipher's. */
    static <T> T call(Supplier<T> op) {
        try {
            return op.get();
        } catch (android.database.SQLException e) {
            SQLiteException translated = e instanceof android.database.sqlite.SQLiteDatabaseCorruptException
                    ? new SQLiteDatabaseCorruptException(e.getMessage()) : new SQLiteException(e.getMessage());
            translated.initCause(e);
            throw translated;
        }
    }

    static Cursor cursor(android.database.Cursor cursor) {
        return cursor == null ? null : new CipherCursor(cursor);
    }

    private static class CipherCursor extends CrossProcessCursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}

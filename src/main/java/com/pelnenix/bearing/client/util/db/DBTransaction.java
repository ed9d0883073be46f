/*
 * Runs a subclass's runWithDb body inside one database transaction and reports whether it
 * committed. run marks the transaction successful only when runWithDb returns true, so returning
 * false or throwing rolls the work back when endTransaction runs in the finally block.
 */
package com.pelnenix.bearing.client.util.db;

import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.util.CCLogger;

public abstract class DBTransaction {
  private static final String TAG = DBTransaction.class.getSimpleName();

  public abstract boolean runWithDb(@NonNull SQLiteDatabaseHolder db);

  public boolean run(@Nullable SQLiteDatabaseHolder db) {
    if (db == null) {
      return false;
    }

    boolean returnVal = false;
    db.beginTransaction();
    try {
      if (runWithDb(db)) {
        db.setTransactionSuccessful();
        returnVal = true;
      }
    } catch (SQLiteException e) {
      CCLogger.error(TAG, "run: ", "failed to execute transaction");
    } catch (IllegalStateException e) {
      CCLogger.warn(TAG, "run: ", e.getMessage());
    } finally {
      if (db.isOpen() && db.inTransaction()) {
        try {
          db.endTransaction();
        } catch (IllegalStateException e) {
          CCLogger.warn(TAG, "run", "DB Transaction could not be completed - database was closed prematurely.");
        }
      }
    }
    return returnVal;
  }
}

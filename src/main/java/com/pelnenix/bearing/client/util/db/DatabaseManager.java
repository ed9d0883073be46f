/*
 * Replaces an on-disk database with a bundled copy while carrying user data across. The steps run
 * in a fixed order: open the existing database, save user data under the context's mutex, close
 * the app database, back up the file, copy or unzip the bundled file over it, restore the saved
 * data under the mutex, then delete the backup. Any failure after the backup moves the backup back
 * over the target and returns false. The optional delegate gets progress at 0, 25, 50 and 100
 * percent, and processDidComplete is called only on success.
 */
package com.pelnenix.bearing.client.util.db;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;

import java.io.IOException;

public class DatabaseManager {

        private static final String TAG = DatabaseManager.class.getSimpleName();

        public boolean inflateAndMigrateBundledAppDb(ILongRunningProcessDelegate delegate) {

            // For the app database the target is <storage>/tumbleweed.sqlite3 and the source is a
            // plain file, so the copy branch runs rather than unzip.
            return inflateBundledDatabaseAndMigrateDb(DatabaseHelper.getAbsoluteDatabaseStoragePath(), "tumbleweed.sqlite3", "databases/tumbleweed.sqlite3", DBContext.DBContextType.APP, delegate);

        }

        public boolean inflateBundledDatabaseAndMigrateDb(String storagePathDBFolder, String dbName, String fromBundledDbPath, DBContext.DBContextType dbType, ILongRunningProcessDelegate delegate) {

            String targetDatabasePath = null;
            String targetDatabaseBackupPath = null;

            if (storagePathDBFolder == null || dbName == null || fromBundledDbPath == null) {

                return false;

            } else {

                targetDatabasePath = storagePathDBFolder + "/" + dbName;
                // The backup path is the temp path with dbName and .bak appended directly, e.g.
                // <temp>tumbleweed.sqlite3.bak.
                targetDatabaseBackupPath = FileManager.getTempAbsolutePath() + dbName + ".bak";

                if (delegate != null) {

                    delegate.processDidUpdateToPercentComplete(0);

                }

                // make sure the database is open before saving the user data
                try {

                    // Opening the helper first gives saveUserData a database to read; an open
                    // failure is only logged and the migration continues.
                    StorageManager.getInstance().getDatabaseOpenHelper(dbType);

                } catch (Exception e) {

                    CCLogger.error(TAG, "inflateBundledDatabaseAndMigrateDb", "Problem after database migration, couldn't open!", e);

                }

                boolean saveUserData;

                // now save the user data
                synchronized (StorageManager.getMutexObject(dbType)) {

                    DataMigrationManager migrationMgr = DataMigrationManager.getInstance();
                    // This result only decides below whether a restore is attempted; a false value
                    // does not stop the migration.
                    saveUserData = migrationMgr.saveUserData(dbType);
                }

                // Only the app database is closed before it is overwritten; other context types
                // are not closed here.
                if (dbType == DBContext.DBContextType.APP) {

                    // close the database
                    StorageManager.getInstance().closeAppDatabase();

                }

                // backup the database in case the restore fails midway (or db inflation fails)
                if (!backupTargetDatabase(targetDatabasePath, targetDatabaseBackupPath)) {

                    // Without a backup there is nothing to roll back to, so the target is left
                    // untouched and false is returned.
                    return false;

                }

                if (delegate != null) {

                    delegate.processDidUpdateToPercentComplete(25);

                }

                // unzip the new DB
                if (fromBundledDbPath.endsWith(".zip")) {

                    // A .zip source is extracted into the database folder, while any other source
                    // is copied directly onto targetDatabasePath.
                    String path = FileManager.getInstance().unzipZipArchiveFromPathToPath(fromBundledDbPath, storagePathDBFolder, true);

                    if (path == null) {

                        CCLogger.warn(TAG, "inflateBundledDatabaseAndMigrateDb", "Failed to unzip bundled datase file! Restoring backed up database to original path and exiting migration");

                        FileManager.getInstance().moveFileSafely(targetDatabaseBackupPath, targetDatabasePath);

                        return false;

                    }

                } else {

                    try {

                        FileManager.copyFromBundle(fromBundledDbPath, targetDatabasePath);

                    } catch (IOException e) {

                        String cause = String.format("Error copying database file from bundle. fromBundledDatabasePath = %s, targetDatabasePath = %s. Error message = %s", fromBundledDbPath, targetDatabasePath, e.getLocalizedMessage());
                        CCLogger.error(TAG, "inflateBundledDatabaseAndMigrateDb", cause, e);

                        FileManager.getInstance().moveFileSafely(targetDatabaseBackupPath, targetDatabasePath);

                        return false;

                    }

                }

                if (delegate != null) {

                    delegate.processDidUpdateToPercentComplete(50);

                }

                // restore user DB after the unzip completes
                synchronized (StorageManager.getMutexObject(dbType)) {

                    // The restore runs only if saving succeeded; otherwise the fresh bundled
                    // database is kept without user data.
                    if (saveUserData) {

                        if (!DataMigrationManager.getInstance().restoreUserData(delegate)) {

                            CCLogger.warn(TAG, "inflateBundledDatabaseAndMigrateDb", "user data restore failed! Restoring backed up database to original path and exiting migration.");

                            FileManager.getInstance().moveFileSafely(targetDatabaseBackupPath, targetDatabasePath);

                            return false;

                        }
                    }
                }

                // remove the backup DB if no failure has occured
                FileManager.deletePath(targetDatabaseBackupPath);

                if (delegate != null) {

                    delegate.processDidUpdateToPercentComplete(100);
                    delegate.processDidComplete(this);

                }

                return true;

            }

        }

        /**
         * Returns false both when copy reports failure and when it throws, logging once in either
         * case.
         */
        private boolean backupTargetDatabase(String targetDatabasePath, String targetDatabaseBackupPath) {

            boolean success = false;

            try {

                success = FileManager.copy(targetDatabasePath, targetDatabaseBackupPath);

            } catch (IOException e) {

                // ignored; a failed copy is reported below
            }

            if (!success) {

                CCLogger.error(TAG, "backupTargetDatabase", String.format("Error copying database file from bundle. targetDatabasePath = %s, backupDatabasePath = %s", targetDatabasePath, targetDatabaseBackupPath));

            }

            return success;

        }

}

package com.pelnenix.bearing.client.util.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Helper that manages loading native libraries in a synchronized fashion
 */
public class CipherHelper {

    private static boolean hasLoadedLibs = false;

    /**
     * The flag is static and is set only after loadLibs returns. A load that throws is therefore
     * attempted again on the next call.
     */
    public void loadLibs(Context context) {
        synchronized (this) {
            if (!hasLoadedLibs) {
                SQLiteDatabase.loadLibs(context);
                hasLoadedLibs = true;
            }
        }
    }

}

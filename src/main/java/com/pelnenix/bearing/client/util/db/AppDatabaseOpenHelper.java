/*
 * Configures the DatabaseHelper base for the APP database context. The same fixed file name is
 * given to the constructor and returned by getDBName, and reading or storing the database password
 * is delegated to DbUtility's app-level methods.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;

import com.pelnenix.util.DbUtility;

@Deprecated
public class AppDatabaseOpenHelper extends DatabaseHelper {

    public AppDatabaseOpenHelper(Context context) {
        super(context, "tumbleweed.sqlite3");
    }

    @Override
    public com.pelnenix.bearing.client.annotation.DBContext.DBContextType getDBContextType() {
        return com.pelnenix.bearing.client.annotation.DBContext.DBContextType.APP;
    }

    @Override
    protected String getDatabasePassword() {
        return DbUtility.getAppLevelDatabasePassword();
    }

    @Override
    protected boolean setDatabasePassword(String password) {
        return DbUtility.setAppLevelDatabasePassword(password);
    }

    @Override
    public String getDBName() {
        return "tumbleweed.sqlite3";
    }
}

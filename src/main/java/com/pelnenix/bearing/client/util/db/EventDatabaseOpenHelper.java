package com.pelnenix.bearing.client.util.db;

import android.content.Context;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.util.DbUtility;

/**
 * Opens the database of one event, {@code <databases>/<oid>/<oid>.sqlite3}. Its password is sealed with the
 * key store key {@code db-encrypted-password-<oid>} and kept through {@link PreferencesHelper}; removing the
 * event deletes both.
 */
@Deprecated
public class EventDatabaseOpenHelper extends DatabaseHelper {

    private final String eventOid;

    public EventDatabaseOpenHelper(Context context, String eventOid) {
        super(context, eventOid == null ? null : StorageManager.getEventDBName(eventOid));
        this.eventOid = eventOid;
        init(context);
    }

    /** DatabaseHelper's constructor calls this before the oid is set; it runs once the oid is known. */
    @Override
    protected void init(Context context) {
        if (eventOid != null) {
            super.init(context);
        }
    }

    @Override
    public com.pelnenix.bearing.client.annotation.DBContext.DBContextType getDBContextType() {
        return com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT;
    }

    @Override
    protected String getEventOid() {
        return eventOid;
    }

    @Override
    public String getDBName() {
        return eventOid == null ? null : StorageManager.getEventDBName(eventOid);
    }

    @Override
    protected String getDatabasePassword() {
        return DbUtility.decryptPassword(getPasswordAlias(), PreferencesHelper.getDbEncryptedPassword(eventOid));
    }

    @Override
    protected boolean setDatabasePassword(String password) {
        String sealed = DbUtility.encryptPassword(getPasswordAlias(), password);
        if (sealed == null) {
            return false;
        }
        PreferencesHelper.setDbEncryptedPassword(eventOid, sealed);
        return true;
    }

    private String getPasswordAlias() {
        return String.format("db-encrypted-password-%s", eventOid);
    }
}

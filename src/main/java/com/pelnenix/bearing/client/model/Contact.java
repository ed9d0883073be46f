/*
 * Models a shared or received contact. Its columns are the inherited person columns plus display
 * name, status, direction, source and a Boolean connection flag, all kept in one ordered
 * name-to-type map. fromJSON uses that map to decide which keys to keep and how to read them, so a
 * column added in propertyNamesAndTypes is picked up there as well. The status and direction enums
 * are stored as their constant names in text. Parcel restoring goes through the constructor that
 * hands the parcel to the parent.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.util.date.DateFormatterConstants;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * A contact the user exchanged through contact sharing (or scanned).
 */
@DatabaseTable(tableName = Contact.TABLE_NAME)
public class Contact extends ContactablePerson implements Parcelable {
    /**
     * Also returned by getSocialDataEntityTableName.
     */
    public static final String TABLE_NAME = "contacts";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_STATUS = "status";
    public static final String COL_SHARED_OR_RECEIVED = "shared_or_received";
    public static final String COL_SOURCE = "source";
    public static final String COL_IS_LINKEDIN_CONNECTION = "is_linkedin_connection";

    /**
     * The constant names are the stored text: setStatus(Status.pending) writes "pending", so
     * renaming a constant changes what is written.
     */
    public enum Status { accepted, pending, requested }

    public enum SharedOrReceived { shared, received }

    /**
     * Android calls this to rebuild parcelled contacts; newArray returns an array of the requested
     * size filled with nulls.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public Contact() {
        super();
    }

    public Contact(Parcel in) {
        super(in);
    }

    /**
     * @return a contact holding the values of the given contact JSON's keys that are contact columns
     */
    @NonNull
    public static Contact fromJSON(@NonNull JSONObject json) {
        Contact contact = new Contact();
        // A fresh contact's map lists the accepted keys and their types.
        LinkedHashMap<String, Class<?>> columns = contact.propertyNamesAndTypes();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Class<?> type = columns.get(key);
            // Keys that are not columns are dropped, and the PK column is never set from JSON.
            if (type == null || PK.equals(key)) {
                continue;
            }
            if (json.isNull(key)) {
                // A JSON null clears the column whatever its type; the String cast only selects
                // the put overload.
                contact.put(key, (String) null);
            } else if (Boolean.class.equals(type)) {
                // optBoolean gives false for values that are neither booleans nor "true"/"false"
                // text, so "yes" stores false.
                contact.put(key, json.optBoolean(key));
            } else if (Date.class.equals(type)) {
                // Date columns are parsed from their text in UTC and stored through putUTC.
                contact.putUTC(key, SyncDateHelper.getDate(json.optString(key), DateFormatterConstants.UTC_TZ));
            } else {
                // Other values are stored as text: {"first_name":12} stores "12".
                contact.put(key, json.optString(key));
            }
        }
        return contact;
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Appended to the parent's map, so these columns follow the inherited ones in iteration
        // order.
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put(COL_DISPLAY_NAME, String.class);
        properties.put(COL_STATUS, String.class);
        properties.put(COL_SHARED_OR_RECEIVED, String.class);
        properties.put(COL_SOURCE, String.class);
        properties.put(COL_IS_LINKEDIN_CONNECTION, Boolean.class);
        return properties;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    public String getDisplayName() {
        return getAsString(COL_DISPLAY_NAME);
    }

    public void setDisplayName(String value) {
        put(COL_DISPLAY_NAME, value);
    }

    public void setStatus(Status status) {
        // Null clears the column; otherwise the constant's name is stored, e.g. accepted gives
        // "accepted".
        put(COL_STATUS, status == null ? null : status.name());
    }

    public void setSharedOrReceived(SharedOrReceived sharedOrReceived) {
        put(COL_SHARED_OR_RECEIVED, sharedOrReceived == null ? null : sharedOrReceived.name());
    }

    public boolean isPublic() {
        // A null flag counts as not public.
        return Boolean.TRUE.equals(getIsPublic());
    }

    public String fullNameWithSuffix() {
        return new FullName(getFirstName(), getLastName(), getDisplayName(), getSuffix()).toString();
    }

    @Override
    public String getSocialDataEntityTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getSocialDataEntityOid() {
        return getOid();
    }

    @Override
    public String toString() {
        return getFormattedValues(OID, COL_FIRST_NAME, COL_LAST_NAME, COL_STATUS);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

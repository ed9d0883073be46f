/*
 * Models a synced page record in the pages table, adding name and description string columns to
 * the base SyncObject properties. It exposes them through getters and setters. It is Parcelable by
 * handing the parcel to the SyncObject constructor, and CREATOR rebuilds instances from it.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "pages")
public class Page extends SyncObject implements Parcelable {

    public Page() {}

    public Page(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Extends the base map. The two keys are the column names the accessors below read and
        // write.
        final LinkedHashMap<String, Class<?>> namesAndTypes = super.propertyNamesAndTypes();
        namesAndTypes.put("name", String.class);
        namesAndTypes.put("description", String.class);
        return namesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // Answered from propertyNamesAndTypes(), so a column added there also appears here and in
        // propertyType().
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String columnName) {
        return this.propertyNamesAndTypes().get(columnName);
    }

    public String getName() {
        return this.getAsString("name");
    }

    public void setName(String name) {
        this.put("name", name);
    }

    public String getDescription() {
        return this.getAsString("description");
    }

    public void setDescription(String URL) {
        this.put("description", URL);
    }

    public String toString() {
        String s = " oid=" + this.getOid() +
                " name=" + this.getName() +
                " description=" + this.getDescription();
        return s;
    }

    public static final Parcelable.Creator<Page> CREATOR
            = new Parcelable.Creator<Page>() {
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}

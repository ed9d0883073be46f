/*
 * Gives a read-only view of the current row of a sponsor cursor. Each getter looks up its column
 * by name on every call, so the values change whenever the shared cursor moves.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

public class Sponsor {
    private Cursor cursor;

    public Sponsor(@NonNull Cursor cursor) {
        this.cursor = cursor;
    }

    public String getOid() {
        return getString("oid");
    }

    public String getAssetUrl() {
        return getString("asset_url");
    }

    public String getOrganizationName() {
        return getString("organization_name");
    }

    public String getLocationName() {
        return getString("location_name");
    }

    private String getString(String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }
}

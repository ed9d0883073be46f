/*
 * Finds the id of a string resource named "<entityName>_<resourceName>" in the application's
 * package. Resources.getIdentifier returns 0 when no such resource exists.
 */
package com.pelnenix.util;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationDelegate;

public class LocalizationResIdHelper {

    private final String prefixForEntityName;

    public LocalizationResIdHelper(@NonNull String entityName) {
        prefixForEntityName = entityName + "_";
    }

    public int getStringResId(@NonNull Resources resources, @NonNull String resourceName) {
        return resources.getIdentifier(prefixForEntityName + resourceName, "string", ApplicationDelegate.getContext().getPackageName());
    }
}

package com.pelnenix.bearing.client.eventguide.eventextras;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.controller.list.binder.ThemeBinder;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A themeBinder for navigation items. Provides a default resource id to use if all other requests fail. This
 * resource id is specified by the {@link #staticResourceKey} key.
 */
public class NavigationItemThemeBinder extends ThemeBinder {

    private static final String TAG = "NavigationItemThemeBinder";
    private String staticResourceKey;

    // Whether we should use launch items to attempt to load the image first.
    private boolean usingLaunchItems;

    /**
     * Launch item lookup stays off until setUsingLaunchItems(true) is called.
     */
    public NavigationItemThemeBinder(int column, String themedKey, String imageKey, String staticResourceKey, ResourceProxy resourceProxy) {
        // Themed resources are looked up in the event context.
        super(column, themedKey, imageKey, DBContext.DBContextType.EVENT, resourceProxy);
        this.staticResourceKey = staticResourceKey;
    }

    /**
     * Return the key to use for the static resource Id.
     */
    public String getStaticResourceKey() {
        return staticResourceKey;
    }

    /**
     * Get the loadable for the view. Attempt to find:
     * 1.) A launch item.
     * 2.) Barring #1, Search for a static resource.
     * @param value JSONObject value of the field from the database
     * @return a loadable if this {@code NavigationItemThemeBinder} was successful.
     */
    @Override
    public ILoadable getLoadable(Object value) {
        ILoadable loadable = null;
        // Look for an event extra.
        if (value instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) value;
            // A launch item wins. The static resource is used only when no launch item was found.
            loadable = getLaunchItem(jsonObject);

            if (loadable == null) {
                // See if there is a resource id provided for a static resource loadable for this.
                try {
                    // A missing key throws JSONException and leaves loadable null. A value that is
                    // not an Integer throws ClassCastException, which is not caught here.
                    loadable = new ResLoadable((Integer) jsonObject.get(getStaticResourceKey()));
                } catch (JSONException e) {
                    // No static resource id was provided; no icon is loaded.
                }
            }
        }
        return loadable;
    }

    /**
     * Retrieve a {@link ILoadable} by searching for {@code LaunchItem}s. First, this method will check for themed
     * resources that match the one contained in {@code jsonObject}. If none can be found, the method will fall back
     * to searching for LaunchItems that the database knows about.
     * @param jsonObject the {@code JSONObject} that actually contains the data from the db (icon names, package names, etc).
     * @return a loadable that this binder was able to retrieve. {@code null} if no such {@code ILoadable} could be found
     */
    private ILoadable getLaunchItem(JSONObject jsonObject) {
        if (usingLaunchItems()) {
            // Get the launch item that we should show.
            try {
                // If the themed key is missing, getString throws, and both the themed and DB
                // lookups are skipped. optString returns "" when its key is missing.
                String themedName = jsonObject.getString(getThemedKey());
                String fallbackThemedName = jsonObject.optString(getImageKey());

                // With no image key, the themed lookup is skipped and the search goes straight to
                // the DB.
                if (!TextUtils.isEmpty(fallbackThemedName)) {
                    // First, try for a themed resource.
                    ILoadable loadable = LaunchItem.getLoadable(themedName, fallbackThemedName, getProxy());
                    if (loadable != null) {
                        return loadable;
                    }
                }

                // Attempt to pull the launch item from the DB.
                LaunchItem launchItem = LaunchItem.findFirstByCriteria(LaunchItem.class, "icon_name = " + DatabaseUtils.sqlEscapeString(themedName));
                if (launchItem != null) {
                    return launchItem.getLoadable(getProxy());
                }
            } catch (JSONException e) {

            }
        }
        return null;
    }

    private boolean usingLaunchItems() {
        // Return whether we should use launchItems to attempt to retrieve our Drawables.
        return usingLaunchItems;
    }

    /**
     * A {@code NavigationItemThemeBinder} has loadable keys if a static resource key is specified or if the
     * superclass has loadable keys.
     */
    @Override
    public boolean hasLoadableKeys() {
        // A static key alone is enough, even when the superclass has no loadable keys.
        return (staticResourceKey != null || super.hasLoadableKeys());
    }

    public void setUsingLaunchItems(boolean usingLaunchItems) {
        this.usingLaunchItems = usingLaunchItems;
    }
}

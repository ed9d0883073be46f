package com.pelnenix.bearing.client.global.controller;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.cache.SharedBitmapsCacheInterface;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;

/**
 * The base of the app's screens: shows the subclass' content view, and on an event screen
 * ({@link #getDBContextType()} EVENT) answers {@link #getResources()} with the event theme's colours and images
 * ({@link ResourceProxy} over the app's {@link ApplicationDelegate#getEventThemeContext() event theme context}).
 * Its image views share one bitmap cache.
 */
public abstract class AViewController extends AppCompatActivity implements SharedBitmapsCacheInterface {

    private static final String BITMAPS_CACHE_TAG = "bitmapsCache";

    private ResourceProxy resourceProxy;

    /** @return the layout of the screen; not positive for a screen that sets its content itself (e.g. by data binding) */
    protected abstract int specifyContentViewId();

    /** @return the database the screen's data comes from; an EVENT screen is themed by the event */
    protected DBContext.DBContextType getDBContextType() {
        return DBContext.DBContextType.APP;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero or negative id skips setContentView, leaving the subclass to set its content.
        if (specifyContentViewId() > 0) {
            setContentView(specifyContentViewId());
        }
    }

    @Override
    public Resources getResources() {
        // The context type is checked on every call, so it must not change during the screen's
        // life.
        if (getDBContextType() != DBContext.DBContextType.EVENT) {
            return super.getResources();
        }
        // Built once, so the event theme context is taken at the first call and kept for the
        // screen's life.
        if (resourceProxy == null) {
            resourceProxy = new ResourceProxy(super.getResources(), ApplicationDelegate.getEventThemeContext());
        }
        return resourceProxy;
    }

    public int getActionBarBackgroundColor() {
        // Goes through getResources so that event screens get the event theme's colour.
        return getResources().getColor(R.color.app_navigation_bar_color);
    }

    public int getActionBarTitleColor() {
        return getResources().getColor(R.color.nav_bar_text);
    }

    private BitmapsCacheRetainFragment sharedBitmapsCache;

    @Override
    public BitmapsCacheRetainFragment getSharedBitmapsCache() {
        FragmentManager fm = getSupportFragmentManager();
        // The field covers the time between the commit and the fragment being findable by tag, so
        // a second cache is not added.
        BitmapsCacheRetainFragment cache = (BitmapsCacheRetainFragment) fm.findFragmentByTag(BITMAPS_CACHE_TAG);
        // After the state is saved nothing is added, and with no cache yet the result is null.
        if (cache == null && sharedBitmapsCache == null && !fm.isStateSaved()) {
            // added when the fragment manager is free: a view may ask while it creates the screen's fragments
            sharedBitmapsCache = new BitmapsCacheRetainFragment();
            fm.beginTransaction().add(sharedBitmapsCache, BITMAPS_CACHE_TAG).commitAllowingStateLoss();
        }
        return cache != null ? cache : sharedBitmapsCache;
    }
}

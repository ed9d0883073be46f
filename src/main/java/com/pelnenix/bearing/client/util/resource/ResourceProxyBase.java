/*
 * A Resources subclass that keeps the display metrics it was built with and answers name-based
 * color lookups with a logged warning.
 */
package com.pelnenix.bearing.client.util.resource;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.pelnenix.util.CCLogger;

public class ResourceProxyBase extends Resources {
    
    private DisplayMetrics _displayMetrics;
    
    public ResourceProxyBase(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        _displayMetrics = metrics;
    }
    
    /**
     * Never resolves the name: each call logs a warning and returns Color.WHITE.
     */
    public int getColor(String name) {
        CCLogger.warn("ResourceProxyBase.java:getColor", "resource string not resolved " + name);
        return Color.WHITE;
    }
}

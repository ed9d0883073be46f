/*
 * Shared base for loadables that holds tint and fallback flags and derives its file helpers from
 * whatever getAssetPath a subclass returns. invalidate deletes the local file at that path, and
 * the base and name helpers split the path at its last slash.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.text.TextUtils;

import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.DrawableTintingUtil;

import java.io.File;

public abstract class BaseLoadable implements ILoadable {
	
	private static final String TAG = "BaseLoadable";

    private int themedTintColor = DrawableTintingUtil.MIDDLE_GRAY;
    private boolean isTinted;
    private boolean isFallback;
	
	@Override
	public void invalidate() {
		// A null or empty path means there is nothing on disk to remove.
		if (TextUtils.isEmpty(getAssetPath()))
			return;

		File f = new File(getAssetPath());
		if (f.exists()) {
			CCLogger.verbose(TAG, "invalidate: ", "deleted icon at " + getAssetPath());
			if (!f.delete())
				CCLogger.warn(TAG, "invalidate", String.format("Failed to delete asset at path %s", getAssetPath()));
		}
	}
	
	public String toString() {
		String result = "{path=";
		result += getAssetPath();
		result += " url="+getAssetUrl();
		result += "}";
		return getClass() + " "+result;
	}

	public String getAssetBasePath() {
		final String path = getAssetPath();
		if(path == null) return null;
		int idx = path.lastIndexOf("/");
		// The trailing slash is kept, so "a/b/c.png" gives "a/b/", and a path with no slash gives
		// an empty base.
		if(idx >= 0) return path.substring(0,idx+1);
		return "";
	}
	
	public String getAssetName() {
		final String path = getAssetPath();
		if(path == null) return null;
		if("".equals(path.trim())) return "";
		String basePath = getAssetBasePath();
		// Stripping the base path turns "a/b/c.png" into "c.png", while a path ending in a slash,
		// such as "dir/", leaves nothing and returns empty.
		if(path.length() > basePath.length()) return path.substring(basePath.length());
		return "";
	}

    public int getThemedTintColor(){
        return themedTintColor;
    }

    public void setThemedTintColor(int themedTintColor){
        // Setting any color marks the loadable as tinted, and nothing here clears that flag again.
        this.isTinted = true;
        this.themedTintColor = themedTintColor;
    }

    public boolean isFallback() {
        return isFallback;
    }

    public void setIsFallback(boolean fallback) {
        isFallback = fallback;
    }

    @Override
    public boolean isTintable() {
        return false;
    }

    public boolean isTinted() {
        return isTinted;
    }
}

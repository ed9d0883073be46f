/*
 * Builds unbundled thumbnail loadables whose local path is derived from the remote path. That path
 * lies under the app's thumbnails folder, under the selected event's thumbnails folder, or in the
 * app cache directory. Cache-backed instances trim the cache when they are created and resolve
 * their path against the cache directory on each call. Equality looks only at the local path and
 * the URL.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.util.StringUtility;

import java.io.File;

public class ListLoadable extends ThemedLoadable {

	/**
	 * Unlike other themed loadables, these count as icons unless setIcon(false) is called.
	 */
	boolean isIcon = true;
	boolean useCacheDir = false;

	private static final long MAX_CACHESIZE = 100000;

    public ListLoadable(String remotePath, DBContext.DBContextType dbType) {
        super(initAssetPath(remotePath, dbType));
        setAssetUrl(remotePath);
        setBundled(false);
    }

	public ListLoadable(String remotePath) {
		this(remotePath, DBContext.DBContextType.EVENT);
	}

	public ListLoadable(@Nullable String relPath, String remotePath, DBContext.DBContextType dbType) {
		this(relPath, remotePath, dbType, false);
	}

	public ListLoadable(@Nullable String relPath, String remotePath, DBContext.DBContextType dbType, boolean useCacheDir) {
		super(relPath);
		this.useCacheDir = useCacheDir;
		// An explicit relPath wins, and only an empty one is derived from remotePath.
		if (TextUtils.isEmpty(relPath)) {
			if (!useCacheDir) {
				this.setAssetPath(initAssetPath(remotePath, dbType));
			} else {
				this.setAssetPath(initCachePath(remotePath));
				ensureMaxCacheSize();
			}
		}
		setAssetUrl(remotePath);
		setBundled(false);
	}

	private void ensureMaxCacheSize() {
		Context context = ApplicationDelegate.getContext();
		File cacheDir = context.getCacheDir();
		// When the folder size reported by FilesystemUtil exceeds MAX_CACHESIZE, deleteOldest is
		// called once on the cache directory.
		if (cacheDir != null && FilesystemUtil.getFolderSize(cacheDir) > MAX_CACHESIZE)
			FilesystemUtil.deleteOldest(cacheDir);
	}
	
	public void setIcon(boolean isIcon) {
		this.isIcon = isIcon;
	}

	@Override
	public boolean isIcon() {
		return isIcon;
	}

	@Override
	public String getAssetPath() {
		// Cache-backed paths skip the bundled and full-local-path handling of ThemedLoadable and
		// are rebuilt from the current cache directory every time.
		return useCacheDir ? ApplicationDelegate.getContext().getCacheDir()
				.getAbsolutePath() + "/" + relPath : super.getAssetPath();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ListLoadable) {
			ListLoadable other = (ListLoadable) obj;
			return TextUtils.equals(other.getAssetPath(), getAssetPath()) && TextUtils.equals(other.getAssetUrl(), getAssetUrl());
		}
		return super.equals(obj);
	}

    //resolves the thumbnail path in the app folder or in the selected event's folder
    static String initAssetPath(String path, DBContext.DBContextType dbType){
        // With dbType APP a remote path becomes "thumbnails/" plus its sanitized form, any other
        // type nests it under the selected event's thumbnails folder, and null or empty input
        // gives null.
        return (DBContext.DBContextType.APP == dbType)? initAppPath(path) : initEventPath(path);
    }

	static String initCachePath(String path) {
		return FilesystemUtil.sanitizeWebPath(path);
	}

	static String initEventPath(String path) {
		return StringUtility.isNullOrEmpty(path) ? null : String.format(
				"events/%s/thumbnails/", Event.getSelectedEventOid())
				+ FilesystemUtil.sanitizeWebPath(path);
	}

	public static String initAppPath(String path) {
		return TextUtils.isEmpty(path) ? null : "thumbnails/"
				+ FilesystemUtil.sanitizeWebPath(path);
	}

}

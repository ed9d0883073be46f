/*
 * Describes an asset by a relative local path and a remote URL, each passed through
 * BucketUtil.parseBucketFlag when set. Bundled assets use the relative path as it is, while
 * unbundled ones resolve it to a full local path through FilesystemUtil. The JSON constructor
 * reads the same fields from an asset descriptor. Equality compares the resolved path, the URL,
 * tintability and the tint color.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemedLoadable extends BaseLoadable {

	private static final String TAG = "ThemedLoadable";

	private int id;
	private boolean isBundled = true, isTintable = false;
	String relPath;
	String remotePath;

	public ThemedLoadable(@Nullable String relPath) {
		setAssetPath(relPath);
	}

	public ThemedLoadable(String relPath, String remotePath){
		this.setAssetPath(relPath);
		this.setAssetUrl(remotePath);
        this.setBundled(false);
	}

    /**
     * Instances built from JSON are always unbundled, even when assetInfo is null and no fields
     * were set.
     */
    public ThemedLoadable(JSONObject assetInfo){
        if (assetInfo != null) {
            try {
                // Both path and uri are required. If either is missing, the exception is logged
                // and the fields after it, including tintable, keep their defaults.
                this.setAssetPath(assetInfo.getString("path"));
                this.setAssetUrl(assetInfo.getString("uri"));
				this.isTintable = assetInfo.optBoolean("tintable", false);
            } catch (JSONException e) {
                CCLogger.warn(TAG, String.format("There was a problem parsing the JSON = %s - %s", assetInfo, e.getMessage()));
            }
        }
        this.isBundled = false;
    }

	public void setId(int id){
		this.id = id;
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getAssetUrl() {
		return remotePath;
	}

	void setAssetUrl(String remotePath) {
		this.remotePath = BucketUtil.parseBucketFlag(remotePath);
	}


    public void setBundled(boolean bundled){
        isBundled = bundled;
    }
    
	@Override
	public String getAssetPath() {
		// The bundled flag is read on each call, so calling setBundled after construction changes
		// the path returned.
		return isBundled() ? relPath : FilesystemUtil.getFullLocalPathFor(relPath);
	}

	void setAssetPath(@Nullable String relPath) {
		this.relPath = BucketUtil.parseBucketFlag(relPath);
	}

	@Override
	public boolean exists() {
		// A null relPath means missing; otherwise a bundled asset counts as present even when no
		// file exists at its path.
		return relPath != null && (new File(getAssetPath()).exists() || isBundled());
	}

	@Override
	public void didStartLoad(boolean fromCache) {}

	@Override
	public void didFinishLoad(boolean fromCache) {}

	@Override
	public void didFailLoad(boolean fromCache) {}

	@Override
	public boolean isIcon() {
		return false;
	}

	@Override
	public boolean isBundled() {
		return isBundled;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ThemedLoadable) {
			ThemedLoadable other = (ThemedLoadable) obj;
			return Objects.equals(other.getAssetPath(), getAssetPath()) &&
					Objects.equals(other.getAssetUrl(), getAssetUrl()) &&
					other.isTintable == isTintable() &&
					other.getThemedTintColor() == getThemedTintColor();
		}
		return super.equals(obj);
	}

	public boolean isTintable(){
		return this.isTintable;
	}

}

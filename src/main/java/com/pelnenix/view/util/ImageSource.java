/*
 * Resolves an image URL either from a direct asset URL or, when an icon name is set, from the
 * themed image JSON for that key. The icon name wins over the asset URL. Tintability is known only
 * for icons.
 */
package com.pelnenix.view.util;

import android.text.TextUtils;

import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSource {

    private String iconName;
    private String assetUrl;

    /**
     * Copies the builder's fields once, so later builder calls don't change this instance.
     */
    private ImageSource(Builder builder) {
        iconName = builder.iconName;
        assetUrl = builder.assetUrl;
    }

    public String getAssetUrl() {
        // A null or empty icon name falls back to the asset URL, which may itself be null.
        if (TextUtils.isEmpty(iconName)) {
            return BucketUtil.parseBucketFlag(assetUrl);
        }

        // For icons, get url from resource json
        final JSONObject imageObject = ResourceProxy.getThemedImageJsonForKey(iconName);
        if (imageObject != null) {
            try {
                return BucketUtil.parseBucketFlag(imageObject.getString("uri"));
            } catch (JSONException e) {
                // A theme entry without a string "uri" yields null, as does a missing entry.
                return null;
            }
        }

        return null;
    }

    public boolean isTintable() {
        if (TextUtils.isEmpty(iconName)) {
            return false;
        }

        final JSONObject imageObject = ResourceProxy.getThemedImageJsonForKey(iconName);
        // optBoolean gives false when "tintable" is absent, so only an explicit true enables
        // tinting.
        return imageObject != null && imageObject.optBoolean("tintable");
    }

    public static class Builder {
        private String iconName;
        private String assetUrl;

        public ImageSource build() {
            return new ImageSource(this);
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public Builder assetUrl(String assetUrl) {
            this.assetUrl = assetUrl;
            return this;
        }
    }
}

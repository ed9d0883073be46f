package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FullScreenImageLoader {
    /**
     * Ordered list sent as allPhotos; addAsset skips nulls, but addAllAssets adds the given list
     * as it is.
     */
    private final ArrayList<Asset> assets = new ArrayList<>();
    private final ArrayList<Asset> userAssets = new ArrayList<>();

    /**
     * Weak so the loader does not keep an activity alive; getContext returns null once it is gone.
     */
    private WeakReference<Context> contextRef;
    private String tableName;
    private String oid;

    public FullScreenImageLoader(Context context, String tableName, String oid) {
        this.tableName = tableName;
        this.oid = oid;
        setContext(context);
    }

    public FullScreenImageLoader(Context context) {
        this(context, null, null);
    }

    public void addAsset(Asset asset) {
        if (asset == null) {
            return;
        }

        assets.add(asset);
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        
        return null;
    }

    public void show(Asset asset) {
        if (asset == null) {
            return;
        }

        Bundle bundle = new Bundle();

        bundle.putParcelable("currentPhoto", asset);
        bundle.putParcelableArrayList("allPhotos", assets);
        bundle.putParcelableArrayList("userPhotos", userAssets);

        Context context = getContext();

        if (context == null) {
            return;
        }

        navigate(tableName, oid, bundle);
    }

     public void navigate(String tableName, String oid, Bundle bundle) {
        String url = "nx://gallery";

        CompassUriBuilder compassUriBuilder = new CompassUriBuilder(url);

        // Each parameter is added only when non-null, so a loader built without a table name or
        // oid opens the bare gallery URL.
        if(tableName != null) {
            compassUriBuilder.appendQueryParameter("tableName", tableName);
        }

        if(oid != null) {
            compassUriBuilder.appendQueryParameter("oid", oid);
        }

        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(contextRef.get(), compassUriBuilder.toString());
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    public void addAllAssets(List<Asset> assets) {
        this.assets.addAll(assets);
    }

    public void clearAllAssets() {
        this.assets.clear();
    }
}

/*
 * Holds the chosen photo URI and its thumbnail for the photo fragment. The two visibility
 * properties are opposites: the image shows when a URI is set, and the empty photo box shows
 * otherwise.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.pelnenix.bearing.client.util.BitmapTransformer;

public class SocialPostPhotoFragmentViewModel extends BaseObservable {
    private Bitmap thumbnail;
    private Uri uri;

    @Bindable
    public int getImageVisibility() {
        return uri == null ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public int getPhotoBoxVisibility() {
        return uri == null ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // The thumbnail is recomputed on every set, including a null URI, and then the bound views
        // are notified.
        thumbnail = BitmapTransformer.getThumbnail(uri);
        // Data binding property ids of the thumbnail and visibility properties
        notifyPropertyChanged(12);
        notifyPropertyChanged(1);
        notifyPropertyChanged(9);
    }

    public boolean hasPhoto() {
        return getUri() != null;
    }
}

/*
 * Entry point that casts Glide.with's RequestManager to GlideRequests, so callers get typed
 * GlideRequest builders.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {

    /**
     * @see Glide#with(Context)
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

}

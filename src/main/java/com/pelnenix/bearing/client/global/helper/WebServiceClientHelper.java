package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Locale;

/**
 * The identity this installation presents to the web services: the {@code User-Agent} and {@code Udid}
 * headers of every request.
 */
public final class WebServiceClientHelper {

    private static volatile WebServiceClientHelper instance;

    private String userAgent;

    private WebServiceClientHelper() {
    }

    @NonNull
    public static WebServiceClientHelper getInstance() {
        if (instance == null) {
            synchronized (WebServiceClientHelper.class) {
                if (instance == null) {
                    instance = new WebServiceClientHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @return e.g. {@code PelneNix/1.0 (Android 14; Pixel 8; srByx6uIp6)}: the app's release, the Android
     * version, the device model and the application oid
     */
    @NonNull
    public synchronized String userAgent() {
        if (userAgent == null) {
            Context context = ApplicationDelegate.getContext();
            userAgent = String.format(Locale.US, "PelneNix/%s (Android %s; %s; %s)",
                    context.getString(R.string.cc_release_version),
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    ApplicationDelegate.getAppOid());
        }
        return userAgent;
    }

    /**
     * @return the id of this installation (made on first use and kept in the app preferences)
     */
    @NonNull
    public String getDeviceUdid() {
        return PreferencesHelper.getDeviceId();
    }
}

/*
 * Stand-in for com.cvent.oss.android.util.ThreadUtil, a library of the app's maker that is not public.
 * Written from its callers: runs work on the main looper.
 */
package com.cvent.oss.android.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}

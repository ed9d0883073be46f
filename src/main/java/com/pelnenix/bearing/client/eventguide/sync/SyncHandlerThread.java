/*
 * Runs a background looper thread and hands out a lazily built Handler whose messages go to the
 * subclass's handleMessage on that thread.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

public abstract class SyncHandlerThread extends HandlerThread
{
    private Handler threadHandler;

    public SyncHandlerThread(String name)
    {
        super(name, 1);
    }

    @Nullable
    public Handler getHandler()
    {
        if (threadHandler == null)
        {
            onLooperPrepared();

            Looper looper = getLooper();
            // HandlerThread.getLooper gives null when the thread is not alive; the field then
            // stays null, so a later call after start tries again.
            if (looper == null)
                return null;

            threadHandler = new Handler(looper)
            {

                @Override
                public void handleMessage(Message msg) {
                    SyncHandlerThread.this.handleMessage(msg);
                }
            };
        }

        return threadHandler;
    }

    protected abstract void handleMessage(Message msg);
}

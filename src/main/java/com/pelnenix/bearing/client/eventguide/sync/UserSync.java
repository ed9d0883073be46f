/*
 * A sync task that synchronously refreshes the shared User and then reports completion through
 * SyncTaskHelper, optionally to a Messenger.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Messenger;

import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.model.User;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserSync implements ISyncTask {
    private final AtomicBoolean interrupt;

    public UserSync() {
        this(new AtomicBoolean());
    }

    /**
     * Passing a flag lets the caller share it; interrupt only ever sets it to true.
     */
    public UserSync(AtomicBoolean interrupt) {
        this.interrupt = interrupt;
    }

    @Override
    public void sync() {
        // Without a messenger, null is passed on to the done message.
        sync(null);
    }

    @Override
    public void sync(Messenger messenger) {
        User.getInstance().updateSynchronously();
        SyncTaskHelper.sendDoneMessage(this, messenger);
    }

    @Override
    public void interrupt() {
        interrupt.set(true);
    }
}

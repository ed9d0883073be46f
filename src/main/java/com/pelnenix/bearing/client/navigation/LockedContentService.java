package com.pelnenix.bearing.client.navigation;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows which of the selected event's launch items are locked (for attendees only), by their url: started by the
 * event guide when it opens the event, it reads the launch items once in the background; a screen bound to it asks
 * {@link #isLocked(String)} through {@link LockedContentVerifier}.
 */
public class LockedContentService extends Service {

    /** A screen that answers whether content (a launch item's url) is locked. */
    public interface LockedContentVerifier {
        boolean isLocked(String contentKey) throws InitializationError;
    }

    /** The locked state isn't known yet (the service isn't bound, or hasn't read the launch items). */
    public static class InitializationError extends Exception {
        public InitializationError() {
            super("the locked content service is not ready");
        }
    }

    /** The binder of a bound screen: the service itself. */
    public class LockedContentBinder extends Binder {
        public LockedContentService getService() {
            return LockedContentService.this;
        }
    }

    private final IBinder binder = new LockedContentBinder();
    private volatile Map<String, Boolean> lockedByUrl;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lockedByUrl == null) {
            new Thread(this::loadLaunchItems, "LockedContentService").start();
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void loadLaunchItems() {
        Map<String, Boolean> locked = new HashMap<>();
        List<LaunchItem> items = SyncObject.findByCriteria(LaunchItem.class, null);
        if (items != null) {
            for (LaunchItem item : items) {
                locked.put(item.getUrl(), item.isLocked());
            }
        }
        lockedByUrl = locked;
    }

    /** @return whether the launch item with this url is locked; false for content that is no launch item */
    public boolean isLocked(String contentKey) throws InitializationError {
        Map<String, Boolean> locked = lockedByUrl;
        if (locked == null) {
            throw new InitializationError();
        }
        return Boolean.TRUE.equals(locked.get(contentKey));
    }
}

package com.pelnenix.bearing.client.eventguide.map;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ISuccessFailure;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MapInflateManager will download and unpack maps.
 */
@SuppressWarnings({"WeakerAccess"})
public class MapInflateManager implements CCMapConstants {
    private static final String TAG = MapInflateManager.class.getSimpleName();

    // Created lazily by the getInstance accessors, which do no locking.
    private static MapInflateManager instance;
    // Held weakly so the singleton does not keep a context alive; getContext returns null once it
    // has been collected.
    WeakReference<Context> contextRef;
    WeakReference<ISuccessFailure> delegateRef;
    // isWorking reports true whenever this is non-null; the handler clears it when the thread
    // reports finished or cancelled.
    protected MapThread task;

    // The no-arg Handler binds to the Looper of the creating thread, which is also where the
    // content observer callbacks and the thread's delayed interrupt are delivered.
    private final Handler handler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only Integer obj values 1 and 2 are expected; any other code leaves the task
            // untouched.
            if (msg == null) return;

            // 1 = finished, 2 = failed/cancelled
            if (1 == (int)msg.obj) {
                CCLogger.verbose(TAG, "handleMessage: ", "map finished");
                task = null;
            } else if (2 == (int)msg.obj) {
                CCLogger.verbose(TAG, "handleMessage: ", "map failed");
                task = null;
            }
        }
    };

    // Any change under the selected event's maps URI re-runs updateMaps, so a sync that adds or
    // changes maps can start a download.
    private final ContentObserver contentObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            // Routes the older callback to the URI overload so both paths behave the same.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            MapInflateManager.this.updateMaps();
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }
    };

    // =============================================================================================
    // begin public interface

    // =============================================================================================
    // Singleton access points
    // =============================================================================================

    private MapInflateManager() {
    }

    /**
     * Singleton accessor for MapInflateManager shared instance.
     *
     * @return the shared instance
     */
    public static MapInflateManager getInstance() {
        if (null == instance) instance = new MapInflateManager();
        return instance;
    }

    /**
     * Singleton accessor for MapInflateManager shared instance.
     *
     * @param context
     * @return the shared instance
     */
    public static MapInflateManager getInstance(@Nullable Context context) {
        if (null == instance) instance = new MapInflateManager();
        // Every call rebinds the context, which also registers the content observer again.
        instance.setContext(context);
        return instance;
    }

    /**
     * Returns the context from the reference or null
     *
     * @return the context or null
     */
    @Nullable Context getContext() {
        if (null == contextRef) return null;
        return contextRef.get();
    }

    /**
     * Sets the context for this singleton. This sets or re-initializes the contextRef weak ref.
     *
     * @param context
     */
    public void setContext(Context context) {
        // The observer is unregistered only when the context changes; when the old context was
        // already collected nothing is unregistered.
        if (null != getContext() && getContext() != context) {
            unregisterContentObserver();
        }
        this.contextRef = new WeakReference<>(context);
        registerContentObserver(); // sets content observer for this context
    }

    /**
     * Sets the delegate of this load. It is held through a weak reference so that it can be
     * disposed before the load finishes.
     *
     * @param delegate
     */
    protected void setDelegate(ISuccessFailure delegate) {
        delegateRef = new WeakReference<>(delegate);
    }

    /**
     * Builds if necessary and/or returns the MapThread task for this load.
     *
     * @return task
     */
    @NonNull
    protected MapThread getTask() {
        // The thread takes the active event id from this context in its constructor, so the
        // context must be set before the first load.
        if (null == task) task = new MapThread(this, getContext(), handler);
        return task;
    }

    // =============================================================================================
    // Map Archive API
    // =============================================================================================

    public void updateMaps() {
        // Nothing to do without a selected event or with no maps at all.
        if (null == Event.getSelectedEvent()) return;
        List maps = SyncObject.allObjectsOfClass(Map.class);
        if (maps.isEmpty()) return;
        List mapsToLoad = new ArrayList<>();

        // Tiles are checked against the active event from ActiveEventHelper, not the selected
        // event tested above.
        Event activeEvent = ActiveEventHelper.getActiveEvent(getContext());
        if (null != activeEvent) {
            String eid = activeEvent.getOid();

            for (Object obj : maps) {
                Map map = (Map)obj;
                // If they are a downloaded map, and we don't have all their tiles locally, we want a download
                if (Map.MapType.GEO != map.getType() && !ImageMapHelper.tilesExistLocallyForMap(map, eid)) {
                    mapsToLoad.add(map);
                }
            }
            // MAPS_READY is cleared before starting so the maps read as unready until a load
            // completes; if a task already exists, loadMaps starts nothing new.
            if (mapsToLoad.size() > 0) {
                // Mark the maps as not ready before the download is started
                PreferencesHelper.setBooleanPreferenceForEvent(activeEvent.getOid(), PreferencesHelper.MAPS_READY, false);
                loadMaps();
            }
        }
    }

    /**
     * Register the provided contentObserver
     */
    private void registerContentObserver() {
        Event selectedEvent = Event.getSelectedEvent();
        if (null == selectedEvent) {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer - no event selected");
            return;
        }
        if (null == getContext()) return;

        // Descendants are observed too, so a change to a single map row also notifies.
        Uri uri = EventContentProvider.buildEntityUri(selectedEvent, "maps").build();
        if (null != uri && !TextUtils.isEmpty(uri.toString())) {
            try {
                // A rejected URI is logged and leaves the observer unregistered.
                getContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
            } catch (IllegalArgumentException e) {
                CCLogger.error(TAG, "registerContentObserver", "Unable to register content observer.", e);
            }
        } else {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer - uri = " + uri);
        }
    }

    /**
     * Unregister the stored contentObserver if we have one
     */
    private void unregisterContentObserver() {
        if (null == getContext()) return;
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Returns true if one of our MapThread instances are active
     *
     * @return workingStatus
     */
    public boolean isWorking() {
        return null != task;
    }

    /** Starts loading the maps unless a task is already running, in which case a warning is logged */
    public void startMapUnpack() {
        if (!isWorking()) {
            loadMaps();
        } else {
            CCLogger.warn(TAG, "startMapUnpack already working");
        }
    }

    /**
     * Downloads just the single map.
     *
     * @param map
     * @param delegate
     */
    public void loadSingleMap(Map map, ISuccessFailure delegate) {
        if (null == map) return;
        setDelegate(delegate);

        // If we are currently running a MapThread for another map we will interrupt it,
        // otherwise we keep it running
        if (null != task && !isUpdating(map)) {
            CCLogger.warn(TAG, "loadSingleMap: interrupting running map task.");
            // The old thread is cancelled and dropped so that loadMaps builds a fresh one.
            task.cancel();
            task = null;
        }
        loadMaps(); // This will initialize the task if necessary
    }

    /**
     * Will kick off a thread to load all non-local maps.
     */
    private void loadMaps() {
        // At most one thread is started; a call while a task exists is ignored.
        if (null == task) {
            task = getTask(); // Initialize the task
            task.start();
        }
    }

    /**
     * Convenience method which returns true if we are loading the given map.
     *
     * @param map
     * @return true if the map is being loaded
     */
    public boolean isUpdating(Map map) {
        if (null == task) return false;
        // The list is filled inside the thread's run, so just after start it can still be empty
        // and this returns false.
        List<Map> maps = task.getMapsToDownload();
        return null != maps && maps.contains(map);
    }

    /**
     * Returns a list of all the image maps of the given event.
     *
     * @param eid
     * @return the image maps
     */
    protected List<Map> getAllImageMaps(@NonNull String eid) {
        // Selects rows whose map_type is IMAGE from the event's own database.
        return (List<Map>)SyncObject.findByCriteria(false, Map.class, new DBContext.EventDb(eid),
                String.format("%s = ?", "map_type"),
                new String[]{Map.MapType.IMAGE.toString()}, null, null);
    }

    /**
     * Determines if the directory containing the tiles needs to be cleaned.
     *
     * @param dir
     * @return true if the directory needs to be cleaned
     */
    protected boolean mapsNeedCleanup(Map map, File dir) {
        // list returns null when dir is missing or is not a directory, which counts as nothing to
        // clean.
        String [] children = dir.list();
        if (null == children) return false;

        // For example, folders [1000, 2000] always need cleaning; a single folder needs cleaning
        // only when its name differs from the map's tile folder.
        if (children.length > 1) {
            return true; // Needs cleaned if more than 1 folder
        } else if (children.length == 1) { // Either a new map/new tiles and we have to cleanup or no updates available
            return !map.getTileFolderName().equals(children[0]); // True if we have new tiles for updating
        }
        return false; // The folder is empty and doesn't need cleaned
    }

    /**
     * Returns true if the child testFolder timestamp is newer than the compareMap timestamp
     *
     * @param testFolder
     * @param compareMap
     * @return true if the testFolder is newer
     */
    protected boolean folderIsNewer(String testFolder, Map compareMap) {
        Date newDate, currentDate;
        try {
            // Folder names are read as millisecond timestamps, so "2000" is newer than a tile
            // folder named "1000"; a non-numeric test folder counts as not newer.
            newDate = new Date(Long.valueOf(testFolder));
        } catch (NumberFormatException nfe) {
            CCLogger.error(TAG, "folderIsNewer", String.format("Error [testFolder=%s, compareMap=%s]. Error message = %s",
                    testFolder, compareMap.getTileFolderName(), nfe.getLocalizedMessage()), nfe);
            return false;
        }
        currentDate = new Date(Long.valueOf(compareMap.getTileFolderName()));
        return newDate.after(currentDate);
    }

    /**
     * Cancels any currently running map task.
     */
    public void stop() {
        if (isWorking()) {
            if (task.isAlive()) task.cancel();
            // The field is cleared even when the thread has already ended, so the next load
            // creates a new thread.
            task = null;
        }
    }
}

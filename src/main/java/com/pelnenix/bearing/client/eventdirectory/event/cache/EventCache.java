package com.pelnenix.bearing.client.eventdirectory.event.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SettingsHelper;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide cache of event JSON keyed by oid, persisted as one JSON object under
 * "cachedDownloadInfo" in the app settings.
 */
@Instrumented
public class EventCache
{
    private static EventCache instance;
    /**
     * useCacheForResult locks on this map, which is the same monitor the synchronized map uses, so
     * a whole block is atomic with respect to other calls on the map.
     */
    private final Map<String, JSONObject> hiddenCache = Collections.synchronizedMap(new LinkedHashMap<>());
    private boolean isDirty = false;

    private EventCache()
    {
        restoreCache();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The constructor loads the
     * stored cache from disk.
     */
    public static synchronized EventCache getInstance()
    {
        if(instance == null)
        {
            instance = new EventCache();
        }
        return instance;
    }

    //SYNCHRONOUS CACHE

    // This will provide a thread-safe and isolated working space with access to the full cache.
    // The cache stays locked while the block runs, so use with care.
    interface UsingCacheForResult<T>
    {
        T withCache(Map<String, JSONObject> cache);
    }

    <T> T useCacheForResult(@NonNull UsingCacheForResult<T> block)
    {
        synchronized(hiddenCache)
        {
            // The stored cache is re-read before the block runs when isDirty is set.
            if (isDirty)
            {
                restoreCache();
                isDirty = false;
            }
            return block.withCache(hiddenCache);
        }
    }

    public interface UsingCache
    {
        void withCache(Map<String, JSONObject> cache);
    }

    // This will provide a thread-safe and isolated working space with access to the full cache.
    // The cache stays locked while the block runs, so use with care.
    void useCache(@NonNull final UsingCache block)
    {
        useCacheForResult((cache) ->
        {
            block.withCache(cache);
            return null;

        });
    }

    public void updateCache(@NonNull final UsingCache block)
    {
        useCache(block);
        // save() takes the lock again separately, so a change made by another thread between the
        // block and the save is included in what gets written. Monitors are reentrant, so calling
        // this from inside a block does not deadlock.
        save();
    }

    // PRIVATE & PROTECTED METHODS

    // Restores the on-disk cache to a dictionary in-memory and assigns it to this EventCache object. Will not reflect changes made to the in-memory object unless saved.
    private void restoreCache()
    {
        // The cache is always stored in the app context.
        JSONObject settingJSON = (JSONObject)SettingsHelper.settingJSONForName("cachedDownloadInfo", DBContext.DBContextType.APP);
        // Entries are merged into the map and none are removed, so keys missing on disk stay in
        // memory. Values that are not JSON objects are skipped.
        if (settingJSON != null)
        {
            Iterator<String> i = settingJSON.keys();
            while (i.hasNext())
            {
                String key = i.next();
                JSONObject event = settingJSON.optJSONObject(key);
                if (event != null)
                {
                    hiddenCache.put(key, event);
                }
            }
        }
    }

    // Saves the in-memory cache to disk
    protected void save()
    {
        useCache((cache) ->
        {
            // The snapshot is built and written while the lock is held.
            JSONObject json = new JSONObject(cache);
            SettingsHelper.saveAppSettingValueForName(JSONObjectInstrumentation.toString(json), "cachedDownloadInfo");
        });
    }

    // METHODS

    /** Adds the event to the cache under its oid and saves the cache.
     *
     *  NOTE: This will add the 'flag' element to the event JSONObject!
     *
     * @param eventDetails The JSONObject representing the event to be cached
     * @param flag The flag stored on the event
     * @return The updated event details object
     */
    @NonNull
    public JSONObject addEventToCache(@NonNull JSONObject eventDetails, @Nullable String flag)
    {
        // Add the flag
        try
        {
            // This mutates the caller's object. A null flag removes the "flag" key. A
            // JSONException is swallowed, and the event is still cached.
            eventDetails.put("flag", flag);
        }
        catch (JSONException e)
        {
        }

        // Update cache
        final String oid = eventDetails.optString("oid");
        updateCache((cache) ->
        {
            // An existing entry with the same oid is replaced.
            JSONObject prev = cache.put(oid, eventDetails);
        });

        return eventDetails;
    }

    public void removeEventFromCache(@Nullable String oid)
    {
        // Ignore null oids
        if (oid == null)
        {
            return;
        }

        updateCache((cache) ->
        {
            JSONObject removed = cache.remove(oid);
        });
    }

    // Return the JSONObject for the given oid if it exists in the cache, otherwise null.
    @Nullable
    public JSONObject getCachedEvent(@Nullable String oid)
    {
        JSONObject result = null;

        // A null or empty oid returns null without taking the lock.
        if (!TextUtils.isEmpty(oid))
        {
            result = useCacheForResult((cache) -> {
                return cache.get(oid);
            });
        }

        return result;
    }
}

package com.pelnenix.bearing.client.eventdirectory.event.cache;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SettingsHelper;

// Handling some basic caching of data in the settings table.
// NOTE: These caches are not thread-safe. Any additional locking is required to ensure consistent data.
public abstract class ADataModelCache<T>
{
    protected ADataModelCache() {}

    private T _cache;

    protected abstract String getCacheKey();
    protected abstract DBContext.DBContextType getDBContext();
    protected abstract T newCache();

    // Returns a strongly-typed object corresponding to this cache.
    // NOTE: Updates to the returned object are not propagated to the settings table until setCache() is called.
    public T getCache()
    {
        // Loaded lazily on first access. If nothing is stored, newCache() is used, so the result
        // is null only if newCache() returns null.
        if (this._cache == null)
        {
            this._cache = restoreCache();
            if (this._cache == null)
            {
                this._cache = newCache();
            }
        }
        return this._cache;
    }

    protected T restoreCache()
    {
        // The cast to T is unchecked, so a stored value of the wrong type fails where it is used,
        // not here.
        return (T)SettingsHelper.settingJSONForName(this.getCacheKey(), this.getDBContext());
    }

    // Saves the in-memory cache to disk
    protected void save()
    {
        this.setCache(_cache);
    }

    protected void setCache(T newCache)
    {
        // Passing null resets the cache to a fresh value and persists that value.
        if (newCache == null)
        {
            newCache = this.newCache();
        }
        this._cache = newCache;
        if (this._cache != null)
        {
            // Only APP and EVENT contexts are written to settings. Any other context updates
            // memory only.
            switch (this.getDBContext())
            {
                case APP:
                    SettingsHelper.saveAppSettingValueForName(this._cache.toString(), this.getCacheKey());
                    break;

                case EVENT:
                    SettingsHelper.saveEventSettingValueForName(this._cache.toString(), this.getCacheKey(), true);
                    break;
            }
        }
    }
}

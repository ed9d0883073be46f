/*
 * Supplies the event theme as JSON and holds it in a static cache that is built on first use. The
 * theme comes from the first row of the "themes" table. When there is none, it is read from
 * theme.json in the event asset folder and saved to the table; failing both, an empty Theme with
 * no theme_json is used. refreshCachedThemeJson parses that string into the cache, leaving it null
 * when there is no theme or the JSON is invalid.
 */
package com.pelnenix.bearing.client.model;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable ( tableName = "themes")
public class Theme extends SyncObject
{

    private static final String TAG = Theme.class.getSimpleName();
    // Shared by all callers and set only in refreshCachedThemeJson. Null stands both for not yet
    // loaded and for no usable theme.
    private static JSONObject _cachedThemeJson;

    protected Theme()
    {
        super();
    }

    @Nullable
    private static JSONObject getCachedThemeJson()
    {
        // Because a failed load also leaves null, every call after a failure reads the database
        // and the filesystem again.
        if (_cachedThemeJson == null)
        {
            refreshCachedThemeJson();
        }
        return _cachedThemeJson;
    }

    /**
     * Returns the cached event theme JSON, loading it on first access.
     */
    @Nullable
    public static JSONObject getThemeAsJson()
    {
        return getCachedThemeJson();
    }

    public String getThemeJson()
    {
        return getAsString( "theme_json" );
    }

    public void setColThemeJson( String themeJson )
    {
        put( "theme_json", themeJson );
    }

    // **************************************************************************
    // SyncObject Implementation
    // **************************************************************************

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put( "theme_json", String.class );
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames()
    {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType( String propertyName )
    {
        return propertyNamesAndTypes().get( propertyName );
    }

    public static Theme getEventTheme()
    {
        // Null criteria means no filter, so whichever row is found first is used.
        Theme theme = findFirstByCriteria(Theme.class, null);
        if (theme == null)
        {
            // fetch the theme from the filesystem
            theme = fetchFromFilesystem();
        }

        // The fallback keeps the result non-null. Its theme_json is null, which
        // refreshCachedThemeJson treats as no theme.
        if (theme == null)
        {
            theme = new Theme();
        }
        return theme;
    }

    /**
     * Populates the Theme model instance using data on the filesystem.
     *
     * @return the Theme instance or null if the theme data can't be loaded.
     */
    private static Theme fetchFromFilesystem()
    {
        File themeFile = new File( FileManager.getEventAssetAbsolutePath(), "theme.json" );
        if ( themeFile.exists() )
        {
            Theme theme = new Theme();
            String themeJson;

            try
            {
                FileInputStream inputStream = new FileInputStream(themeFile);
                // Reads the whole file as UTF-8 text and stores it as is, without checking that it
                // is valid JSON.
                themeJson = CharStreams.toString( new InputStreamReader( inputStream, "UTF-8" ) );
                theme.setColThemeJson(themeJson);
                // After this save, later calls to getEventTheme find the database row and skip the
                // file.
                theme.save(); // cache in the app database.
                inputStream.close();
                return theme;
            }
            catch ( IOException ioe )
            {
                CCLogger.error(TAG, "fetchFromFilesystem: ", "failed to load theme data", ioe);
                return null;
            }

        }
        CCLogger.warn(TAG, "fetchFromFilesystem: ", "no theme data available on filesystem.");
        return null;
    }


    // Rebuilds the cache from the current theme data. Invalid JSON does not throw; it is logged
    // and the cache is cleared.
    public static void refreshCachedThemeJson()
    {
        String themeJsonStr = getEventTheme().getThemeJson();
        if( themeJsonStr == null )
        {
            CCLogger.warn( TAG, "refreshCachedThemeJson: no event theme" );
            _cachedThemeJson = null;
        }
        else
        {
            try
            {
                _cachedThemeJson = new JSONObject( themeJsonStr );
            }
            catch (JSONException ex)
            {
                CCLogger.error(TAG, "refreshCachedThemeJson", "failed to get JSONObject", ex);
                _cachedThemeJson = null;
            }

        }
    }
}

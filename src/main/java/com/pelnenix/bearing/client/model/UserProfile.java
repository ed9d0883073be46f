package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.util.CCLogger;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides simple access to the user profile for any event.
 * There can only be one.  Use getEventProfile(...) to get a particular profile
 * for an event.  Use getSelectedEventProfile() to get the profile for the context
 * of the active event.
 */
@DBContext( DBContext.DBContextType.APP )
@DatabaseTable( tableName = UserProfile.TABLE_NAME )
public class UserProfile extends SyncObject
{
    public static final String TAG = "UserProfile";

    /** The event oid to which this user profile belong. */
    final static private String COL_EVENT_OID = "event_oid";
    /** The cached access token for this user profile. */
    final static private String COL_ACCESS_TOKEN = "access_token";
    /** The cached user_json received from the login call. */
    final static private String COL_USER_JSON = "user_json";
    /** The cached last_user_json. */
    final static private String COL_LAST_USER_JSON = "last_user_json";
    /** The events with which the user is associated. */
    final static private String COL_ASSOCIATED_EVENTS = "associated_events";
    /** The user's ident. */
    final static private String COL_IDENT = "ident";

    static final String TABLE_NAME = "users";

    /**
     * Provides the property names and types of the json, as well as the
     * names of the properties as represented in SQLite.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> nameTypeMap = super.propertyNamesAndTypes();

        // The event oid. This is used to associate the user with a particular event.
        nameTypeMap.put( COL_EVENT_OID, String.class );

        // token property value
        nameTypeMap.put( COL_ACCESS_TOKEN, String.class );

        // user user_json property value
        nameTypeMap.put( COL_USER_JSON, String.class );
        // user last_user_json property value
        nameTypeMap.put( COL_LAST_USER_JSON, String.class );

        nameTypeMap.put( COL_ASSOCIATED_EVENTS, String.class );

        // ident parameter of the user
        nameTypeMap.put( COL_IDENT, String.class );

        return nameTypeMap;
    }

    @Override
    public Set<String> propertyNames()
    {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType( String parameterName )
    {
        return propertyNamesAndTypes().get( parameterName );
    }

    //region Class Pass-Thru Methods
    public String getEventOid()
    {
        // Lookups go through the same column names registered in propertyNamesAndTypes.
        return this.getAsString( COL_EVENT_OID );
    }

    public void setEventOid( String value )
    {
        put( COL_EVENT_OID, value );
    }

    public String getAccessToken()
    {
        return this.getAsString( COL_ACCESS_TOKEN );
    }

    public void setAccessToken( String value )
    {
        put( COL_ACCESS_TOKEN, value );
    }

    public String getUserJson()
    {
        return this.getAsString( COL_USER_JSON );
    }

    /**
     * Returns null when no user json is stored or it does not parse; a parse failure is logged
     * with the raw string.
     */
    public JSONObject getUserInfoJson()
    {
        JSONObject userInfoJson = null;
        String userJson = getUserJson();
        if ( userJson != null )
        {
            try
            {
                userInfoJson = new JSONObject( userJson );
            }
            catch ( JSONException e )
            {
                CCLogger.error( TAG, "getUserInfoJson", String.format( "Error - unable to convert string in COL_USER_JSON to JSONObject. [userJSON = %s]. Error message = %s", userJson, e.getLocalizedMessage() ), e );
            }
        }

        return userInfoJson;
    }

    /**
     * getJSONObject throws rather than returning null, so a missing "extra" or "oid" ends in the
     * catch and null is returned.
     */
    @SuppressWarnings( "ConstantConditions" )
    public String getUserOid()
    {
        JSONObject userInfoJson = getUserInfoJson();
        if ( userInfoJson != null )
        {
            try
            {
                userInfoJson = userInfoJson.getJSONObject( "extra" );
                if ( userInfoJson != null )
                {
                    return userInfoJson.getString( "oid" );
                }
            }
            catch ( JSONException e )
            {
                // If "extra" was missing, the whole user json is logged; if only "oid" was
                // missing, just the "extra" object is.
                CCLogger.error( TAG, "getUserOid", String.format( "Error - unable to get oid from user json [userJSON = %s]", userInfoJson ) );
            }
        }

        return null;
    }

    public void setIdent( String value )
    {
        put( COL_IDENT, value );
    }

    public String getIdent()
    {
        return this.getAsString( COL_IDENT );
    }

    public void setUserJson( String value )
    {
        // The value must be stored first, because getUserInfoJson reads it back from the stored
        // column.
        put( COL_USER_JSON, value );

        // In case it hasn't been set before.
        JSONObject jsonObject = getUserInfoJson();
        if ( jsonObject != null )
        {
            try
            {
                // The ident comes from "extra.ident". If either is missing the error is logged and
                // any earlier ident stays as it was.
                JSONObject miscJson = jsonObject.getJSONObject( "extra" );
                if ( miscJson != null )
                {
                    String ident = miscJson.getString( "ident" );
                    setIdent( ident );
                }
            }
            catch ( JSONException e )
            {
                CCLogger.error( TAG, "setUserJson", "Could not set ident from " + value, e );
            }
        }
    }

    public void setLastUserJson( String value )
    {
        put( COL_LAST_USER_JSON, value );
    }

    public void setAssociatedEvents( String value )
    {
        put( COL_ASSOCIATED_EVENTS, value );
    }
    //endregion

    //region Static Get Methods
    public static UserProfile getSelectedEventProfile()
    {
        // Returns null when no event is selected, because getEventProfile returns null for a null
        // oid.
        String eventOid = Event.getSelectedEventOid();
        return getEventProfile( eventOid );
    }

    public static UserProfile getEventProfile( String eventOid )
    {
        if ( eventOid == null )
        {
            return null;
        }

        // The event oid is bound as a query argument, and only the first matching row is returned.
        return UserProfile.findFirstByCriteria( UserProfile.class, String.format( "%s = ?", COL_EVENT_OID ), eventOid );
    }

    public static boolean hasProfileForEvent( String eventOid )
    {
        return getEventProfile( eventOid ) != null;
    }

    public static void deleteEventProfile( String eventOid )
    {
        UserProfile userProfile = getEventProfile( eventOid );
        if ( userProfile == null )
        {
            return;
        }

        // There can only be one.  So if deleting doesn't return a single row, then that's wrong.
        boolean didDelete = userProfile.delete() == 1;
        if ( didDelete == false )
        {
            CCLogger.warn( TAG, "deleteEventProfile", String.format( "Could not delete profile = %s", userProfile ) );
        }

    }
    //endregion
}

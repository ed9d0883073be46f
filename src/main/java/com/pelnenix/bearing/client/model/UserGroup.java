/*
 * Keeps the local user_groups table in step with a list of group oids. updateUserGroupOids reads
 * the stored oids, inserts each new one through a UserGroup instance's save, and deletes those
 * that dropped out; given null, it clears the whole table instead. Each instance only collects
 * column values until save inserts them into the EVENT database. deleteAllUserGroupOids notifies
 * two list URIs of the selected event before clearing the table, and getGroupOidsCountFromDb
 * counts the stored rows.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = UserGroup.TABLE_NAME)
public class UserGroup
{
    static final String TABLE_NAME = "user_groups";
    /**
     * Column holding the group oid; the insert in save also receives it as an argument, and the
     * deletes match rows on it.
     */
    final private static String NEW_RECORD_OID = "oid";

    /**
     * Column values for one row, filled by setOid and setId and written by save.
     */
    private ContentValues contentValues = new ContentValues();

    public UserGroup()
    {
    }

    public UserGroup( String oid )
    {
        this();
        setOid( oid );
    }

    public void save()
    {
        // The helper returns the new row id; a negative id leaves pk unset.
        long id = StorageManager.getInstance().getDatabaseQueryHelper().insertOrThrow( DBContext.DBContextType.EVENT, TABLE_NAME, NEW_RECORD_OID, contentValues );
        if ( id >= 0 )
            setId( id );
    }

    public void setId( long id )
    {
        contentValues.put( "pk", id );
    }

    public void setOid( String oid )
    {
        contentValues.put( NEW_RECORD_OID, oid );
    }

    public static boolean updateUserGroupOids( @Nullable List<String> newUserGroupOids )
    {
        List<String> myUserGroups = getUserGroupOids();
        // The comparison is order-sensitive: stored {"a","b"} against new {"b","a"} is not equal,
        // so the method goes on, inserts nothing, deletes nothing and still returns true.
        if ( myUserGroups.equals( newUserGroupOids ) )
        {
            return false;
        }
        else if ( myUserGroups.isEmpty() && newUserGroupOids == null )
        {
            // Nothing is stored and null is given, so there is nothing to clear and no
            // notifications are sent.
            return false;
        }

        if ( newUserGroupOids == null )
        {
            // Null clears the table through deleteAllUserGroupOids, which also sends change
            // notifications; an empty list instead reaches the delete below, removing every stored
            // oid without notifying.
            deleteAllUserGroupOids();
            return true;
        }

        for ( String oid : newUserGroupOids )
        {
            // Membership is checked against the stored list, so only oids not already in the table
            // are inserted.
            if ( myUserGroups.contains( oid ) == false )
            {
                new UserGroup( oid ).save();
            }
        }

        // now delete all the ones no longer in the list
        List<String> oidsToDelete = new ArrayList<>();
        for ( String oid : myUserGroups )
        {
            if ( newUserGroupOids.contains( oid ) == false )
            {
                oidsToDelete.add( oid );
            }
        }

        // Removes the rows whose oid is in oidsToDelete, without the notifications that
        // deleteAllUserGroupOids sends.
        StorageManager.getInstance().getDatabaseQueryHelper().delete( DBContext.DBContextType.EVENT, TABLE_NAME, NEW_RECORD_OID, oidsToDelete );
        return true;
    }

    @NonNull
    private static List<String> getUserGroupOids()
    {
        Cursor userGroupCursor = null;
        try
        {
            // Reads just the oid column from every row, with no filter or order.
            userGroupCursor = StorageManager.getInstance().getDatabaseQueryHelper().query( DBContext.DBContextType.EVENT, TABLE_NAME, new String[] {NEW_RECORD_OID}, null, null, null, null, null );
            List<String> oids = new ArrayList<>();
            if ( userGroupCursor != null && userGroupCursor.moveToFirst() )
            {
                do
                {
                    oids.add( userGroupCursor.getString( userGroupCursor.getColumnIndex( NEW_RECORD_OID ) ) );
                }
                while ( userGroupCursor.moveToNext() );
                return oids;
            }
            else
            {
                // An empty, immutable result when there is no cursor or no rows; callers only read
                // it.
                return Collections.emptyList();
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading throws; the returned
            // list holds the strings already read.
            if ( userGroupCursor != null )
                userGroupCursor.close();
        }
    }

    public static int deleteAllUserGroupOids()
    {
        // Building the notification URIs needs the selected event; with none, nothing is deleted
        // and 0 is returned.
        Event selectedEvent = Event.getSelectedEvent();
        if ( selectedEvent == null )
        {
            return 0;
        }
        ContentResolver contentResolver = ApplicationDelegate.getContext().getContentResolver();
        // Observers of these two list URIs are notified before the rows are removed.
        contentResolver.notifyChange( EventContentProvider.buildListUri( selectedEvent, "multi-level-lists" ).build(), null );
        contentResolver.notifyChange( EventContentProvider.buildListUri( selectedEvent, "event-compass" ).build(), null );
        // Returns the row count reported by the helper's deleteAll.
        return StorageManager.getInstance().getDatabaseQueryHelper().deleteAll( DBContext.DBContextType.EVENT, TABLE_NAME );
    }

    /** Convenience method to get the count of the user groups from DB */
    public static int getGroupOidsCountFromDb()
    {
        int userGroupCount = 0;
        Cursor userGroupCursor = null;
        try
        {
            userGroupCursor = StorageManager.getInstance().getDatabaseQueryHelper().query( DBContext.DBContextType.EVENT,
                                                                   true,
                                                                   TABLE_NAME,
                                                                   null,
                                                                   null,
                                                                   null,
                                                                   null,
                                                                   null,
                                                                   null,
                                                                   null);
            if ( userGroupCursor != null )
            {
                // Counts the rows of a query over the whole table; a null cursor leaves the count
                // at 0.
                userGroupCount = userGroupCursor.getCount();
            }

        }
        finally
        {
            if ( userGroupCursor != null )
            {
                userGroupCursor.close();
            }
        }
        return userGroupCount;
    }
}

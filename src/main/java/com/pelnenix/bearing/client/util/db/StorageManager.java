package com.pelnenix.bearing.client.util.db;

import static com.pelnenix.bearing.client.annotation.DBContext.DBContextType.APP;
import static com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * The <code>StorageManager</code> class provides a single point of entry for clients
 * to create and interact with databases in the application.  Clients connect to an
 * event database by calling {@link #getWritableDatabase()}.  There is a single instance of
 * a database open, for a particular event, with the ability to switch events if more than
 * one event is available.  In addition, the <code>StorageManager</code> can load and read assets.
 * </p>
 *
 */
public class StorageManager
{
    public static final String TAG = StorageManager.class.getSimpleName();

    protected static String activeEventOid;  // Represents the event that the current database is open for (or null if no databases are open)
    private final Map<String, DatabaseHelper> eventDatabases = new HashMap<String, DatabaseHelper>();

    private DatabaseHelper appDatabaseHelper;
    private DatabaseQueryHelper queryHelper;

    /**
     * The singleton instance.
     */
    private static volatile StorageManager instance;

    // Locks guarding the event database helpers and the app database helper.
    private static final Object EVENT_DB_MUTEX = new Object();
    private static final Object APP_DB_MUTEX = new Object();


    private StorageManager()
    {
        // Prevent from being instantiated outside of class
    }


    /**
     * Provides access to the singleton <code>StorageManager</code> instance.
     *
     * @return the singleton instance.
     */
    public static synchronized StorageManager getInstance()
    {
        if (instance == null)
        {
            instance = new StorageManager();
        }

        return instance;
    }


    /**
     * The <code>Object</code> used by this class to enforce thread safety.
     *
     * @param dbType the type of database you want to use (App or Event)
     *
     * @return the thread lock
     */
    public static Object getMutexObject(DBContextType dbType)
    {
        return dbType == APP ? APP_DB_MUTEX : EVENT_DB_MUTEX;
    }


    /**
     * The name of the active event's database.
     *
     * @return the database name
     */
    @Nullable
    public static String getEventDBName()
    {
        return getEventDBName(null);
    }


    /**
     * The name of the event's database.
     *
     * @param eventOid the event's OId
     *
     * @return the database name
     */
    @Nullable
    public static String getEventDBName(@Nullable String eventOid)
    {
        if (eventOid == null)
        {
            eventOid = activeEventOid;
        }

        return eventOid == null ? null : (eventOid + ".sqlite3");
    }


    /**
     * The name of the event's database returned by the bundle source.
     *
     * @param eventOid the event's OId
     *
     * @return the database name
     */
    public static String getEventDBSourceName(@Nullable String eventOid)
    {
        if (eventOid == null)
        {
            return null;
        }

        return "database-" + eventOid + ".db";
    }


    /**
     * Sets the OId of the Event for which the database is currently configured.
     *
     * @param newEventOid id of the new event
     */
    public static void setEventDatabaseOid(String newEventOid)
    {
        activeEventOid = newEventOid;
    }


    /**
     * The Event Oid associated with the active database.
     *
     * @return the event Oid
     */
    public static String getEventDatabaseOid()
    {
        return activeEventOid;
    }

    /**
     * The query helper for the active event database.
     *
     * @return query helper object
     */
    public DatabaseQueryHelper getDatabaseQueryHelper()
    {
        if (queryHelper == null)
        {
            queryHelper = new DatabaseQueryHelper();
        }

        return queryHelper;
    }

    /**
     * The {@code SQLiteDatabaseHolder} for the given database context.
     *
     * @return the instance of local database between the App instance and the DB.
     */
    @Nullable
    protected SQLiteDatabaseHolder getWritableDatabaseForDBContext(@NonNull DBContext dbContext)
    {
        SQLiteDatabaseHolder sqliteDatabase = null;

        uiThreadCheck();

        synchronized (getMutexObject(EVENT))
        {
            // Get your helper if your context is not the App database context.
            DatabaseHelper databaseHelper = getDatabaseOpenHelper(dbContext);

            // Some corner cases will have a way for a helper not to be able to return your
            // Context, so do a null check here.
            if (databaseHelper != null)
            {
                sqliteDatabase = databaseHelper.getWritableDatabase();
            }
        }

        return sqliteDatabase;
    }

    /**
     * The {@code SQLiteDatabaseHolder} for the given database type.
     *
     * @return the instance of local database between the App instance and the DB.
     */
    @Nullable
    protected SQLiteDatabaseHolder getWritableDatabaseForDBContext(@NonNull DBContextType dBContext)
    {
        SQLiteDatabaseHolder sqliteDatabase = null;

        DatabaseHelper databaseHelper;

        if (EVENT.equals(dBContext))
        {
            databaseHelper = getDatabaseOpenHelper(dBContext);

            // Some corner cases will have a way for a helper not to be able to return your
            // Context, so do a null check here.
            if (databaseHelper != null)
            {
                sqliteDatabase = databaseHelper.getWritableDatabase();
            }
        }

        else
        {
            sqliteDatabase = getAppDatabaseOpenHelper().getWritableDatabase();
        }

        return sqliteDatabase;
    }

    /**
     * The active event's {@code SQLiteDatabaseHolder}.
     *
     * @return the instance of local database between the App instance and the DB.
     */
    @Nullable
    public SQLiteDatabaseHolder getWritableDatabase()
    {
        uiThreadCheck();
        return getWritableDatabaseForDBContext(EVENT);
    }

    /**
     * The {@code DatabaseHelper} for the application database, created on first use.
     *
     * @return the helper for the local application database.
     */
    @NonNull
    protected DatabaseHelper getAppDatabaseOpenHelper()
    {
        synchronized (APP_DB_MUTEX)
        {
            if (appDatabaseHelper == null)
            {
                appDatabaseHelper = new AppDatabaseOpenHelper(ApplicationDelegate.getContext());
            }
            return appDatabaseHelper;
        }
    }


    /**
     * The {@code DatabaseHelper} for the event of the given context, created on first use.
     *
     * @return the helper for the local event database.
     */
    @Nullable
    public DatabaseHelper getEventDatabaseOpenHelper(@NonNull DBContext dbContext)
    {
        String eventOid = dbContext.getEventOid() != null ? dbContext.getEventOid() : null;

        // No event? That's a problem here, but send your help back to anyone checking in.
        if(eventOid == null)
        {
            return null;
        }
        // Okay, I have the event.  Let's get the helper for it.
        synchronized(EVENT_DB_MUTEX)
        {
            if (eventDatabases.get(eventOid) == null)
            {
                EventDatabaseOpenHelper helper = new EventDatabaseOpenHelper(ApplicationDelegate.getContext(), eventOid);

                // If the helper couldn't get the database name, don't give them a dead one back.
                if (helper.getDBName() == null)
                {
                    CCLogger.warn(TAG, "getEventDatabaseOpenHelper: ", "attempted to open event database without event");

                    return null;
                }
                eventDatabases.put(eventOid, helper);
            }
            return eventDatabases.get(eventOid);
        }
    }

    /**
     * The handle for the correct database, based on the two options:  APP or EVENT.  In the case that
     * the DB context is EVENT and there is no current active event, it will return null.
     *
     * @param dbType The type of Database that you want the helper for.
     * @return the Database Helper instance.  It may be null if there is no active event
     */
    @Nullable
    protected DatabaseHelper getDatabaseOpenHelper(@NonNull DBContextType dbType)
    {
        // APP is easy, and EVENT is returned from the active event context.
        DatabaseHelper helper;
        if(APP == dbType)
        {
            helper = getAppDatabaseOpenHelper();
        }
        else
        {
            // Figure out the current event context, and return that.  There may not be
            // an active event, so get the current context and null-check.
            DBContext context = getCurrentDbContext();
            if(context == null)
            {
                helper = null;
            }
            else
            {
                helper = getDatabaseOpenHelper(context);
            }
        }

        return helper;
    }

    /**
     * The handle for the correct database, based on the context the caller wants to work in.
     * Can return null if there is no active event.
     *
     * @param dbContext Database Context Object which will give you the type and the event info.
     *
     * @return Database Helper instance.  This may be null if there is no active event.
     */
    @Nullable
    protected DatabaseHelper getDatabaseOpenHelper(@NonNull DBContext dbContext)
    {
        return dbContext instanceof DBContext.AppDb ? getAppDatabaseOpenHelper() : getEventDatabaseOpenHelper(dbContext);
    }


    /**
     * Closes the event database that has the given event Oid.
     *
     * @param eventOid the event's OId
     */
    public void closeEventDatabase(@Nullable String eventOid)
    {
        // The eventOid is null.
        if (eventOid == null)
        {
            CCLogger.warn(TAG,"event oid is null");
        }
        else
        {
            // We have an event oid.
            closeEventDatabase(new DBContext.EventDb(eventOid));
        }
    }



    /**
     * Closes the event database that has the passed in the DB Context.
     *
     * @param dbContext - The Context of the DB that you want to close
     */
    public void closeEventDatabase(@NonNull DBContext dbContext)
    {
        synchronized (getMutexObject(EVENT))
        {
            // Get the helper for this database context, check that it even exists before attempting to do something.
            if (eventDatabases.get(dbContext.getEventOid()) != null)
            {
                // Close it down with deliberateness.
                eventDatabases.get(dbContext.getEventOid()).close();
                // Remove it from the configuration
                eventDatabases.remove(dbContext.getEventOid());
            }
        }
    }

    /**
     * Closes the app database.
     */
    public void closeAppDatabase()
    {
        synchronized (getMutexObject(APP))
        {
            if (appDatabaseHelper != null)
            {
                appDatabaseHelper.close();
                appDatabaseHelper = null;
            }
        }
    }


    /**
     * Closes the event database of the given context together with the App database, so both get reopened on next access.
     *
     * @param eventContext the Db Context for the event Db
     */
    public void forceReloadDatabase(@NonNull DBContext eventContext)
    {
        final String eventOid = eventContext.getEventOid();
        if(eventOid != null)
        {
            synchronized (EVENT_DB_MUTEX)
            {
                if(eventDatabases.get(eventOid) != null)
                {
                    eventDatabases.get(eventOid).close();
                    eventDatabases.remove(eventOid);
                }
            }
        }

        forceReloadAppDatabase();
    }


    /**
     * Closes the App database so it gets reopened on next access.
     */
    public void forceReloadAppDatabase()
    {
        synchronized (APP_DB_MUTEX)
        {
            if (appDatabaseHelper != null)
            {
                appDatabaseHelper.close();
                appDatabaseHelper = null;
            }
        }
    }


    /**
     * Initialize the asset file path with an empty ".nomedia" file to prevent bundled assets and attachments from appearing
     * in native gallery and media apps.
     */
    public static void initAssetFileSystem()
    {
        final String assetPath = FileManager.getAssetAbsolutePath();
        try
        {
            File file = new File(assetPath);
            // First create the associated asset path if it doesn't exist yet.
            if (!file.exists())
            {
                if (!file.mkdirs())
                {
                    CCLogger.error("StorageManager failed to make asset file path directory");
                }
            }

            File realFile = new File(assetPath + ".nomedia");
            realFile.createNewFile();
        }

        catch (Exception e)
        {
            CCLogger.error(TAG, "initAssetFileSystem", String.format("Error - failed to create .nomedia file. assetPath = %s Error message = %s",
                    assetPath, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Request a context for the currently active event.  You can't get a DBContext
     * here without an activeEventOid.
     *
     * @return the  New Db Context which pairs with the current Event Oid.
     */
    @Nullable
    private DBContext getCurrentDbContext()
    {
        String eventOid = activeEventOid;
        if(eventOid == null)
        {
            return null;
        }

        return new DBContext.EventDb(eventOid);
    }

    private static void uiThreadCheck()
    {
        if (ThreadUtil.isOnMainThread())
        {
            CCLogger.error(TAG, "query: ", "database access from UI thread.  This is known to cause lockups.  In the future this will throw an exception.", new DatabaseException("Database access from UI thread"));
        }
    }
}

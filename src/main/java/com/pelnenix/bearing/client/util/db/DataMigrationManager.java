/*
 * Saves user-generated rows out of the app or event database into a temporary file and later
 * writes them back. saveUserData walks the table list for a context type, loads every object of
 * each existing table's model class, serializes the kept ones to JSON strings, and writes the list
 * with Java serialization to the path from userDataFile. restoreUserData reads that list back,
 * deserializes and saves each object, then deletes the file. databaseRecopyNeeded compares the
 * bundled schema version with the one stored in preferences. The single shared instance and its
 * cached file path are the state both halves rely on.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.IUserSettingable;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Constants;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class that saves and restores user generated data.
 *
 * Tables that hold this data should be listed in these two arrays:
 *
 * DATA_TABLES_EVENT_DEFAULT_LIST
 * DATA_TABLES_APP_DEFAULT_LIST
 *
 */
@Instrumented
public class DataMigrationManager {

    /**
     * Used for EVENT and every other non-APP type. Each name is mapped to a model class through
     * EntityMetadata.modelClassForTableName, so a table added here saves nothing unless that
     * lookup knows its name.
     */
    protected static final String[] DATA_TABLES_EVENT_DEFAULT_LIST = new String[]{
            "event_settings",
            "themes",
            "bookmarks",
            "compass_items",
            "ratings",
            "contacts",
            "reminders",
            "schedule_items",
            "schedule_item_invitees",
            "notifications",
            "deleted_items"
    };

    /**
     * saveUserData maps only these three names to classes by hand, so any other name added here
     * would be checked for existence but never saved.
     */
    protected static final String[] DATA_TABLES_APP_DEFAULT_LIST = new String[]{
            "app_settings",
            "events",
            "users"
    };

    /**
     * Filled on the first call to userDataFile and reused after that.
     */
    protected String userDataFile;

    /** The tables API version of the bundled app database. */
    public static final int APP_DB_VERSION = 11136;

    /**
     * Public and non-final, but changing it after userDataFile has run does not affect the cached
     * path.
     */
    public static String USER_DATA_FILENAME = "userDataRestore.tmp";
    private static final String TAG = DataMigrationManager.class.getSimpleName();

    private static volatile DataMigrationManager instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the private
     * constructor leaves this as the only way to get an instance.
     */
    public static DataMigrationManager getInstance() {
        if (instance == null) {
            instance = new DataMigrationManager();
        }

        return instance;
    }

    private DataMigrationManager() { }

    // User data file

    public String userDataFile() {
        // The path is built once and cached, so later changes to the temp directory or to
        // USER_DATA_FILENAME are not picked up.
        if (userDataFile == null) {
            userDataFile = FileManager.getTempAbsolutePath() + USER_DATA_FILENAME;
        }
        return userDataFile;
    }

    public String[] userDataTablesForType(com.pelnenix.bearing.client.annotation.DBContext.DBContextType type) {
        String[] tables;
        // Only APP selects the app list; EVENT, any other value and null all get the event list.
        if (com.pelnenix.bearing.client.annotation.DBContext.DBContextType.APP == type) {
            tables = DATA_TABLES_APP_DEFAULT_LIST;
        } else {
            tables = DATA_TABLES_EVENT_DEFAULT_LIST;
        }
        return tables;
    }

    public boolean databaseRecopyNeeded() {
        int tablesApiVersionWhenDBWasCopied = PreferencesHelper.getAppDbVersion();
        // True only when the stored version is older than the bundled one: a stored 11000 gives
        // true, while 11136 or anything higher gives false.
        return APP_DB_VERSION > tablesApiVersionWhenDBWasCopied;
    }

    public boolean saveUserData(com.pelnenix.bearing.client.annotation.DBContext.DBContextType type) {
        String[] tables = userDataTablesForType(type);

        ArrayList<String> userData = new ArrayList<>();

        boolean result = false;

        for (String table : tables) {

            // Tables absent from this database are skipped without error.
            if (tableExists(table, type)) {

                Class objectClass = null;

                if (com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT == type) {
                    objectClass = EntityMetadata.modelClassForTableName(table);
                }
                else {
                    if (table.equals("app_settings")) {
                        objectClass = Constants.CLASS_APP_SETTINGS;
                    }
                    else if (table.equals("events")) {
                        objectClass = Constants.CLASS_EVENTS;
                    }
                    else if (table.equals("users")) {
                        objectClass = Constants.CLASS_USER_PROFILES;
                    }
                }

                // A table with no known class contributes nothing to the saved data.
                if (objectClass != null) {
                    List objectArray = SyncObject.allObjectsOfClass(objectClass);

                    if (objectArray != null) {
                        synchronized (this) {
                            for (SyncObject object : (List<SyncObject>) objectArray) {
                                // Settings objects are kept only when flagged as user settings,
                                // and a null flag counts as a user setting. Objects of other types
                                // skip this filter and go on to serialization.
                                if (object instanceof AppSetting || object instanceof EventSetting) {
                                    IUserSettingable userObject = (IUserSettingable) object;
                                    Boolean isUserSetting = userObject.getIsUserSetting();

                                    if (isUserSetting != null) {
                                        // Only store user settings
                                        if (!isUserSetting.booleanValue()) {
                                            continue;
                                        }
                                    }
                                }

                                String jsonValue = null;
                                try {
                                    if (object instanceof Event) {
                                        Event event = (Event) object;

                                        // Make isDownloaded match whether the event's database file exists.
                                        boolean isDownloaded = DatabaseHelper.databaseFileExists(object.getOid());
                                        event.setIsDownloaded(isDownloaded);

                                        // Wrap the event JSON under its element name.
                                        JSONObject jsonObject = new JSONObject();
                                        // Events are wrapped by hand under their class's element
                                        // name, instead of going through serializeJSONObject like
                                        // the other types.
                                        jsonObject.put(ObjectJSONSerializer.getJSONElementNameForClass(object.getClass()), event.toJSON());
                                        jsonValue = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString((JSONObject) jsonObject);
                                    } else {
                                        jsonValue = ObjectJSONSerializer.serializeJSONObject(object, true);
                                    }
                                    userData.add(jsonValue);
                                } catch (JSONException e) {
                                    // An object that fails to serialize is logged and dropped; the
                                    // others are still collected.
                                    CCLogger.warn(TAG, "saveUserData", ("Error serializing jsonValue: " + jsonValue));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Clear out any stale temp files
        if (FilesystemUtil.fileExists(userDataFile()))
        {
            // The old file is deleted even when nothing new was collected, so after a save with no
            // user data, restoreUserData finds no file and returns false.
            File userDataTempFile = new File(userDataFile());
            if(!userDataTempFile.delete()){
                CCLogger.error(TAG, "saveUserData", "failed to delete user data file");
            }
        }

        // An empty collection writes nothing and leaves result false.
        if (!userData.isEmpty()) {
            result = writeUserDataToFile(userData);
        }

        return result;
    }

    /**
     * Lookup if a table exists in the database.  Only works for sqlite since it looks at the sqlite_master table.
     *
     * @return True if it exists, false otherwise.
     */
    private boolean tableExists(String tableName, com.pelnenix.bearing.client.annotation.DBContext.DBContextType type) {
        // The name is looked up in sqlite_master of the database chosen by type, through the
        // shared query helper; any non-empty result counts as present.
        String query = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
        List<ContentValues> values = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query, type);
        return values != null && values.size() > 0;
    }

    public void restoreUserData() {
        restoreUserData(null);
    }

    /**
     * Returns false when the temp file is missing or unreadable; once the list has been read, it
     * returns true even if individual entries fail.
     */
    public boolean restoreUserData(ILongRunningProcessDelegate progressListener) {

        if (new File(userDataFile()).exists()) {

            ArrayList<String> userData = readUserDataFromFile();

            // An unreadable file stays on disk, because the delete below is never reached.
            if (userData == null) {
                return false;
            }

            double iteratedAmount;
            // The restore covers the upper half of the progress range: with 4 entries, delta is
            // 12.5, and the loop reports 50, 62, 75 and 87.
            float delta = 50.0f / userData.size();

            for (int i = 0; i < userData.size(); i++) {
                String jsonValue = userData.get(i);

                try {
                    JSONObject jsonObject = new JSONObject(jsonValue);
                    SyncObject object = (SyncObject)ObjectJSONSerializer.deserializeJSONObject(jsonObject);

                    // Uses the same monitor as saveUserData, so a save and a restore on this
                    // instance do not interleave their object work.
                    synchronized (this) {
                        if (object instanceof Event) {
                            Event event = (Event) object;

                            // Make isDownloaded match whether the event's database file exists.
                            boolean isDownloaded = DatabaseHelper.databaseFileExists(object.getOid());
                            event.setIsDownloaded(isDownloaded);
                        }

                        object.save();
                    }
                }
                catch (JSONException e) {
                    CCLogger.warn(TAG, "restoreUserData", ("restoreUserData: Couldn't create JSON from " + jsonValue));
                } catch (IllegalAccessException | InstantiationException e) {
                    CCLogger.warn(TAG, "restoreUserData", ("restoreUserData: Couldn't create JSON from " + jsonValue));
                } catch (Exception e) {
                    CCLogger.warn(TAG, "restoreUserData", ("restoreUserData: Couldn't save object from " + jsonValue));
                }

                if (progressListener != null) {
                    iteratedAmount = delta * i;
                    progressListener.processDidUpdateToPercentComplete((int)iteratedAmount + 50);
                }
            }

            // The file is deleted after the loop whatever happened to each entry, so failed
            // entries cannot be retried from it.
            File file = new File(userDataFile());
            boolean deletedSuccessfully = file.delete();
            if(!deletedSuccessfully) {
                CCLogger.error(TAG, "restoreUserData", "failed to delete file " +  file.toString());
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true unless an IOException occurs while opening or writing the file.
     */
    protected boolean writeUserDataToFile(ArrayList<String> userData) {
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fos = null;
        boolean result = true;

        try {
            String path = userDataFile();

            File file = new File(path);
            File dir = file.getParentFile();

            // A failed mkdirs is only logged; the FileOutputStream below then throws, and the
            // method returns false.
            if(!dir.exists() && !dir.mkdirs()) {
                CCLogger.error(TAG, "writeUserDataToFile", "DataMigrationManager failed to create temp file");
            }

            fos = new FileOutputStream(file);

            objectOutputStream = new ObjectOutputStream(fos);
            // The whole list is written as one serialized ArrayList, which readUserDataFromFile
            // reads back as a single object.
            objectOutputStream.writeObject(userData);

            // Closing inside the try flushes the stream, so a flush failure makes the method
            // return false. The close calls in finally then repeat on already-closed streams and
            // ignore any exception.
            objectOutputStream.close();

        } catch (IOException i) {
            String msgWithUserData = String.format("Error writing user data to file. userData size = %s. Error message = %s", userData != null ? userData.size() : "NULL", i.getLocalizedMessage());
            CCLogger.error(TAG, "writeUserDataToFile", msgWithUserData, i);
            result = false;
        }
        finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {}
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {}
            }
        }

        return result;
    }

    /**
     * Returns null when the file is missing, cannot be read, or names a class that cannot be
     * found.
     */
    protected ArrayList<String> readUserDataFromFile() {
        ObjectInputStream objectInputStream = null;
        FileInputStream fis = null;
        ArrayList<String> userData = null;

        try {
            fis = new FileInputStream(userDataFile());
            objectInputStream = new ObjectInputStream(fis);
            userData = readObject(objectInputStream);
        } catch (IOException | ClassNotFoundException i) {
            CCLogger.error(TAG, "readUserDataFromFile", String.format("Error reading file. Error message = %s", i.getLocalizedMessage()), i);
        }
        finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {}
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {}
            }
        }

        return userData;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T readObject(ObjectInputStream objectInputStream ) throws IOException, ClassNotFoundException{

        return (T) objectInputStream.readObject();
    }
}

/*
 * Describes one pending change to a synced record: the HTTP method and URL to replay, the record's
 * oid and table name, and a timestamp. toJSON and fromJson turn it into a flat JSON object and
 * back for storage. getItem reloads the live record through its table name and oid. equals decides
 * when two stored entries count as the same change.
 */
package com.pelnenix.bearing.net.queue;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A serializable queue item to store information about the general route by which one can find an object that was modified.
 */
public class QueuedShareItem
{
    private static final String TAG = QueuedShareItem.class.getSimpleName();

    /**
     * The verb to replay against the URL; fromJson rebuilds it by constant name, so renaming a
     * constant stops items saved under the old name from loading.
     */
    public enum Method {
        PUT, POST, GET, DELETE
    }

    private String _url;
    private String _oid;
    private String _tableName;
    /**
     * Every constructor sets this to the creation time; only fromJson (through setDate) and
     * setUpdateDateToCurrentDate change it afterwards, and equals compares it.
     */
    private Date _updatedAt;
    private Method _method;

    /**
     * Oid and table name stay null here; putting a null value leaves those keys out of toJSON, and
     * fromJson then throws JSONException on the missing key.
     */
    public QueuedShareItem(Method method, String url)
    {
        this._url = url;
        this._method = method;
        this._updatedAt = new Date();
    }

    /**
     * Takes the oid from the record and the table name from the record's class metadata, so
     * getItem can find the same record again later.
     */
    public QueuedShareItem(Method method, String url, SyncObject syncObject)
    {
        this(method, url);
        this._oid = syncObject.getOid();
        this._tableName = EntityMetadata.tableNameForClass(syncObject.getClass());
    }

    public QueuedShareItem(Method method, String url, String oid, String tableName)
    {
        this(method, url);
        this._oid = oid;
        this._tableName = tableName;
    }

    public Date getUpdatedAt()
    {
        return this._updatedAt;
    }

    public String getOid()
    {
        return this._oid;
    }

    public String getTableName()
    {
        return this._tableName;
    }

    public Method getMethod()
    {
        return this._method;
    }

    public String getUrl()
    {
        return this._url;
    }

    /**
     * Private so that only fromJson can put a saved timestamp in place of the one the constructor
     * set.
     */
    private void setDate(Date date)
    {
        this._updatedAt = date;
    }

    public void setUpdateDateToCurrentDate()
    {
        this._updatedAt = new Date();
    }

    @Nullable
    public SyncObject getItem()
    {
        // Find the class name from the relative class string, which is a snake case class string.
        String className = JSONStringUtility.stringToClassName(EntityMetadata.modelClassNameForTableName(this.getTableName()));
        // Resolves the table name to a model class name, then to a Java class name, then to a
        // Class; when no class is found the item is logged and null is returned with no lookup.
        Class cls = ClassUtility.classWithRelativeString(className);
        if (cls == null) {
            CCLogger.error(QueuedShareItem.class.getSimpleName(), "getItem", "Failed to get metadata for class, where the class name is " + className);
            return null;
        }

        return SyncObject.findFirstByOid(cls, this.getOid());
    }

    public JSONObject toJSON()
    {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("table_name", this._tableName);
            jsonObject.put("oid", this._oid);
            jsonObject.put("url", this._url);
            // The enum is stored as its text, which fromJson reads back with Method.valueOf.
            jsonObject.put("method", this._method);
            // The timestamp goes out as formatted text, so a reloaded item keeps only what that
            // format holds.
            jsonObject.put("last_updated", DateUtility.formatDatetimeForRESTURL(this._updatedAt));
        } catch (JSONException e) {
            // On failure the object is still returned, holding whatever keys were put before the
            // error.
            CCLogger.error(TAG, "toJSON", String.format("Error parsing json. Error message = %s", e.getLocalizedMessage()), e);
        }

        return jsonObject;
    }

    /**
     * Each key is read with getString, so a missing key throws JSONException, and an unknown
     * method name throws IllegalArgumentException from valueOf.
     */
    public static QueuedShareItem fromJson(JSONObject jsonObject) throws  JSONException
    {
        final String url = jsonObject.getString("url");
        final String oid = jsonObject.getString("oid");
        final String tableName = jsonObject.getString("table_name");
        final Date lastUpdated = DateUtility.stringToDate(jsonObject.getString("last_updated"));
        final Method method = Method.valueOf(jsonObject.getString("method"));
        QueuedShareItem self = new QueuedShareItem(method, url, oid, tableName);
        // Puts the saved time in place of the construction time; without this a reloaded item
        // would not equal the item it was saved from.
        self.setDate(lastUpdated);

        return self;
    }

    @Override
    public String toString()
    {
        return "[tableName=" + this._tableName + " oid=" + this._oid + " method=" + this._method + " url=" + this._url + "]";
    }

    @Override
    public boolean equals(Object rhs)
    {
        if (rhs instanceof QueuedShareItem)
        {
            QueuedShareItem rhsItem = (QueuedShareItem)rhs;
            // Times are compared as formatted strings, so dates that format alike match; table
            // name takes no part in the comparison.
            String rhsTime = DateUtility.formatDatetimeForRESTURL(rhsItem.getUpdatedAt());
            String lhsTime = DateUtility.formatDatetimeForRESTURL(this.getUpdatedAt());

            return this.getMethod().equals(rhsItem.getMethod())
                    && this.getUrl().equals(rhsItem.getUrl())
                    && lhsTime.equals(rhsTime)
                    && this.getOid().equals(rhsItem.getOid());
        }
        else
        {
            // Any object that is not a QueuedShareItem falls back to identity equality.
            return super.equals(rhs);
        }
    }
}

/*
 * A user's rating of a record, stored in the "ratings" table under an entity table name and entity
 * record oid, with an integer rating. Ratings are created locally with
 * createRatingWithTableNameAndEntityOid and sent by postToHub through CompassHubHandler.doCreate.
 * onSyncSuccess then copies the oid from the response and saves. save deletes an existing row for
 * the same table and oid pair when that row has a different oid from this one. As an
 * AggregateMappable, the class maps incoming JSON keys onto columns and marks deserialized ratings
 * as belonging to "activities".
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "ratings")
public class Rating extends SyncObject implements AggregateMappable, IUpSyncable {
    private static final String TAG = Rating.class.getSimpleName();

    /**
     * Each pair maps a JSON key to a column: activity_oid to entity_record_oid, and value to
     * rating.
     */
    private static String[][] jsonToColumnMap = new String[][]{
            {"activity_oid", "entity_record_oid"},
            {"value", "rating"}
    };

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {

        LinkedHashMap<String, Class<?>> data = super.propertyNamesAndTypes();
        data.put("entity_table_name", String.class);
        data.put("entity_record_oid", String.class);
        data.put("rating", Integer.class);

        return data;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    public void postToHub(HttpClientResultCallback callback) {
        // The endpoint comes from the V3_RATING_URL type, and doCreate sends this rating with the
        // caller's callback.
        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_RATING_URL);
        CompassHubHandler hubHandler = new CompassHubHandler();
        hubHandler.doCreate(uriBuilder.toString(), this, callback);
    }

    public static Rating createRatingWithTableNameAndEntityOid(String entityTableName, String entityRecordOid) {
        Rating rating = new Rating();
        rating.setEntityTableName(entityTableName);
        rating.setEntityRecordOid(entityRecordOid);
        // Locally created ratings are marked with updated_by "C"; getSyncable strips updated_by
        // again before upload.
        rating.setUpdatedBy("C");
        return rating;
    }

    public static Rating findRatingWithTableNameAndEntityOid(String entityTableName, String entityRecordOid) {
        // Returns only the first row that matches the table name and record oid.
        return findFirstByCriteria(Rating.class, "entity_table_name = ? and entity_record_oid = ?",
                entityTableName, entityRecordOid);
    }

    //#region Entity Table Name
    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }


    public void setEntityTableName(String value) {
        put("entity_table_name", value);
    }
    //#endregion

    //#region Entity Record OID

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }


    public void setEntityRecordOid(String value) {
        put("entity_record_oid", value);
    }
    //#endregion

    //region Rating

    public int getRating() {
        return getAsIntPrimitive("rating");
    }


    public void setRating(Integer value) {
        put("rating", value);
    }
    //endregion

    /*********************************************************
     * AggregateMappable implementation
     *********************************************************/
    @Override
    public String[][] getMappingFrom(String rootTableName) {
        // The same mapping is returned whatever rootTableName is.
        return jsonToColumnMap;
    }

    @Override
    public void appendExtraDeserializedValues(JSONObject base, String rootTableName) {
        // The mapped JSON carries only an activity oid, so the table name is filled in here as
        // "activities" for every deserialized rating.
        setEntityTableName("activities");
    }

    /*********************************************************
     * IUpSyncable implementation
     *********************************************************/

    @Override
    public JSONObject getSyncable() {
        // Wraps the rating under a "rating" key, then removes the timestamps, updated_by and
        // entity_table_name from the inner object. prune does nothing if that inner object is
        // missing.
        JSONObject ratingObject = AggregateDeserializer.toJSON(this, "rating");
        prune(ratingObject.optJSONObject("rating"));
        return ratingObject;
    }

    private void prune(JSONObject item) {
        if (null == item) {
            return;
        }

        item.remove("updated_at");
        item.remove("updated_by");
        item.remove("created_at");
        item.remove("entity_table_name");
    }

    @Override
    public void onSyncSuccess(Object result) {
        // Results that are not a JSONObject are ignored, so nothing is updated or saved for them.
        if (result instanceof JSONObject) {
            try {
                // getJSONObject and getString throw JSONException when the key is absent. The
                // outer catch logs that case together with the raw response, and nothing is saved.
                JSONObject ratingReponse = ((JSONObject) result).getJSONObject("rating");
                String oid = ratingReponse.getString("oid");
                if (null != oid) {
                    setOid(oid);
                }
                // The save has its own try so that a database failure is logged separately from a
                // parse failure; the oid has already been set either way.
                try {
                    save();
                } catch (Exception e) {
                    CCLogger.error(TAG, "onSyncSuccess", String.format(
                            "Error [response=%s]. Error message = %s", result, e.getLocalizedMessage()), e);
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "onSyncSuccess", String.format(
                        "Error [response=%s]. Error message = %s", result, e.getLocalizedMessage()), e);
            }
        }
    }

    @Override
    public long save() {
        Rating existingRating = Rating.findRatingWithTableNameAndEntityOid(this.getEntityTableName(), this.getEntityRecordOid());
        if (existingRating != null) {
            // Deletes the existing row only when this rating has an oid that differs from it. For
            // example, existing oid A and this oid B delete A and then save B; a null oid here
            // deletes nothing.
            if (this.getOid() != null && !this.getOid().equals(existingRating.getOid())) {
                // there is a different existing rating for that combination of table name and entity oid so delete it:
                existingRating.delete();
            }
        }
        // Returns whatever the SyncObject save returns.
        return super.save();
    }
}

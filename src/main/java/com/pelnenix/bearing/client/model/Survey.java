/*
 * Defines the survey sync record stored in the surveys table, with values kept through the
 * inherited put and getAs accessors and with published_at and end_at handled as UTC dates. The
 * static helpers find the surveys for an entity in two steps. First a database query keeps surveys
 * that are live now, name the entity type in related_entities and optionally match a survey type.
 * Then isSurveyContainedInEntity tests each survey's related_entities JSON rules against the
 * entity's oid and tag names. generateSurveyContext derives a repeatable UUID from a survey's
 * identifiers or takes one from an external reference.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "surveys")
public class Survey extends SyncObject implements Parcelable {

    private static final String TAG = "Survey";

    /**
     * Rebuilds surveys through the Parcel constructor, which hands the parcel to SyncObject.
     */
    public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        @Override
        public Survey createFromParcel(Parcel source) {
            return new Survey(source);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };

    /**
     * value() gives the text that getRelatedActiveSurveysForEntityType compares with the
     * survey_type column.
     */
    public enum SurveyType {
        SIMPLE("SIMPLE"),
        STANDARD("STANDARD"),
        POLLING("POLLING"),
        UNKNOWN("UNKOWN"),
        ;

        String name;

        SurveyType(String name) {
            this.name = name;
        }

        public String value() {
            return name;
        }
    }

    public Survey() {
        super();
    }

    public Survey(Parcel source) {
        super(source);
    }

    /**
     * Adds to the parent's ordered map, so base properties come first and these follow in
     * insertion order. propertyNames and propertyType call this method on every use rather than
     * caching its result.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put("name", String.class);
        properties.put("cvent_survey_id", Long.class);
        properties.put("status", String.class); // consider using status type object via integer?
        properties.put("published_at", Date.class);
        properties.put("end_at", Date.class);
        properties.put("related_entities", String.class); // consider using JSON?
        properties.put("survey_type", String.class); // consider using survey type object via integer?
        properties.put("caption", String.class);
        properties.put("sequence_number", Integer.class);
        properties.put("context_uuid_generator_type", String.class);
        return properties;
    }

    /**
     * These two columns are the ones written with putUTC and read with getAsUTCDate by the date
     * accessors.
     */
    @Override
    public Set<String> propertyNamesForUTCDateColumns() {
        Set<String> propertyNamesForUtcDateColumns = super.propertyNamesForUTCDateColumns();
        propertyNamesForUtcDateColumns.add("published_at");
        propertyNamesForUtcDateColumns.add("end_at");
        return propertyNamesForUtcDateColumns;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String property) {
        return propertyNamesAndTypes().get(property);
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getName() {
        return getAsString("name");
    }

    public void setCventSurveyId(Long id) {
        put("cvent_survey_id", id);
    }

    public Long getCventSurveyId() {
        return getAsLong("cvent_survey_id");
    }

    public void setRelatedEntities(String related_entities) {
        put("related_entities", related_entities);
    }

    public String getRelatedEntities() {
        return getAsString("related_entities");
    }

    public void setStatus(String status) {
        put("status", status);
    }

    public String getStatus() {
        return getAsString("status");
    }

    public void setPublishedAt(Date publishedAt) {
        putUTC("published_at", publishedAt);
    }

    public Date getPublishedAt() {
        return getAsUTCDate("published_at");
    }

    public void setEndAt(Date endAt) {
        putUTC("end_at", endAt);
    }

    public Date getEndAt() {
        return getAsUTCDate("end_at");
    }

    public void setSurveyType(String surveyType) {
        put("survey_type", surveyType);
    }

    public String getSurveyType() {
        return getAsString("survey_type");
    }

    public void setCaption(String caption) {
        put("caption", caption);
    }

    public String getSurveyCaption() {
        return getAsString("caption");
    }

    public int getSequenceNumber() {
        return getAsIntPrimitive("sequence_number");
    }

    public void setSequenceNumber(Integer sequenceNumber) { put("sequence_number", sequenceNumber); }

    public String getContextUuidGeneratorType() {
        return getAsString("context_uuid_generator_type");
    }

    public void setContextUUIDGeneratorType(String generatorType) {
        put("context_uuid_generator_type", generatorType);
    }

    /**
     * Live means now lies within published_at and end_at with both ends inclusive, so a survey
     * ending exactly now is still live. A missing date on either side makes it not live.
     */
    public boolean isLive() {
        Date now = new Date();
        Date publishedTime = getPublishedAt();
        Date endTime = getEndAt();
        return publishedTime != null &&
                !publishedTime.after(now) &&
                endTime != null && !endTime.before(now);
    }

    /**
     * With generator type "external_ref" and a non-empty externalRef, that string is parsed as a
     * UUID, and UUID.fromString throws IllegalArgumentException if it is not one. Otherwise a
     * name-based UUID is hashed from sk plus surveyOid, with filterOid appended when non-empty, so
     * equal inputs always give the same UUID.
     */
    public static UUID generateSurveyContext(String sk, String surveyOid, String filterOid, String uuidGeneratorType, String externalRef) {
        if ("external_ref".equals(uuidGeneratorType) && !TextUtils.isEmpty(externalRef)) {
            return UUID.fromString(externalRef);
        }
        if (TextUtils.isEmpty(filterOid)) {
            String concatenatedString = sk+surveyOid;
            return UUID.nameUUIDFromBytes(concatenatedString.getBytes());
        } else {
            String concatenatedString = sk+surveyOid+filterOid;
            return UUID.nameUUIDFromBytes(concatenatedString.getBytes());
        }
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
     * Gets related surveys of matching SurveyType and active state for a given entity
     * */
    @NonNull
    public static List<Survey> getRelatedSurveys(@NonNull SyncObject entity, @NonNull Set<String> tagNames, SurveyType surveyType) {
        List<Survey> relatedSurveys = new ArrayList<>();
        String entityType = entity.getClass().getSimpleName();
        // The query only narrows by entity type. Each candidate still has to pass the JSON rule
        // check, and the query's sort order is kept.
        List<Survey> activeSurveys = getRelatedActiveSurveysForEntityType(entityType, surveyType);
        for (Survey survey: activeSurveys) {
            if (isSurveyContainedInEntity(survey, entity, tagNames)) {
                relatedSurveys.add(survey);
            }
        }
        return relatedSurveys;
    }

    /**
     * Local DB query to get a list of related surveys for a given entity type
     * */
    public static List<Survey> getRelatedActiveSurveysForEntityType(@NonNull String entityType, SurveyType surveyType) {
        List<Survey> surveys;
        // Session entities are matched under the name Activity, the same mapping that
        // isSurveyContainedInEntity applies.
        if(entityType.equals("Session")) {
            entityType = "Activity";
        }
        // The CASE term puts rows with a null sequence_number after all numbered rows, giving an
        // order such as 2, 5, null.
        String sort = " ORDER BY "
                + String.format("CASE WHEN %s Is NULL Then 1 Else 0 End, %s", "sequence_number", "sequence_number")
                + " ASC ";
        // Keeps surveys whose window includes now, inclusive at both ends; SQLite's
        // CURRENT_TIMESTAMP is UTC, as these columns are. The LIKE argument wraps the type in
        // quotes and wildcards, as in %"Activity"%, so it matches that quoted name anywhere in the
        // related_entities text.
        String criteria = String.format("datetime(%s) <= datetime(CURRENT_TIMESTAMP) AND datetime(CURRENT_TIMESTAMP) <= datetime(%s) ",
                "published_at", "end_at") +
                " AND related_entities LIKE ?";
        if(surveyType == null) {
            surveys = SyncObject.findByCriteria(Survey.class,
                    criteria + sort,
                    new String[]{"%\"" + entityType + "\"%"});
        } else {
            criteria = criteria + " AND survey_type = ?";
            surveys = SyncObject.findByCriteria(Survey.class,
                    criteria + sort,
                    new String[]{"%\"" + entityType + "\"%",
                    surveyType.value()});
        }
        return surveys;
    }

    /**
     * Returns whether a given entity matches the rules parsed from the "related_entities" column
     */
    public static boolean isSurveyContainedInEntity(@NonNull Survey survey, @NonNull SyncObject entity, @NonNull Set<String> tagNames) {
        try {
            String entityName = entity.getClass().getSimpleName();
            if (entityName.equals(Session.class.getSimpleName())) {
                entityName = "Activity";
            }
            // The text is expected to hold a rules array whose entries carry a collection name and
            // optionally a filter array of byField or byTagName objects. Text that is not a JSON
            // object lands in the catch and yields false.
            JSONObject relatedEntity = new JSONObject(survey.getRelatedEntities());
            if (!relatedEntity.has("rules")) {
                return false;
            }

            JSONArray rules = relatedEntity.optJSONArray("rules");
            if (rules == null) {
                return false;
            }

            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                // Rules for other collections are skipped, so a later rule can still match.
                if (rule == null || !rule.optString("collection").equals(entityName)) {
                    continue;
                }

                // A matching rule with no filter key accepts every entity of that type.
                if (!rule.has("filter")) {
                    return true;
                }

                JSONArray filterArray = rule.optJSONArray("filter");
                // A filter that is not an array fails only this rule, and the next rule is tried.
                if (filterArray == null) {
                    continue;
                }

                for (int j = 0; j < filterArray.length(); j++) {
                    JSONObject filter = filterArray.optJSONObject(j);
                    if (filter == null) {
                        continue;
                    }

                    // Within one filter object byField takes precedence over byTagName. Only a
                    // byField whose name is oid is checked, and it matches when the entity's oid
                    // equals any value in matchValue.
                    if (filter.has("byField")) {
                        JSONObject byField = filter.optJSONObject("byField");
                        if (byField != null && "oid".equals(byField.opt("name"))) {
                            JSONArray matchValues = byField.optJSONArray("matchValue");
                            if (matchValues == null) {
                                continue;
                            }

                            String oid = entity.getOid();
                            for (int k = 0; k < matchValues.length(); k++) {
                                if (matchValues.optString(k).equals(oid)) {
                                    return true;
                                }
                            }
                        }
                    } else if (filter.has("byTagName") && !tagNames.isEmpty()) {
                        JSONObject byTag = filter.optJSONObject("byTagName");
                        if (byTag == null) {
                            continue;
                        }

                        JSONArray anyTags = byTag.optJSONArray("any");
                        if (anyTags == null) {
                            continue;
                        }

                        for (int k = 0; k < anyTags.length(); k++) {
                            if (tagNames.contains(anyTags.optString(k))) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "isSurveyContainedInEntity",
                    "error parse rules to JSON. rule = " + survey.getRelatedEntities() + " JSONException = " + e.getMessage());
        }
        return false;
    }
}

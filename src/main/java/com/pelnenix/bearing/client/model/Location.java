package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.graphics.Rect;

import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "locations")
public class Location extends SyncObject implements IContactInfo, ISocialData {

    protected Rect bounds = null;

    /**
     * Builds on the superclass column map, so the inherited columns come first and these follow in
     * the listed order, which a LinkedHashMap preserves. These puts run on every call, including
     * each call made from propertyNames and propertyType.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> columns = super.propertyNamesAndTypes();
        columns.put("map_oid", String.class);
        columns.put("name", String.class);
        columns.put("location_description", String.class);
        columns.put("main_sponsor", String.class);
        // Latitude and longitude are numeric columns, while coordinates is a separate string
        // column; no code here keeps the three in step.
        columns.put("latitude", Double.class);
        columns.put("longitude", Double.class);
        columns.put("coordinates", String.class);
        columns.put("address", String.class);
        columns.put("address_2", String.class);
        columns.put("city", String.class);
        columns.put("state", String.class);
        columns.put("country", String.class);
        columns.put("zipcode", String.class);
        // is_persisted sits among the address and contact columns, but getIsPersisted and
        // setIsPersisted read and write it as a Boolean.
        columns.put("is_persisted", Boolean.class);
        columns.put("website", String.class);
        columns.put("website_2", String.class);
        columns.put("phone_mobile", String.class);
        columns.put("phone_work", String.class);
        columns.put("phone_other", String.class);
        columns.put("phone_other_type", String.class);
        columns.put("email", String.class);
        columns.put("email_2", String.class);
        columns.put("twitter_url", String.class);
        columns.put("linkedin_url", String.class);
        columns.put("facebook_url", String.class);
        return columns;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    /**
     * Returns null for a name that is not a declared column, since LinkedHashMap.get yields null
     * for an absent key.
     */
    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    public Boolean getIsPersisted() {
        return getAsBoolean("is_persisted");
    }

    public void setIsPersisted(Boolean is_persisted) {
        put("is_persisted", is_persisted);
    }

    public String getMapOid() {
        return getAsString("map_oid");
    }

    public void setMapOid(String map_oid) {
        put("map_oid", map_oid);
    }

    public String getName() {
        return getAsString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getLocationDescription() {
        return getAsString("location_description");
    }

    public void setLocationDescription(String location_description) {
        put("location_description", location_description);
    }

    public String getMainSponsor() {
        return getAsString("main_sponsor");
    }

    public void setMainSponsor(String main_sponsor) {
        put("main_sponsor", main_sponsor);
    }

    public Double getLatitude() {
        return getAsDouble("latitude");
    }

    public void setLatitude(Double latitude) {
        put("latitude", latitude);
    }

    public Double getLongitude() {
        return getAsDouble("longitude");
    }

    public void setLongitude(Double longitude) {
        put("longitude", longitude);
    }

    public String getCoordinates() {
        return getAsString("coordinates");
    }

    public void setCoordinates(String coordinates) {
        put("coordinates", coordinates);
    }

    @Override
    public String getAddress() {
        return getAsString("address");
    }

    public void setAddress(String address) {
        put("address", address);
    }

    @Override
    public String getAddress2() {
        return getAsString("address_2");
    }

    public void setAddress2(String address_2) {
        put("address_2", address_2);
    }

    @Override
    public String getCity() {
        return getAsString("city");
    }

    public void setCity(String city) {
        put("city", city);
    }

    @Override
    public String getState() {
        return getAsString("state");
    }

    public void setState(String state) {
        put("state", state);
    }

    @Override
    public String getCountry() {
        return getAsString("country");
    }

    public void setCountry(String country) {
        put("country", country);
    }

    @Override
    public String getZipcode() {
        return getAsString("zipcode");
    }

    public void setZipcode(String zipcode) {
        put("zipcode", zipcode);
    }

    @Override
    public String getPhoneWork() {
        return getAsString("phone_work");
    }

    public void setPhoneWork(String phone_work) {
        put("phone_work", phone_work);
    }

    @Override
    public String getPhoneMobile() {
        return getAsString("phone_mobile");
    }

    public void setPhoneMobile(String phone_mobile) {
        put("phone_mobile", phone_mobile);
    }

    @Override
    public String getPhoneOther() {
        return getAsString("phone_other");
    }

    public void setPhoneOther(String phone_other) {
        put("phone_other", phone_other);
    }

    @Override
    public String getPhoneOtherType() {
        return getAsString("phone_other_type");
    }

    public void setPhoneOtherType(String phone_other_type) {
        put("phone_other_type", phone_other_type);
    }

    @Override
    public String getEmail() {
        return getAsString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    @Override
    public String getEmail2() {
        return getAsString("email_2");
    }

    public void setEmail2(String email_2) {
        put("email_2", email_2);
    }

    @Override
    public String getWebsite() {
        return getAsString("website");
    }

    public void setWebsite(String website) {
        put("website", website);
    }

    @Override
    public String getWebsite2() {
        return getAsString("website_2");
    }

    public void setWebsite2(String website_2) {
        put("website_2", website_2);
    }

    @Override
    public String getTwitterUrl() {
        return getAsString("twitter_url");
    }

    public void setTwitterUrl(String twitter_url) {
        put("twitter_url", twitter_url);
    }

    @Override
    public String getFacebookUrl() {
        return getAsString("facebook_url");
    }

    public void setFacebookUrl(String facebook_url) {
        put("facebook_url", facebook_url);
    }

    @Override
    public String getLinkedinUrl() {
        return getAsString("linkedin_url");
    }

    /**
     * Social-data lookups key this entity by its own oid together with the literal table name
     * below. That name matches the locations name in the table annotation, and the two must change
     * together.
     */
    @Override
    public String getSocialDataEntityOid() {
        return getOid();
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "locations";
    }

    public void setLinkedinUrl(String linkedin_url) {
        put("linkedin_url", linkedin_url);
    }

    /**
     * Plain alias for getName, returning the same stored value.
     */
    public String name() {
        return getName();
    }

    @Override
    public String toString() {
        // Output begins with a space, e.g. oid a1 and name Hall give " oid=a1 name=Hall"; a
        // missing name prints as null.
        return " oid=" + getOid() + " name=" + getName();
    }

    /*
     * MapLocation and related item methods
     */

    public String getChildRelatedRecordsQuery() {
        // Selects the related-item columns from v_map_locations for rows matching both this
        // location's oid and its map oid, each placed between single quotes by String.format. If
        // either value is null, %s writes the text null, so the filter compares against the
        // literal 'null' rather than matching SQL NULL.
        return String.format("select oid, entity_table_name, entity_record_oid, entity_name, location_oid, map_oid, start_datetime, end_datetime from v_map_locations where location_oid = '%s' and map_oid = '%s'",
                getOid(), getMapOid());
    }

    public List<ContentValues> getChildRelatedRecords() {
        // Runs the query above through the StorageManager singleton's query helper and returns its
        // rows as ContentValues, each carrying the eight selected columns.
        return StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(getChildRelatedRecordsQuery());
    }
}

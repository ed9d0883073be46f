/*
 * Holds the person columns shared by its subclasses, read and written through the parent's put and
 * getAsString. There are 26 text columns, listed in PUBLIC_ATTRIBUTES, plus the Boolean is_public.
 * propertyNamesAndTypes registers them on top of the parent's map, and subclasses such as Contact
 * add their own columns after them by calling it through super. savePublicAttributesContentValues
 * copies a profile JSON into ContentValues for those same 26 columns. Adding a name to
 * PUBLIC_ATTRIBUTES therefore both declares the column and lets profiles fill it. Each getter and
 * setter reads or writes one column.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * A person whose public profile can be shared as a contact: the common columns of {@link Attendee} and {@link Contact}.
 */
public abstract class ContactablePerson extends SyncObject implements IContact, IPhoneable, ISocialData {
    /**
     * Each name is both a column key and the JSON key that savePublicAttributesContentValues looks
     * up in a profile.
     */
    public static final String COL_FIRST_NAME = "first_name";
    public static final String COL_LAST_NAME = "last_name";
    public static final String COL_SUFFIX = "suffix";
    public static final String COL_JOB_TITLE = "job_title";
    public static final String COL_ORGANIZATION_OID = "organization_oid";
    public static final String COL_ORGANIZATION_NAME = "organization_name";
    public static final String COL_DISPLAY_EMAIL = "display_email";
    public static final String COL_AVATAR_URL = "avatar_url";
    public static final String COL_BIO = "bio";
    public static final String COL_ADDRESS = "address";
    public static final String COL_ADDRESS_2 = "address_2";
    public static final String COL_CITY = "city";
    public static final String COL_STATE = "state";
    public static final String COL_COUNTRY = "country";
    public static final String COL_ZIPCODE = "zipcode";
    public static final String COL_PHONE_MOBILE = "phone_mobile";
    public static final String COL_PHONE_WORK = "phone_work";
    public static final String COL_PHONE_OTHER = "phone_other";
    public static final String COL_PHONE_OTHER_TYPE = "phone_other_type";
    public static final String COL_WEBSITE = "website";
    public static final String COL_WEBSITE_2 = "website_2";
    public static final String COL_TWITTER_URL = "twitter_url";
    public static final String COL_FACEBOOK_URL = "facebook_url";
    public static final String COL_LINKEDIN_URL = "linkedin_url";
    public static final String COL_COMPASS_URL = "compass_url";
    public static final String COL_CUSTOM_FIELDS_SEARCH_DATA = "custom_fields_search_data";
    /**
     * Left out of PUBLIC_ATTRIBUTES, so it is typed Boolean rather than text, and a profile copy
     * never sets it.
     */
    public static final String COL_IS_PUBLIC = "is_public";

    /** The text columns filled from a person's public profile. */
    private static final String[] PUBLIC_ATTRIBUTES = {
            COL_FIRST_NAME, COL_LAST_NAME, COL_SUFFIX, COL_JOB_TITLE, COL_ORGANIZATION_OID, COL_ORGANIZATION_NAME,
            COL_DISPLAY_EMAIL, COL_AVATAR_URL, COL_BIO, COL_ADDRESS, COL_ADDRESS_2, COL_CITY, COL_STATE, COL_COUNTRY,
            COL_ZIPCODE, COL_PHONE_MOBILE, COL_PHONE_WORK, COL_PHONE_OTHER, COL_PHONE_OTHER_TYPE, COL_WEBSITE,
            COL_WEBSITE_2, COL_TWITTER_URL, COL_FACEBOOK_URL, COL_LINKEDIN_URL, COL_COMPASS_URL, COL_CUSTOM_FIELDS_SEARCH_DATA
    };

    public ContactablePerson() {
        super();
    }

    /**
     * Restoring from the parcel is left to the parent constructor.
     */
    public ContactablePerson(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Starts from the parent's columns, so those come first in iteration order; each call
        // builds the entries again.
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        for (String attribute : PUBLIC_ATTRIBUTES) {
            // Every profile column is typed as text, including organization_oid and
            // custom_fields_search_data.
            properties.put(attribute, String.class);
        }
        properties.put(COL_IS_PUBLIC, Boolean.class);
        return properties;
    }

    @Override
    public Set<String> propertyNames() {
        // The key set of a freshly built map, in the same order as propertyNamesAndTypes.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        // Null for a name that is a column neither here nor in the parent.
        return propertyNamesAndTypes().get(name);
    }

    /**
     * Copies the attributes present in the given public profile JSON into the given values.
     */
    protected static void savePublicAttributesContentValues(ContentValues contentValues, @Nullable JSONObject profile) {
        // A missing profile or a JSON null leaves contentValues untouched.
        if (profile == null || JSONObject.NULL.equals(profile)) {
            return;
        }
        for (String attribute : PUBLIC_ATTRIBUTES) {
            // Keys absent from the profile are skipped, so any values already in contentValues for
            // them survive.
            if (profile.has(attribute)) {
                if (profile.isNull(attribute)) {
                    // An explicit JSON null clears the column instead of skipping it.
                    contentValues.putNull(attribute);
                } else {
                    // Non-null values are written as text: {"zipcode":12345} gives "12345" and
                    // {"bio":true} gives "true".
                    contentValues.put(attribute, profile.optString(attribute));
                }
            }
        }
    }

    //region Name, job and organization
    public String getFirstName() {
        return getAsString(COL_FIRST_NAME);
    }

    public void setFirstName(String value) {
        put(COL_FIRST_NAME, value);
    }

    public String getLastName() {
        return getAsString(COL_LAST_NAME);
    }

    public void setLastName(String value) {
        put(COL_LAST_NAME, value);
    }

    public String getSuffix() {
        return getAsString(COL_SUFFIX);
    }

    public void setSuffix(String value) {
        put(COL_SUFFIX, value);
    }

    public String getJobTitle() {
        return getAsString(COL_JOB_TITLE);
    }

    public void setJobTitle(String value) {
        put(COL_JOB_TITLE, value);
    }

    public String getOrganizationName() {
        return getAsString(COL_ORGANIZATION_NAME);
    }

    public void setOrganizationName(String value) {
        put(COL_ORGANIZATION_NAME, value);
    }

    public String getDisplayEmail() {
        return getAsString(COL_DISPLAY_EMAIL);
    }

    public void setDisplayEmail(String value) {
        put(COL_DISPLAY_EMAIL, value);
    }

    public String getAvatarUrl() {
        return getAsString(COL_AVATAR_URL);
    }

    public void setAvatarUrl(String value) {
        put(COL_AVATAR_URL, value);
    }

    public String getBio() {
        return getAsString(COL_BIO);
    }

    public void setBio(String value) {
        put(COL_BIO, value);
    }

    public String getCompassUrl() {
        return getAsString(COL_COMPASS_URL);
    }

    public void setCompassUrl(String value) {
        put(COL_COMPASS_URL, value);
    }

    /**
     * Contact.isPublic and getProfileVisibility compare this with Boolean.TRUE, so a null result
     * counts as not public.
     */
    public Boolean getIsPublic() {
        return getAsBoolean(COL_IS_PUBLIC);
    }

    /**
     * Null is passed on to put, so the flag can be cleared as well as set.
     */
    public void setIsPublic(Boolean value) {
        put(COL_IS_PUBLIC, value);
    }

    @Override
    public ProfileVisibility getProfileVisibility() {
        // Any value but TRUE, including null, gives PRIVATE.
        return Boolean.TRUE.equals(getIsPublic()) ? ProfileVisibility.PUBLIC : ProfileVisibility.PRIVATE;
    }
    //endregion

    //region Address
    @Override
    public String getAddress() {
        // The overriding address getters read the same columns that a profile copy fills.
        return getAsString(COL_ADDRESS);
    }

    public void setAddress(String value) {
        put(COL_ADDRESS, value);
    }

    @Override
    public String getAddress2() {
        return getAsString(COL_ADDRESS_2);
    }

    public void setAddress2(String value) {
        put(COL_ADDRESS_2, value);
    }

    @Override
    public String getCity() {
        return getAsString(COL_CITY);
    }

    public void setCity(String value) {
        put(COL_CITY, value);
    }

    @Override
    public String getState() {
        return getAsString(COL_STATE);
    }

    @Override
    public String getCountry() {
        return getAsString(COL_COUNTRY);
    }

    public void setCountry(String value) {
        put(COL_COUNTRY, value);
    }

    @Override
    public String getZipcode() {
        return getAsString(COL_ZIPCODE);
    }

    public void setZipcode(String value) {
        put(COL_ZIPCODE, value);
    }
    //endregion

    //region Phone and web
    @Override
    public String getPhoneMobile() {
        // The overriding phone getters read the text columns as stored, with no formatting.
        return getAsString(COL_PHONE_MOBILE);
    }

    public void setPhoneMobile(String value) {
        put(COL_PHONE_MOBILE, value);
    }

    @Override
    public String getPhoneWork() {
        return getAsString(COL_PHONE_WORK);
    }

    public void setPhoneWork(String value) {
        put(COL_PHONE_WORK, value);
    }

    @Override
    public String getPhoneOther() {
        return getAsString(COL_PHONE_OTHER);
    }

    public void setPhoneOther(String value) {
        put(COL_PHONE_OTHER, value);
    }

    @Override
    public String getPhoneOtherType() {
        return getAsString(COL_PHONE_OTHER_TYPE);
    }

    public void setPhoneOtherType(String value) {
        put(COL_PHONE_OTHER_TYPE, value);
    }

    public String getWebsite() {
        return getAsString(COL_WEBSITE);
    }

    public void setWebsite(String value) {
        put(COL_WEBSITE, value);
    }

    public String getWebsite2() {
        return getAsString(COL_WEBSITE_2);
    }

    public void setWebsite2(String value) {
        put(COL_WEBSITE_2, value);
    }

    /**
     * The three social URL getters override interface methods; their columns get values through a
     * profile copy or a generic put such as the one in Contact.fromJSON.
     */
    @Override
    public String getTwitterUrl() {
        return getAsString(COL_TWITTER_URL);
    }

    @Override
    public String getFacebookUrl() {
        return getAsString(COL_FACEBOOK_URL);
    }

    @Override
    public String getLinkedinUrl() {
        return getAsString(COL_LINKEDIN_URL);
    }
    //endregion
}

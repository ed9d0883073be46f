/*
 * A person record in the "people" table, stored as a SyncObject whose values are read through
 * getAsString, getAsList and getAsBoolean and written through put, keyed by column name.
 * propertyNamesAndTypes declares those keys and their Java types on top of the parent's, and
 * propertyNames and propertyType are both derived from it. getOrganization falls back from the
 * stored organization name to a database lookup of the Organization by oid. displayName and
 * getInitials both format the name parts through FullName. Parceling is left entirely to
 * SyncObject, because the Parcel constructor only calls super(in).
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.FullName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A record representing the data we have on a person.
 */
@DatabaseTable(tableName = "people")
public class Person extends SyncObject implements Parcelable, IContact, IContactInfo, ISocialData {

    /**
     * Rebuilds through the Parcel constructor, so a restored Person holds exactly the state that
     * SyncObject reads back.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    public Person() {
        super();
    }

    public Person(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Starts from the parent's map and appends to it, so inherited keys come first in
        // iteration order. Every key here must match the string that the matching getter and
        // setter use. role_list is typed as a raw List and featured as Boolean; all the other keys
        // are Strings.
        LinkedHashMap<String, Class<?>> data = super.propertyNamesAndTypes();
        data.put("first_name", String.class);
        data.put("last_name", String.class);
        data.put("display_name", String.class);
        data.put("title", String.class);
        data.put("bio", String.class);
        data.put("organization_oid", String.class);
        data.put("organization_name", String.class);
        data.put("address", String.class);
        data.put("address_2", String.class);
        data.put("city", String.class);
        data.put("state", String.class);
        data.put("country", String.class);
        data.put("zipcode", String.class);
        data.put("phone_work", String.class);
        data.put("phone_mobile", String.class);
        data.put("phone_other", String.class);
        data.put("phone_other_type", String.class);
        data.put("email", String.class);
        data.put("email_2", String.class);
        data.put("website", String.class);
        data.put("website_2", String.class);
        data.put("twitter_url", String.class);
        data.put("facebook_url", String.class);
        data.put("linkedin_url", String.class);
        data.put("role_list", List.class);
        data.put("featured", Boolean.class);

        return data;
    }

    @Override
    public Set<String> propertyNames() {
        // Builds a fresh map on each call and returns its key set, so repeated calls allocate a
        // new map every time.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        // Returns null for a name that is not declared, because LinkedHashMap.get does.
        return propertyNamesAndTypes().get(name);
    }


    public String getDisplayName() {
        return getAsString("display_name");
    }

    public void setDisplayName(String value) {
        put("display_name", value);
    }

    public String getFirstName() {
        return getAsString("first_name");
    }

    public void setFirstName(String value) {
        put("first_name", value);
    }

    public String getLastName() {
        return getAsString("last_name");
    }

    public void setLastName(String value) {
        put("last_name", value);
    }

    public String getTitle() {
        return getAsString("title");
    }

    public void setTitle(String value) {
        put("title", value);
    }

    public List<String> getRoleList() {
        // role_list is the one list-valued column, declared as List.class in
        // propertyNamesAndTypes.
        return getAsList("role_list");
    }

    public void setRoleList(List<String> value) {
        put("role_list", value);
    }

    public String getBio() {
        return getAsString("bio");
    }

    public void setBio(String value) {
        put("bio", value);
    }

    public String getOrganizationName() {
        return getAsString("organization_name");
    }

    public void setOrganizationName(String value) {
        put("organization_name", value);
    }

    public String getOrganizationOid() {
        return getAsString("organization_oid");
    }

    public void setOrganizationOid(String value) {
        put("organization_oid", value);
    }

    //region Address

    @Override
    public String getAddress() {
        return getAsString("address");
    }

    public void setAddress(String value) {
        put("address", value);
    }


    @Override
    public String getAddress2() {
        return getAsString("address_2");
    }

    public void setAddress2(String value) {
        put("address_2", value);
    }

    @Override
    public String getCity() {
        return getAsString("city");
    }

    public void setCity(String value) {
        put("city", value);
    }

    @Override
    public String getState() {
        return getAsString("state");
    }

    public void setState(String value) {
        put("state", value);
    }

    @Override
    public String getCountry() {
        return getAsString("country");
    }

    public void setCountry(String value) {
        put("country", value);
    }

    @Override
    public String getZipcode() {
        return getAsString("zipcode");
    }

    public void setZipcode(String value) {
        put("zipcode", value);
    }

    //endregion

    //region Phone Number

    @Override
    public String getPhoneWork() {
        return getAsString("phone_work");
    }

    public void setPhoneWork(String value) {
        put("phone_work", value);
    }

    @Override
    public String getPhoneMobile() {
        return getAsString("phone_mobile");
    }

    public void setPhoneMobile(String value) {
        put("phone_mobile", value);
    }

    @Override
    public String getPhoneOther() {
        return getAsString("phone_other");
    }

    public void setPhoneOther(String value) {
        put("phone_other", value);
    }

    @Override
    public String getPhoneOtherType() {
        return getAsString("phone_other_type");
    }

    public void setPhoneOtherType(String value) {
        put("phone_other_type", value);
    }

    //endregion

    // region Email Address

    @Override
    public String getEmail() {
        return getAsString("email");
    }

    public void setEmail(String value) {
        put("email", value);
    }

    @Override
    public String getEmail2() {
        return getAsString("email_2");
    }

    public void setEmail2(String value) {
        put("email_2", value);
    }


    @Override
    public String getWebsite() {
        return getAsString("website");
    }

    public void setWebsite(String value) {
        put("website", value);
    }

    @Override
    public String getWebsite2() {
        return getAsString("website_2");
    }

    public void setWebsite2(String value) {
        put("website_2", value);
    }

    //endregion

    //region Social Data

    @Override
    public String getTwitterUrl() {
        return getAsString("twitter_url");
    }

    public void setTwitterUrl(String twitterUrl) {
        put("twitter_url", twitterUrl);
    }

    @Override
    public String getFacebookUrl() {
        return getAsString("facebook_url");
    }

    public void setFacebookUrl(String facebookUrl) {
        put("facebook_url", facebookUrl);
    }

    @Override
    public String getLinkedinUrl() {
        return getAsString("linkedin_url");
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "people";
    }

    @Override
    public String getSocialDataEntityOid() {
        // Social data is keyed by this record's own oid.
        return getOid();
    }

    public void setLinkedinUrl(String linkedin) {
        put("linkedin_url", linkedin);
    }

    //endregion

    public boolean getFeatured(){
        return getAsBoolean("featured");
    }

    /**
     * Takes a boxed Boolean while getFeatured returns a primitive boolean read through
     * getAsBoolean.
     */
    public void setFeatured(Boolean value){
        put("featured", value);
    }

    @Nullable
    public String getOrganization() {
        // Returns organization_name when it is non-empty. Otherwise, if organization_oid is
        // non-empty, it loads the first Organization with that oid and uses that record's name.
        // Example: name "" and oid "X" with a matching organization named "Acme" gives "Acme";
        // with no match it gives back the "" it started with. It may also return null.
        String organization = getOrganizationName();
        if (TextUtils.isEmpty(organization)) {
            String organizationOid = getOrganizationOid();
            if (!TextUtils.isEmpty(organizationOid)) {
                Organization org = findFirstByOid(Organization.class, organizationOid);
                if (org != null) {
                    organization = org.getOrganizationName();
                }
            }
        }

        return organization;
    }

    public String displayName() {
        // FullName receives the first, last and display name, and its toString gives the result;
        // the choice among those parts is made inside FullName.
        FullName fullName = new FullName(getFirstName(), getLastName(), getDisplayName());
        return fullName.toString();
    }

    public String getInitials() {
        // Uses the same three name parts as displayName plus an extra int argument to FullName,
        // and returns FullName.toString().
        FullName fullName = new FullName(getFirstName(), getLastName(), getDisplayName(),
                202);
        return fullName.toString();
    }

    @Override
    public ProfileVisibility getProfileVisibility() {
        //TODO don't hard code this
        return ProfileVisibility.PUBLIC;
    }

    @Override
    public String toString() {
        // Gives a debug string with only the oid and display_name; unset values appear as "null",
        // and the string starts with a space.
        return " oid=" + getOid() + " displayName=" + getDisplayName();
    }

    @Override
    public int describeContents() {
        // No file descriptors are part of the parceled content.
        return 0;
    }

}

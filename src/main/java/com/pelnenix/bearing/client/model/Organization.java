/*
 * Describes an organization record synced into the organizations table, such as a sponsor or
 * exhibitor. Each column is stored under a snake_case key in the SyncObject base and read or
 * written through a typed getter and setter pair. propertyNamesAndTypes() declares those keys and
 * their Java types on top of the base class's own, and propertyNames() and propertyType() are
 * answered from that map. The location name is resolved through a linked Location record when a
 * location oid is present. The record also supplies contact and social-data identity, and is
 * Parcelable through the base class's parcel constructor.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "organizations")
public class Organization extends SyncObject implements Parcelable, IContact, IContactInfo, ISocialData {

    public Organization() {}

    /**
     * Hands the whole parcel to the SyncObject constructor, so this class reads no parcel fields
     * of its own.
     */
    public Organization(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Starts from the base class's map and appends this class's columns in insertion order.
        // Keys are the column names the accessors below use, and values are the Java type each
        // column holds.
        final LinkedHashMap<String, Class<?>> namesAndTypes = super.propertyNamesAndTypes();
        namesAndTypes.put("organization_name", String.class);
        namesAndTypes.put("address", String.class);
        namesAndTypes.put("address_2", String.class);
        namesAndTypes.put("city", String.class);
        namesAndTypes.put("state", String.class);
        namesAndTypes.put("zipcode", String.class);
        namesAndTypes.put("country", String.class);
        namesAndTypes.put("phone_work", String.class);
        namesAndTypes.put("phone_mobile", String.class);
        namesAndTypes.put("phone_other", String.class);
        namesAndTypes.put("phone_other_type", String.class);
        namesAndTypes.put("email", String.class);
        namesAndTypes.put("email_2", String.class);
        namesAndTypes.put("website", String.class);
        namesAndTypes.put("website_2", String.class);
        namesAndTypes.put("twitter_url", String.class);
        namesAndTypes.put("facebook_url", String.class);
        namesAndTypes.put("linkedin_url", String.class);
        namesAndTypes.put("org_description", String.class);
        namesAndTypes.put("location_name", String.class);
        namesAndTypes.put("location_oid", String.class);
        // is_sponsor and featured are declared Boolean. Every other column this class adds is
        // declared String.
        namesAndTypes.put("is_sponsor", Boolean.class);
        namesAndTypes.put("lead_retrieval_survey_oid", String.class);
        namesAndTypes.put("custom_one", String.class);
        namesAndTypes.put("custom_two", String.class);
        namesAndTypes.put("custom_three", String.class);
        namesAndTypes.put("custom_four", String.class);
        namesAndTypes.put("custom_five", String.class);
        namesAndTypes.put("sponsorship_level_oid", String.class);
        namesAndTypes.put("featured", Boolean.class);
        return namesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // Derived from propertyNamesAndTypes() on each call, so a column added there also shows up
        // here and in propertyType().
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String columnName) {
        // Returns null for a name that is not in the map.
        return this.propertyNamesAndTypes().get(columnName);
    }

    public String getOrganizationName() {
        return this.getAsString("organization_name");
    }

    public void setOrganizationName(String organizationName) {
        this.put("organization_name", organizationName);
    }

    public String getAddress() {
        return this.getAsString("address");
    }

    public void setAddress(String address) {
        this.put("address", address);
    }

    public String getAddress2() {
        return this.getAsString("address_2");
    }

    public void setAddress2(String address2) {
        this.put("address_2", address2);
    }

    public String getCity() {
        return this.getAsString("city");
    }

    public void setCity(String city) {
        this.put("city", city);
    }

    public String getState() {
        return this.getAsString("state");
    }

    public void setState(String state) {
        this.put("state", state);
    }

    public String getZipcode() {
        return this.getAsString("zipcode");
    }

    public void setZipcode(String zipcode) {
        this.put("zipcode", zipcode);
    }

    public String getCountry() {
        return this.getAsString("country");
    }

    public void setCountry(String country) {
        this.put("country", country);
    }

    public String getPhoneWork() {
        return this.getAsString("phone_work");
    }

    public void setPhoneWork(String phoneWork) {
        this.put("phone_work", phoneWork);
    }

    public String getPhoneMobile() {
        return this.getAsString("phone_mobile");
    }

    public void setPhoneMobile(String phoneMobile) {
        this.put("phone_mobile", phoneMobile);
    }

    public String getPhoneOther() {
        return this.getAsString("phone_other");
    }

    public void setPhoneOther(String phoneOther) {
        this.put("phone_other", phoneOther);
    }

    public String getPhoneOtherType() {
        return this.getAsString("phone_other_type");
    }

    public void setPhoneOtherType(String phoneOtherType) {
        this.put("phone_other_type", phoneOtherType);
    }

    public String getEmail() {
        return this.getAsString("email");
    }

    public void setEmail(String email) {
        this.put("email", email);
    }

    public String getEmail2() {
        return this.getAsString("email_2");
    }

    public void setEmail2(String email2) {
        this.put("email_2", email2);
    }

    public String getWebsite() {
        return this.getAsString("website");
    }

    public void setWebsite(String website) {
        this.put("website", website);
    }

    public String getWebsite2() {
        return this.getAsString("website_2");
    }

    public void setWebsite2(String website2) {
        this.put("website_2", website2);
    }

    public String getTwitterUrl() {
        return this.getAsString("twitter_url");
    }

    public void setTwitterUrl(String twitterURL) {
        this.put("twitter_url", twitterURL);
    }

    public String getFacebookUrl() {
        return this.getAsString("facebook_url");
    }

    public void setFacebookUrl(String facebookURL) {
        this.put("facebook_url", facebookURL);
    }

    public String getLinkedinUrl() {
        return this.getAsString("linkedin_url");
    }

    public void setLinkedinUrl(String linkedinURL) {
        this.put("linkedin_url", linkedinURL);
    }

    /////--- ISocialData ---/////
    public String getSocialDataEntityOid() {
        // An organization's social-data identity is its own oid.
        return this.getOid();
    }


    public String getOrgDescription() {
        return this.getAsString("org_description");
    }

    public void setOrgDescription(String organizationDescription) {
        this.put("org_description", organizationDescription);
    }

    public Boolean getIsSponsor() {
        return this.getAsBoolean("is_sponsor");
    }

    public void setIsSponsor(Boolean isSponsor) {
        this.put("is_sponsor", isSponsor);
    }

    public String getLocationOid() {
        return this.getAsString("location_oid");
    }

    public void setLocationOid(String locationOid) {
        this.put("location_oid", locationOid);
    }

    public String getLeadRetrievalSurveyOid() {
        return this.getAsString("lead_retrieval_survey_oid");
    }

    public void setLeadRetrievalSurveyOid(String leadRetrievalSurveyOid) {
        this.put("lead_retrieval_survey_oid", leadRetrievalSurveyOid);
    }

    /**
     * The five custom columns are exposed under getColCustom... and setColCustom... names, while
     * their stored keys run from custom_one to custom_five.
     */
    public String getColCustomOne() {
        return this.getAsString("custom_one");
    }

    public void setColCustomOne(String customOne) {
        this.put("custom_one", customOne);
    }

    public String getColCustomTwo() {
        return this.getAsString("custom_two");
    }

    public void setColCustomTwo(String customTwo) {
        this.put("custom_two", customTwo);
    }

    public String getColCustomThree() {
        return this.getAsString("custom_three");
    }

    public void setColCustomThree(String customThree) {
        this.put("custom_three", customThree);
    }

    public String getColCustomFour() {
        return this.getAsString("custom_four");
    }

    public void setColCustomFour(String customFour) {
        this.put("custom_four", customFour);
    }

    public String getColCustomFive() {
        return this.getAsString("custom_five");
    }

    public void setColCustomFive(String customFive) {
        this.put("custom_five", customFive);
    }

    public String getLocationName() {
        String locationOid = this.getLocationOid();

        // Without a location oid, the name is whatever was stored directly in location_name.
        if (locationOid == null) {
            return this.getAsString("location_name");
        }
        // With an oid set, the name comes only from the matching Location record, and stored
        // location_name is not consulted. For example, an oid that matches no Location yields null
        // even when location_name holds text.
        Location location = (Location) Location.findFirstByOid(Location.class, locationOid);
        if (location != null) {
            return location.getName();
        } else {
            return null;
        }
    }

    public void setLocationName(String locationName) {
        this.put("location_name", locationName);
    }

    public String getSponsorshipLevelOid() {
        return this.getAsString("sponsorship_level_oid");
    }

    public void setSponsorshipLevelOid(String sponsorshipLevelOid) {
        this.put("sponsorship_level_oid", sponsorshipLevelOid);
    }

    public boolean getFeatured() {
        return this.getAsBoolean("featured");
    }

    public void setFeatured(Boolean featured) {
        this.put("featured", featured);
    }

    public String toString() {
        // Shows only the oid, organization name and sponsor flag.
        String s = " oid=" + this.getOid() + " organizationName=" + this.getOrganizationName() + " isSponsor=" + this.getIsSponsor();
        return s;
    }

    /**
     * Required by Parcelable to rebuild organizations from a Parcel. It delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Organization> CREATOR
            = new Parcelable.Creator<Organization>() {
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    @Override
    public ProfileVisibility getProfileVisibility() {
        // Organizations always report public visibility, regardless of any stored column.
        return ProfileVisibility.PUBLIC;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String getSocialDataEntityTableName() {
        // Matches the table name given in the DatabaseTable annotation.
        return "organizations";
    }
}

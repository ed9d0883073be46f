/*
 * Links a person to an activity in the "presenters" table, storing person_oid, activity_oid, role
 * and sort_order_key. The related Person, Organization and avatar Asset are not columns.
 * buildRelatedItems loads them from the database, and until it runs, the address, name, title and
 * avatar getters return null. getPresentersForActivityWithRelatedItems queries presenters ordered
 * by sort_order_key and calls buildRelatedItems on each one. The loaded objects and the cached
 * title string are written to the parcel after the SyncObject state.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "presenters")
public class Presenter extends SyncObject implements Parcelable, IContact {

    /**
     * These three objects are null until buildRelatedItems loads them or a Parcel restores them.
     */
    private Person person = null;
    private Organization organization = null;
    private Asset asset = null;
    /**
     * A lazily built cache for getTitleAndCompany; buildRelatedItems resets it so it is computed
     * again from newly loaded data.
     */
    private String titleAndCompany = null;

    public static final Creator<Presenter> CREATOR = new Creator<Presenter>() {
        @Override
        public Presenter createFromParcel(Parcel in) {
            return new Presenter(in);
        }

        @Override
        public Presenter[] newArray(int size) {
            return new Presenter[size];
        }
    };

    public Presenter() {
        super();
    }

    /**
     * Must read in the same order as writeToParcel: the super state, then person, organization,
     * asset and titleAndCompany. Each nested object is read with its own class loader.
     */
    public Presenter(Parcel in) {
        super(in);
        person = in.readParcelable(Person.class.getClassLoader());
        organization = in.readParcelable(Organization.class.getClassLoader());
        asset = in.readParcelable(Asset.class.getClassLoader());
        titleAndCompany = in.readString();
    }

    public void buildRelatedItems() {
        // Always replaces person, setting it to null when no Person has this oid.
        person = Person.findFirstByOid(Person.class, getPersonOid());

        // The organization is loaded only when the person has an organization oid; otherwise the
        // field keeps whatever value it held before.
        if (person != null && !TextUtils.isEmpty(person.getOrganizationOid())) {
            organization = Organization.findFirstByOid(Organization.class,
                    person.getOrganizationOid());
        }

        if (person != null) {
            // The avatar comes from the person's main image asset.
            asset = person.imageMainAsset();
        }

        // Clears the cache so the next getTitleAndCompany call rebuilds it from the newly loaded
        // person and organization.
        titleAndCompany = null;
    }


    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> data = super.propertyNamesAndTypes();
        data.put("person_oid", String.class);
        data.put("activity_oid", String.class);
        data.put("role", String.class);
        data.put("sort_order_key", Integer.class);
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

    public String getPersonOid() {
        return getAsString("person_oid");
    }

    public void setPersonOid(String value) {
        put("person_oid", value);
    }

    /**
     * The session oid is stored under the activity_oid column.
     */
    public String getSessionOid() { return getAsString("activity_oid"); }

    public void setSessionOid(String value) {
        put("activity_oid", value);
    }

    public String getRole() { return getAsString("role"); }

    public void setRole(String value) { put("role", value); }

    @Override
    public ProfileVisibility getProfileVisibility() {
        //TODO don't hard code this
        return ProfileVisibility.PUBLIC;
    }

    public void setSortOrderKey(Integer value) {
        put("sort_order_key", value);
    }

    //region Address

    @Override
    public String getAddress() {
        // The address getters read from the loaded person and return null when buildRelatedItems
        // has not found one.
        return person != null ? person.getAddress() : null;
    }

    @Override
    public String getAddress2() {
        return person != null ? person.getAddress2() : null;
    }

    @Override
    public String getCity() {
        return person != null ? person.getCity() : null;
    }

    @Override
    public String getState() {
        return person != null ? person.getState() : null;
    }

    @Override
    public String getZipcode() {
        return person != null ? person.getZipcode() : null;
    }

    @Override
    public String getCountry() {
        return person != null ? person.getCountry() : null;
    }

    //endregion

    @Nullable
    public String getTitleAndCompany() {
        // Returns null, without caching anything, while no person is loaded.
        if (person == null) {
            return null;
        }

        // Joins the title and company with ", " only when both are non-empty. "CTO" and "Acme"
        // give "CTO, Acme"; only "Acme" gives "Acme"; with neither, "" is cached and returned.
        if (titleAndCompany == null) {
            StringBuilder titleAndCompanyBuilder = new StringBuilder();

            String title = getTitle();
            String company = getCompanyName();

            if (!TextUtils.isEmpty(title)) {
                titleAndCompanyBuilder.append(title);
            }

            if (!TextUtils.isEmpty(company)) {
                if (titleAndCompanyBuilder.length() > 0) {
                    titleAndCompanyBuilder.append(", ");
                }

                titleAndCompanyBuilder.append(company);
            }

            titleAndCompany = titleAndCompanyBuilder.toString();
        }

        return titleAndCompany;
    }

    @Nullable
    public String getTitle() {
        return person == null ? null : person.getTitle();
    }

    @Nullable
    public String getCompanyName() {
        // Prefers the name of the loaded Organization. Without one, it falls back to the person's
        // stored organization_name, and it returns null when no person is loaded either.
        return organization == null ? (person != null ? person.getOrganizationName() : null ) :
                organization.getOrganizationName();
    }

    @Nullable
    public String getAvatarUrl() {
        return asset == null ? null : asset.getAssetUrl();
    }

    @Nullable
    public String getDisplayName() {
        return person == null ? null : person.displayName();
    }

    @Nullable
    public String getInitials() {
        return person == null ? null : person.getInitials();
    }

    @NonNull
    public static List<Presenter> getPresentersForActivity(@NonNull String activityOid){
        // The activity oid is bound as a query parameter, and results are ordered by
        // sort_order_key.
        return findByCriteria(Presenter.class, "activity_oid =?", new String[]{activityOid},
                "sort_order_key");
    }

    @NonNull
    public static List<Presenter> getPresentersForActivityWithRelatedItems(@NonNull String activityOid){
        List<Presenter> presenters = getPresentersForActivity(activityOid);

        for (Presenter presenter : presenters) {
            presenter.buildRelatedItems();
        }

        return presenters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null person, organization or asset is written as null, so the Parcel constructor reads
        // it back as null.
        dest.writeParcelable(person, 0);
        dest.writeParcelable(organization, 0);
        dest.writeParcelable(asset, 0);
        dest.writeString(titleAndCompany);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

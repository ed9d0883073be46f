package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.FullName;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * This class holds the attribute values for a single attendee profile.
 */
@DatabaseTable(tableName = "attendees")
public class Attendee extends ContactablePerson implements Parcelable {
    private static final String TAG = "Attendee";

    /**
     * Parcel state is restored by the ContactablePerson parcel constructor.
     */
    public Attendee(Parcel in) {
        super(in);
    }

    public Attendee() {

    }

    /**
     * Fills this attendee from the given ContentValues through initialize.
     */
    public Attendee(final ContentValues contentValues) {
        super();
        this.initialize(contentValues);
    }

    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }

        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };

    @SuppressWarnings("unchecked")
	@Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> linkedHashMap = super.propertyNamesAndTypes();
        linkedHashMap.put("visible_on_attendee_list", Boolean.class); // boolean
        // Filled only by generateSortIndex, so it must be regenerated whenever a sort field or the
        // sort order changes.
        linkedHashMap.put("sort_index", String.class); // generated from the sort order
        linkedHashMap.put("ident", String.class); // attendee ident
        linkedHashMap.put("contact_id", String.class); // attendee id
        linkedHashMap.put("messaging_id", String.class); // attendee messaging id
        // Registered as a String, while getGeneration and setGeneration work with int.
        linkedHashMap.put("generation", String.class);   // messaging id generation
        linkedHashMap.put("is_confirmed", String.class);
        linkedHashMap.put("messaging_activated", String.class); // messaging status boolean
        return linkedHashMap;
    }

    @Override
    public Set<String> propertyNames() {


        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public boolean isVisibleOnAttendeeList() {
        return getAsBoolean(PROPERTY_NAME_VISIBLE_ON_LIST);
    }

    public void setVisibleOnAttendeeList(boolean visibleOnAttendeeList) {
        this.put(PROPERTY_NAME_VISIBLE_ON_LIST, visibleOnAttendeeList);
    }

    public String getSortIndex() {
        return getAsString(PROPERTY_NAME_SORT_INDEX);
    }

    public void setSortIndex(final String sortIndex) {
        this.put(PROPERTY_NAME_SORT_INDEX, sortIndex);
    }

    public String getIdent() {
        return getAsString(PROPERTY_NAME_IDENT);
    }

    public void setIdent(final String ident) {
        this.put(PROPERTY_NAME_IDENT, ident);
    }

    public String getContactId() {
        return getAsString(PROPERTY_NAME_CONTACT_ID);
    }

    public void setContactId(final String contactId) {
        this.put(PROPERTY_NAME_CONTACT_ID, contactId);
    }

    public String getMessagingId() {
        return getAsString(PROPERTY_NAME_MESSAGING_ID);
    }

    public void setMessagingId(final String messagingId) {
        this.put(PROPERTY_NAME_MESSAGING_ID, messagingId);
    }

    /**
     * isMostRecent compares this value between the stored copy and this instance.
     */
    public int getGeneration() {
        return getAsInteger(PROPERTY_NAME_GENERATION);
    }

    public void setGeneration(final int generation) {
        this.put(PROPERTY_NAME_GENERATION, generation);
    }

    public boolean isConfirmed() {
        return getAsBoolean(PROPERTY_NAME_IS_CONFIRMED);
    }

    public void setIsConfirmed(final boolean isConfirmed) {
        this.put(PROPERTY_NAME_IS_CONFIRMED, isConfirmed);
    }

    public boolean getMessagingActivated() {
        return getAsBoolean(PROPERTY_NAME_MESSAGING_ACTIVATED);
    }

    public void setMessagingActivated(final boolean messagingActivated) {
        this.put(PROPERTY_NAME_MESSAGING_ACTIVATED, messagingActivated);
    }

    public String getSortKey() {
        return getAsString(PROPERTY_NAME_SORT_KEY);
    }

    public void setSortKey(final String sortKey) {
        this.put(PROPERTY_NAME_SORT_KEY, sortKey);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" oid=").append(this.getOid())
                .append(" firstName=").append(this.getFirstName())
                .append(" lastName=").append(this.getLastName());

        return sb.toString();
    }

    /**
     * Attempts to find an attendee with the same oid as this attendee in the current event database
     * If the stored attendee is not present or has a lower generation, this attendee is most recent
     * @return boolean indicating whether this attendee is more recent than the stored one
     */
    public boolean isMostRecent() {

        // With no stored attendee for this oid, this one is treated as most recent. Otherwise its
        // generation must be strictly greater, so an equal generation returns false.
        Attendee attendee = Attendee.findFirstByOid(Attendee.class, this.getOid());

        boolean isMostRecent;
        if (attendee == null) {
            isMostRecent = true;
        } else {
            try {
                isMostRecent = attendee.getGeneration() < this.getGeneration();
            } catch (NullPointerException nullPointerException) {
                // A NullPointerException while reading either generation is treated as most
                // recent, so the incoming attendee wins.
                isMostRecent = true;
            }
        }

        return isMostRecent;
    }

    /**
     * Instantiates an Attendee Model from a JSONObject
     */
    @Nullable
    public static Attendee parseAttendee(@NonNull JSONObject json, Attendee attendeeToUpdate, ContentValues contentValues) {

        // The org.json NULL sentinel yields null, and nothing is written to contentValues or
        // attendeeToUpdate.
        if (JSONObject.NULL.equals(json)) {
            return null;
        }

        // Writes into the caller's ContentValues. Missing keys become "" for optString, 0 for
        // optInt and false for optBoolean, not null.
        contentValues.put("contact_id", json.optString(PROPERTY_NAME_CONTACT_ID));
        contentValues.put(PROPERTY_NAME_GENERATION, json.optInt(PROPERTY_NAME_GENERATION));
        contentValues.put("ident", json.optString("ident"));
        contentValues.put(PROPERTY_NAME_IS_CONFIRMED, json.optBoolean(PROPERTY_NAME_IS_CONFIRMED));
        contentValues.put("is_public", json.optBoolean("is_public"));
        contentValues.put(PROPERTY_NAME_MESSAGING_ACTIVATED, json.optBoolean(PROPERTY_NAME_MESSAGING_ACTIVATED));
        contentValues.put(PROPERTY_NAME_MESSAGING_ID, json.optString(PROPERTY_NAME_MESSAGING_ID));
        contentValues.put("oid", json.optString("oid"));
        // The JSON key "visible" is stored under the visible_on_attendee_list property.
        contentValues.put(PROPERTY_NAME_VISIBLE_ON_LIST, json.optBoolean("visible"));
        contentValues.put(PROPERTY_NAME_SORT_KEY, json.optString(PROPERTY_NAME_SORT_KEY));

        // Public profile attributes go into the same ContentValues. optJSONObject gives null when
        // "profile" is absent or is not an object.
        savePublicAttributesContentValues(contentValues, json.optJSONObject("profile"));

        attendeeToUpdate.setContentValues(contentValues);
        // Must run after setContentValues, so the sort index is built from the newly parsed name
        // fields and not the previous ones.
        attendeeToUpdate.generateSortIndex(AttendeeSortOrder.get());

        return attendeeToUpdate;
    }

    /**
     * Combines the values of the sort fields of the given sort order into a string and
     * stores it as the sort index used in querying and sorting.
     */
    public String generateSortIndex(AttendeeSortOrder sortOrder) {
        // Example for FNAME with first "Ann" and last "Lee": "Ann Lee". With an empty first name
        // the result is the left-to-right mark followed by " Lee", so the primary part is never
        // empty.
        StringBuilder d = new StringBuilder();
        String field1 = this.getAsString(sortOrder.getPrimarySort());
        String field2 = this.getAsString(sortOrder.getSecondarySort());
        String field3 = this.getAsString(sortOrder.getTertiarySort());

        // An empty primary sort field is replaced by a left-to-right mark
        d.append(TextUtils.isEmpty(field1) ? "\u200e" : field1);

        // Empty secondary and tertiary fields are skipped, which avoids trailing or double spaces.
        if (!TextUtils.isEmpty(field2)) {
            d.append(" ").append(field2);
        }

        if (!TextUtils.isEmpty(field3)) {
            d.append(" ").append(field3);
        }

        // Stores the index as well as returning it, so calling this changes the attendee's
        // sort_index property.
        setSortIndex(d.toString());

        return d.toString();
    }

    /**
     * Hidden attendees never expose their names. Those with an oid get the "hidden" text, and
     * those without one get "unavailable". order is passed through to FullName.
     */
    public String getUserFriendlyReadableName(int order) {
        FullName name;

        if (this.isVisibleOnAttendeeList()) {
            name = new FullName(getFirstName(), getLastName(), null, getSuffix(), order);

            return name.toString();
        } else {
            if (!TextUtils.isEmpty(getOid())) {
                return ApplicationDelegate.getContext().getString(R.string.attendee_name_hidden);
            }

            return ApplicationDelegate.getContext().getString(R.string.attendee_name_unavailable);
        }
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "attendees";
    }

    @Override
    public String getSocialDataEntityOid() {
        return getOid();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum AttendeeDisplayOrder {
        fnln("fnln"),
        lnfn("lnfn");

        private String value;
        private static final String TAG = AttendeeDisplayOrder.class.getSimpleName();

        AttendeeDisplayOrder(String orderby) {
            value = orderby;
        }

        /**
         * Reads the "attendeeDisplay" event setting. Null or empty falls back to fnln. Any other
         * value must match "fnln" or "lnfn" exactly, including case, or valueOf throws
         * IllegalArgumentException.
         */
        public static AttendeeDisplayOrder get() {
            String settingStr = EventSetting.settingValueForName("attendeeDisplay");
            AttendeeDisplayOrder ord = null;

            if (TextUtils.isEmpty(settingStr)) {
                ord = fnln;
            } else {
                ord = valueOf(settingStr);
            }

            return ord;
        }

    }

    /**
     * AttendeeSortOrder - Enum to translate the attendee order settings from the backend
     * into the fields used for attendee sorting.
     *
     * The state/company orders also sort by the full name, hence the 4-field constructor.
     */
    public enum AttendeeSortOrder {
        /**
         * The three-argument constructor leaves tertiarySort null for LNAME and FNAME.
         */
        LNAME("lname", "last_name", "first_name"),
        FNAME("fname", "first_name", "last_name"),
        STATE("state", "state", "last_name", "first_name"),
        COMPANY("company", "organization_name", "last_name", "first_name");

        private String value;
        private String primarySort;
        private String secondarySort;
        private String tertiarySort;


        /**
         * Holds the result of the most recent hasChanged() call.
         */
        private static AtomicBoolean hasChanged = new AtomicBoolean(false);
        private static boolean allowHasChanged = false;

        /**
         * Constructor
         * @param orderby - string version of order by
         * @param primary - field to sort by first
         * @param second - field to sort by second
         * @param third - field to sort by third
         */
        AttendeeSortOrder(String orderby, String primary, String second, String third) {
            this.value = orderby;
            this.primarySort = primary;
            this.secondarySort = second;
            this.tertiarySort = third;

        }

        /**
         *
         * Constructor
         * @param orderby - string version of order by
         * @param primary - field to sort by first
         * @param secondary - field to sort by second
         */
        AttendeeSortOrder(String orderby, String primary, String secondary) {
            this.value = orderby;
            this.primarySort = primary;
            this.secondarySort = secondary;
        }

        public String getPrimarySort() {
            return primarySort;
        }

        public String getSecondarySort() {
            return secondarySort;
        }

        public String getTertiarySort() {
            return tertiarySort;
        }

        /**
         * get attendee sort order
         *
         * Reads the "attendeeOrder" event setting and maps it to a sort order.
         *
         * @return AttendeeSortOrder object (enum corresponding to FNAME, LNAME, STATE, COMPANY).
         * Returns FNAME by default if the "attendeeOrder" property is blank.
         */
        public static AttendeeSortOrder get() {
            // Blank falls back to FNAME. The value is upper-cased before valueOf, so "lname" maps
            // to LNAME. A value that matches no constant throws IllegalArgumentException.
            String sortOrderString = EventSetting.settingValueForName("attendeeOrder");
            AttendeeSortOrder sortOrder = null;

            if (TextUtils.isEmpty(sortOrderString)) {
                sortOrder = FNAME;
            } else {
                sortOrder = valueOf(sortOrderString.toUpperCase());
            }

            return sortOrder;
        }

        /**
         * hasChanged
         * Used to determine if the "attendeeOrder" setting differs from the last sort method used.
         *
         * @return false if neither setting is present, otherwise true if the last sort method is missing
         * or differs from the "attendeeOrder" setting
         */
        public static boolean hasChanged() {
            // Each call resets allowHasChanged to false before comparing.
            allowHasChanged(false);

            String lastSortSetting = EventSetting.settingValueForName("last_attendee_sort_method");
            String attendeeOrder = EventSetting.settingValueForName("attendeeOrder");

            // Both settings missing means no change. The comparison is exact and case-sensitive,
            // so "fname" against "FNAME" counts as changed.
            if (lastSortSetting == null && attendeeOrder == null) {
                hasChanged.set(false);
            } else {
                hasChanged.set(lastSortSetting == null || !lastSortSetting.equals(attendeeOrder));
            }

            return hasChanged.get();
        }

        public static void allowHasChanged(boolean allow) {
            allowHasChanged = allow;
        }

    }

    // Attribute names for core attendee data
    public final static  String    PROPERTY_NAME_VISIBLE_ON_LIST = "visible_on_attendee_list";
    public final static  String    PROPERTY_NAME_SORT_KEY = "sort_key";
    private final static String    PROPERTY_NAME_SORT_INDEX = "sort_index";
    private final static String    PROPERTY_NAME_IDENT = "ident";
    private final static String    PROPERTY_NAME_IS_CONFIRMED = "is_confirmed";
    private final static String    PROPERTY_NAME_CONTACT_ID = "contact_id";
    private final static String    PROPERTY_NAME_MESSAGING_ID = "messaging_id";
    private final static String    PROPERTY_NAME_GENERATION = "generation";
    private final static String    PROPERTY_NAME_MESSAGING_ACTIVATED = "messaging_activated";

    /**
     * Column list that includes contact fields such as names, organization and social URLs, and
     * oid and ident.
     */
    public final static String[] COLUMNS = new String[] {
            "oid",
            PROPERTY_NAME_IDENT,
            "first_name",
            "last_name",
            "suffix",
            "job_title",
            "organization_oid",
            "organization_name",
            "state",
            "avatar_url",
            "updated_at",
            "website",
            "website_2",
            "facebook_url",
            "twitter_url",
            "linkedin_url"
    };
}

/*
 * Loads contacts from the local database into a list of items and carries that list across a
 * Parcel. When signed in, the local read usually follows a refresh through ContactSharingHandler;
 * when signed out, only scanned contacts are loaded. loadWithMore picks the path, while loadData
 * and loadScannedContacts clear the list, refill it through the query helpers and call
 * didFinishLoad. The query helpers build a status filter and may AND it with a search clause over
 * SEARCH_FIELDS. They share the whereArgs field with getContactSearchWhereClause, so a query and
 * its args must be built in one sequence.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.PendingContactsHeader;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.BadgeCounter;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsModel extends Model<List<IContactItem>> implements Parcelable {
    private static final String TAG = "ContactsModel";

    /**
     * Same column list and feature rule as in BaseContactsViewModel, fixed when this class loads.
     */
    private static final List<String> SEARCH_FIELDS = new ArrayList<>();

    static {
        SEARCH_FIELDS.add("first_name");
        SEARCH_FIELDS.add("last_name");
        SEARCH_FIELDS.add("display_name");
        SEARCH_FIELDS.add("suffix");
        SEARCH_FIELDS.add("job_title");
        SEARCH_FIELDS.add("organization_name");
        SEARCH_FIELDS.add("city");
        SEARCH_FIELDS.add("state");
        if (ApplicationSettings.isFeatureEnabled("custom_attendee_fields")) {
            SEARCH_FIELDS.add("custom_fields_search_data");
        }
    }

    /**
     * The status filters are plain SQL fragments with the enum values inlined as quoted literals,
     * so they need no bind args.
     */
    public static final String PENDING_CONTACTS_WHERE_CLAUSE = String.format(" %s == '%s' ", "status", Contact.Status.pending);
    static final String ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE = String.format(" (%s == '%s' OR %s == '%s') ", "status", Contact.Status.accepted, "status", Contact.Status.requested);
    /**
     * Accepted or requested contacts whose source is scan. MyContactsViewModel also uses this as
     * its filter for signed-out users.
     */
    static final String SCANNED_CONTACTS_WHERE_CLAUSE = String.format("( %s ) AND  ( %s  = '%s' ) ", ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE, "source", "scan");
    private static final String ONLY_SCANNED_CONTACTS_WHERE_CLAUSE = String.format(" %s == '%s' ", "source", "scan");
    private static final String CONFIRMED_CONTACTS_WHERE_CLAUSE = String.format(" %s OR %s == '%s' ", ONLY_SCANNED_CONTACTS_WHERE_CLAUSE, "status", Contact.Status.accepted);
    /**
     * AND binds tighter than OR in SQL, so this reads as status = accepted OR (status IS NULL AND
     * shared_or_received IS NOT NULL). getContacts wraps it in parentheses before any search
     * clause is added.
     */
    private static final String ACCEPTED_CONTACTS_WHERE_CLAUSE = String.format(" %s = '%s' OR  %s IS NULL and  %s IS NOT NULL", "status", Contact.Status.accepted, "status", "shared_or_received");
    /**
     * Search text used by both load paths; null or empty means no search clause is added.
     */
    private String search;
    private boolean loadPendingContacts = false;
    private boolean loadConfirmedContacts = false;
    private ContactSharingHandler handler = new ContactSharingHandler();
    /**
     * Backing list for getData, getCount and getItem. Each load clears and refills it in place.
     */
    private final List<IContactItem> data = new ArrayList();
    /**
     * Bind args for the query built most recently; null when that query had no search clause.
     */
    private String[] whereArgs;

    public ContactsModel() {
    }

    public void setLoadPendingContacts(boolean loadPendingContacts) {
        this.loadPendingContacts = loadPendingContacts;
    }

    public void setLoadConfirmedContacts(boolean loadConfirmedContacts) {
        this.loadConfirmedContacts = loadConfirmedContacts;
    }

    /**
     * If both flags are set, the pending filter wins. Example: in confirmed mode with query "ann",
     * the result is ( accepted filter ) and ( first_name … OR … ), with one bounded "ann" value
     * per search field in whereArgs.
     */
    private List<Contact> getContacts(String queryString) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("( ");
        if (loadPendingContacts) {
            whereClause.append(PENDING_CONTACTS_WHERE_CLAUSE);
        } else if (loadConfirmedContacts) {
            whereClause.append(ACCEPTED_CONTACTS_WHERE_CLAUSE);
        } else {
            whereClause.append(ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE);
        }
        whereClause.append(") ");
        // getContactSearchWhereClause sets whereArgs, so reset it first; the search clause then fills it in.
        whereArgs = null;
        if (!TextUtils.isEmpty(queryString)) {
            whereClause.append(" and (").append(getContactSearchWhereClause(queryString)).append(") ");
        }
        List<Contact> contactList = Contact.findByCriteria(Contact.class, whereClause.toString(), whereArgs, "(COALESCE(UPPER(first_name),'') || COALESCE(UPPER(last_name),'') || COALESCE(UPPER(suffix),'')) ASC");
        return contactList;
    }

    private void addContacts(@NonNull List<Contact> contacts) {
        for (Contact contact : contacts) {
            data.add(new ContactItem(contact));
        }
    }

    public List<IContactItem> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public IContactItem getItem(int index) {
        return data.get(index);
    }

    @Override
    public void loadWithMore(boolean loadMore) {
        // Ignores calls while a load is already running, so refreshes don't overlap.
        if (ModelState.loading == getState()) {
            return;
        }
        // Moves the model into the loading state. In each branch below, didFinishLoad is reached
        // either directly or through loadData, once the refresh callback (where one is used) runs.
        didStartLoad();
        HttpClientResultCallback callback = new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                Event selectedEvent = Event.getSelectedEvent();
                // Without a selected event the list is left unchanged and the load is only marked
                // finished.
                if (selectedEvent == null) {
                    didFinishLoad();
                    return;
                }
                loadData();
            }

            @Override
            public void didFinishWithError(HubError error) {
                loadData();
            }
        };
        if (AuthenticationHelper.isAuthenticated()) {
            // Confirmed mode skips the refresh and reads the local table directly.
            if(loadConfirmedContacts) {
                loadData();
            } else {
                handler.refreshContacts(callback);
            }
        } else {
            // Signed-out users get only scanned contacts, with no refresh.
            loadScannedContacts();
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must read in the same order that writeToParcel writes: the superclass state first, then
        // the item array.
        super.readFromParcel(in);
        Parcelable[] items = in.readParcelableArray(IContactItem.class.getClassLoader());
        List<Parcelable> parcelables = Arrays.asList(items);
        for (Parcelable parcelable : parcelables) {
            data.add((IContactItem) parcelable);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A zero-length typed array lets toArray allocate an IContactItem array of the right size.
        IContactItem[] items = new IContactItem[0];
        items = data.toArray(items);
        dest.writeParcelableArray(items, flags);
    }

    public static final Parcelable.Creator<ContactsModel> CREATOR = new Parcelable.Creator<ContactsModel>() {

        public ContactsModel createFromParcel(Parcel parcel) {
            return new ContactsModel(parcel);
        }

        public ContactsModel[] newArray(int size) {
            return new ContactsModel[size];
        }
    };


    /**
     * Field initializers run after super(), so data already exists when readFromParcel fills it.
     * The mode flags and search are not written to the Parcel, so they come back with their
     * default values.
     */
    public ContactsModel(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same shape as getContacts, but it always uses the scanned filter, whatever the mode flags
     * are.
     */
    public List<Contact> getQRScannedContacts(String queryString) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(SCANNED_CONTACTS_WHERE_CLAUSE);

        // getContactSearchWhereClause sets whereArgs, so reset it first; the search clause then fills it in.
        whereArgs = null;
        if (!TextUtils.isEmpty(queryString)) {
            whereClause.append(" and (").append(getContactSearchWhereClause(queryString)).append(") ");
        }
        List<Contact> contactList = Contact.findByCriteria(Contact.class, whereClause.toString(), whereArgs, "(COALESCE(UPPER(first_name),'') || COALESCE(UPPER(last_name),'') || COALESCE(UPPER(suffix),'')) ASC");
        return contactList;
    }

    /**
     * Returns null for empty input and then leaves whereArgs untouched, which is why callers reset
     * whereArgs themselves. Example: with 8 fields the clause holds 8 fragments joined by OR, and
     * whereArgs holds 8 equal values.
     */
    protected String getContactSearchWhereClause(String queryString) {
        String sql = null;
        if (!TextUtils.isEmpty(queryString)) {
            StringBuilder builder = new StringBuilder();
            whereArgs = new String[SEARCH_FIELDS.size()];
            for (int i = 0; i < SEARCH_FIELDS.size(); i++) {
                if (builder.length() > 0) {
                    builder.append(" OR ");
                }
                builder.append(SEARCH_FIELDS.get(i)).append(DatabaseQueryHelper.getBoundedLikeStatement());
                whereArgs[i] = DatabaseQueryHelper.getBoundedLikeValue(queryString);
            }
            sql = builder.toString();
        }
        return sql;
    }

    public int getPendingContactsCount() {
        // Counts pending rows with a raw query whose status value is inlined, so no args are
        // bound.
        String sql = String.format("select count(*) as %s from %s where %s = '%s' ", "row_count", "contacts", "status", Contact.Status.pending);
        List<ContentValues> valueList = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(sql);
        // An empty result yields 0 instead of failing on get(0).
        return valueList.size() > 0 ? valueList.get(0).getAsInteger("row_count") : 0;
    }

    public boolean hasPendingContacts() {
        return getPendingContactsCount() > 0;
    }

    protected void loadData() {
        data.clear();
        // The header row goes first, and only in the default mode. Example: with 3 pending
        // contacts, a header built from the count 3 comes before the contact rows; pending-only
        // and confirmed modes never get a header.
        if (!loadConfirmedContacts && hasPendingContacts() &&  !loadPendingContacts) {
            int pendingContactsCount = getPendingContactsCount();
            data.add(new PendingContactsHeader(BadgeCounter.getCountString(pendingContactsCount)));
        }
        addContacts(getContacts(search));
        didFinishLoad();
    }

    protected void loadScannedContacts() {
        data.clear();
        addContacts(getQRScannedContacts(search));
        didFinishLoad();
    }


    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }


    @Override
    public boolean hasMore() {
        // True while a load is running or a reload is pending, and never in the error state.
        return this.getState() != ModelState.error &&
                (this.getState() == ModelState.loading || this.getState() == ModelState.needsReload);
    }
}

/*
 * Supplies the loader filter for the my-contacts list and connects user actions from its recycler
 * adapter to navigation. The base filter depends on sign-in: accepted or requested contacts when
 * signed in, scanned ones otherwise; BaseContactsViewModel adds any search clause. Loader cursors
 * go straight to the adapter, which also decides whether the list counts as empty. The action
 * listener opens either the pending list or a contact detail screen through nx URLs.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.contacts.IMyContactsAction;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.MyContactsListRecyclerAdapter;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

public class MyContactsViewModel extends BaseContactsViewModel {
    private IMyContactsAction myContactsActionListener;
    private MyContactsListRecyclerAdapter adapter;

    public MyContactsViewModel(MyContactsListRecyclerAdapter adapter) {
        this.adapter = adapter;
        // The listener is created and handed to the adapter here, before any row can trigger an
        // action.
        this.adapter.setMyContactsActionListener(getMyContactsActionListener());
    }

    public void onPendingContactsLoadFinished(Cursor cursor) {
        // Pending and regular contacts use separate cursors on the same adapter; a loader reset
        // passes null for the pending one.
        adapter.swapPendingContactsCursor(cursor);
    }

    public void onPendingContactsLoaderReset() {
        adapter.swapPendingContactsCursor(null);
    }

    @Override
    public String getBaseSelection() {
        // Sign-in is checked on every call, so running initializeSelectionParams again after
        // signing in or out switches the filter.
        return AuthenticationHelper.isAuthenticated() ? ContactsModel.ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE : ContactsModel.SCANNED_CONTACTS_WHERE_CLAUSE;
    }

    protected IMyContactsAction getMyContactsActionListener() {
        // Created on first use and then reused, so the adapter and later callers share one
        // instance.
        if (myContactsActionListener == null) {
            myContactsActionListener = new MyContactsActionListener();
        }
        return myContactsActionListener;
    }


    public void swapCursor(Cursor contacts) {
        adapter.swapCursor(contacts);
    }

    public boolean hasAcceptedContacts() {
        // Simply the inverse of the adapter's empty-state decision.
        return !adapter.shouldShowEmpty();
    }

    public boolean shouldShowEmpty() {
        return adapter.shouldShowEmpty();
    }

    private class MyContactsActionListener implements IMyContactsAction {
        @Override
        public void openPendingContactsList(Context context) {
            CompassUriBuilder uriBuilder = new CompassUriBuilder();
            uriBuilder._encodedPath("nx://pendingContacts");
            String nxUrl = uriBuilder.toString();
            IntentBuilder builder = new IntentBuilder();
            Intent startIntent = builder.buildBaseActivityIntentFromNxUrl(context, nxUrl);
            // This flag lets startActivity work even when the given context is not an Activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }

        @Override
        public void openContactDetail(Context context, String contactOid) {
            // An empty id opens nothing.
            if (!TextUtils.isEmpty(contactOid)) {
                ContactSharingHandler handler = new ContactSharingHandler();
                String nxUrl = handler.getNxUrlForContact(contactOid);
                IntentBuilder builder = new IntentBuilder();
                Intent startIntent = builder.buildBaseActivityIntentFromNxUrl(context, nxUrl);
                context.startActivity(startIntent);
            }
        }
    }
}

/*
 * Drives the pending-contacts list. Its loader filter is the pending-status clause,
 * BaseContactsViewModel adds any search clause, and loader cursors go straight to the adapter.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.database.Cursor;

import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.PendingContactsRecyclerAdapter;

public class PendingContactsViewModel extends BaseContactsViewModel {

    private PendingContactsRecyclerAdapter adapter;

    public PendingContactsViewModel(PendingContactsRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void swapCursor(Cursor pendingContacts) {
        adapter.swapCursor(pendingContacts);
    }

    @Override
    public String getBaseSelection() {
        return ContactsModel.PENDING_CONTACTS_WHERE_CLAUSE;
    }
}

/*
 * Shows the user's contacts in letter sections, optionally preceded by one row with the number of
 * pending contacts. Two cursors feed it. The base swapCursor fills the contact sections, and
 * swapPendingContactsCursor feeds the pending row, which takes position 0 only while that cursor
 * has rows. View types are layout ids, so onCreateViewHolder inflates the view type directly and
 * picks the holder from it. Taps on contact rows and on the pending row go to an optional
 * IMyContactsAction listener.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.contacts.IMyContactsAction;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.view.IShouldShowEmptyView;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

public class MyContactsListRecyclerAdapter extends BaseContactsListRecyclerAdapter implements IShouldShowEmptyView {
    private IMyContactsAction myContactsActionListener;
    private Cursor pendingContactsCursor;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        // Any view type that is not the header or the pending row becomes a contact row.
        if (viewType == R.layout.list_header_nue) {
            return new BaseContactsListRecyclerAdapter.SectionHeaderViewHolder(view);
        } else if (viewType == R.layout.list_item_pending_contacts_layout) {
            return new PendingCountHeaderViewHolder(view);
        }

        return new ContactItemViewHolder(view);
    }

    @Override
    public void onBindOffsetViewHolder(final RecyclerView.ViewHolder holder) {
        // Needs pendingContactsCursor to be non-null. getOffSet reports the pending row only while
        // that cursor holds rows.
        int pendingCount = pendingContactsCursor.getCount();
        PendingCountHeaderViewHolder pendingView = (PendingCountHeaderViewHolder) holder;
        TextView pendingCountView = pendingView.pendingCount;
        Resources res = ApplicationDelegate.getContext().getResources();
        // The plural form is chosen from pendingCount and filled with the action label and the
        // count for the content description. The visible text is just the number, so 3 pending
        // shows "3".
        String description = res.getQuantityString(
                R.plurals.description_profile_tab_list_item_badged,
                pendingCount,
                res.getString(R.string.contacts_my_contacts_respond_to_contacts),
                pendingCount);
        String count = Integer.toString(pendingCount);
        pendingCountView.setText(count);
        pendingCountView.setContentDescription(description);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        SectionedRecyclerViewAdapter.Section sectionData = getSectionByIndex(section);
        SectionHeaderViewHolder listHolder = (SectionHeaderViewHolder)holder;
        listHolder.bind(sectionData);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int item) {
        // Looks up the contact by section index and position within that section's list, as built
        // by addToSections.
        SectionedRecyclerViewAdapter.Section<ContactListItem> holderSection = getSectionByIndex(section);
        ContactListItem itemListObject = holderSection.getList().get(item);

        ContactItemViewHolder contactViewHolder = (ContactItemViewHolder)holder;
        contactViewHolder.bindView(itemListObject);
    }

    @Override
    public int getOffSet() {
        // Adds one leading row while pending contacts exist, and none otherwise.
        return hasPendingContacts() ? 1 : 0;
    }

    @Override
    public boolean shouldShowEmpty() {
        // The empty state is shown when the inherited total row count is zero.
        return super.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the pending row only while pending contacts exist. This is tested before
        // the header check.
        if(hasPendingContacts() && position == 0) {
            return R.layout.list_item_pending_contacts_layout;
        }

        if(isHeader(position)) {
            return R.layout.list_header_nue;
        }

        return R.layout.list_item_my_contacts_contact;
    }

    public void setMyContactsActionListener(IMyContactsAction listener) {
        this.myContactsActionListener = listener;
    }

    /**
     * Replaces the pending cursor and refreshes the whole list, since the pending row can appear
     * or vanish and shift every position.
     */
    public void swapPendingContactsCursor(Cursor cursor) {
        pendingContactsCursor = cursor;
        notifyDataSetChanged();
    }

    private boolean hasPendingContacts() {
        return null != pendingContactsCursor && pendingContactsCursor.getCount() > 0;
    }


    /**
     * Contact row that adds a "requested" label and opens the contact's detail when tapped.
     */
    public class ContactItemViewHolder extends ItemViewHolder implements View.OnClickListener {
        TextView contactRequested;
        String oid;

        private ContactItemViewHolder(View itemView) {
            super(itemView);
            contactRequested = itemView.findViewById(R.id.cc_my_contact_contact_requested);
            itemView.setOnClickListener(this);
        }

        @Override
        void bindView(@NonNull ContactListItem contactListItem) {
            super.bindView(contactListItem);
            // status must name a Contact.Status constant, since valueOf throws for null or unknown
            // text. The label shows only for the requested status.
            if (Contact.Status.requested == Contact.Status.valueOf(contactListItem.status)) {
                contactRequested.setVisibility(View.VISIBLE);
            } else {
                contactRequested.setVisibility(View.GONE);
            }
            // Stores the oid so a tap opens this row's contact. A rebind replaces it when the
            // holder is reused.
            oid = contactListItem.oid;
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing until a listener has been set.
            if (null != myContactsActionListener) {
                myContactsActionListener.openContactDetail(view.getContext(), oid);
            }
        }
    }

    /**
     * Holder for the pending-count row. A tap asks the listener to open the pending contacts list.
     */
    public class PendingCountHeaderViewHolder extends ViewHolder implements View.OnClickListener {
        TextView pendingCount;

        private PendingCountHeaderViewHolder(View itemView) {
            super(itemView);

            pendingCount = itemView.findViewById(R.id.cc_pending_contact_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (null != myContactsActionListener) {
                myContactsActionListener.openPendingContactsList(view.getContext());
            }
        }
    }
}

/*
 * Builds sectioned RecyclerView adapters from a contact Cursor, grouping contacts by the
 * upper-cased first letter of each full name. swapCursor rebuilds every section from scratch by
 * turning each cursor row into a ContactListItem, then notifies the view, and item counts come
 * from the section lists. Sections are appended in the order their letter is first met in the
 * cursor, so their order follows the row order. Subclasses supply view types and holders.
 * ItemViewHolder binds the shared avatar, name, title and organization views, choosing between a
 * loaded image, initials or a default avatar.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.ListSectionedRecyclerViewAdapter;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactsListRecyclerAdapter extends ListSectionedRecyclerViewAdapter {

    @Override
    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount(int section) {
        // The row count of a section is the size of its contact list.
        return getSectionByIndex(section).getList().size();
    }

    @Override
    public int getSectionCount() {
        // Reports zero sections when the sections collection is null.
        return null != getSections() ? getSections().size() : 0;
    }

    /**
     * Rebuilds the sections fully before notifying, so the redraw sees complete data. A null or
     * empty cursor leaves no sections at all.
     */
    public void swapCursor(Cursor cursor) {
        processCursor(cursor);
        notifyDataSetChanged();
    }

    // Populate the sections/list based on the cursor.
    private void processCursor(Cursor cursor) {
        // Clears first so old contacts never mix with the new cursor, even when the new cursor is
        // null or empty.
        getSections().clear();
        if (null == cursor || cursor.getCount() < 1) {
            return;
        }
        // moveToFirst plus do-while visits every row once, including the first. The count check
        // above guarantees at least one row.
        cursor.moveToFirst();
        do {
            addToSections(new ContactListItem(cursor));
        } while (cursor.moveToNext());
    }

    // Inserts a contact item into the section for its first letter, creating the section if needed.
    private void addToSections(ContactListItem contactListItem) {
        // Holds the lock on the sections collection so the title lookup and the insert act as one
        // step for any code locking the same object.
        synchronized (getSections()) {
            final String fullName = contactListItem.getFullName().toString();
            // The title is the first character upper-cased, so "maria" gives "M". An empty name
            // gives the empty title, so all nameless contacts share one section.
            final String title = TextUtils.isEmpty(fullName) ? "" : fullName.substring(0, 1).toUpperCase();
            // Creates a new section holding just this item when its title is absent. Otherwise it
            // appends the item to the existing section, keeping cursor order within each section.
            if (0 == getSections().size() || !sectionsContains(title)) {
                List<ContactListItem> list = new ArrayList<>();
                list.add(contactListItem);
                getSections().add(new ContactListSection(title, list));
            } else {
                SectionedRecyclerViewAdapter.Section<ContactListItem> section = getSectionByTitle(title);
                section.getList().add(contactListItem);
            }
        }
    }

    /**
     * Holder for a section header row. bind shows the section's title, such as the letter chosen
     * in addToSections.
     */
    protected class SectionHeaderViewHolder extends ViewHolder {
        TextView header;

        SectionHeaderViewHolder(View itemView) {
            super(itemView);
            header = (TextView)itemView.findViewById(R.id.list_header_title);
        }

        public void bind(SectionedRecyclerViewAdapter.Section section) {
            header.setText(section.getTitle());
        }
    }

    /**
     * Common holder type that onCreateViewHolder returns, so subclasses can return header, contact
     * or other holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemViewHolder extends ViewHolder {
        PersonAvatarPendingImageLayout contactThumbnail;
        TextView contactName;
        TextView title;
        TextView organization;

        ItemViewHolder(View itemView) {
            super(itemView);
            contactThumbnail = (PersonAvatarPendingImageLayout)itemView.findViewById(R.id.contact_list_item_async_image_layout);
            contactName = itemView.findViewById(R.id.cc_my_contact_contact_name);
            title = itemView.findViewById(R.id.cc_my_contact_contact_title);
            organization = itemView.findViewById(R.id.cc_my_contact_contact_organization);
        }

        void bindView(@NonNull ContactListItem contactListItem) {
            // 202 selects the initials-only name format
            String initials = new FullName(contactListItem.firstName, contactListItem.lastName, contactListItem.displayName, contactListItem.suffix, 202).toString();
            // Avatar precedence is: a non-empty URL loads the image, else non-empty initials show
            // as text, else the round default image shows. Each branch sets both views' visibility
            // because a reused holder may still show the other state from an earlier contact.
            if (!TextUtils.isEmpty(contactListItem.avatarUrl)) {
                contactThumbnail.getInitialsTextView().setVisibility(View.GONE);
                contactThumbnail.getImageView().setVisibility(View.VISIBLE);
                ImageLoader.loadImage(contactThumbnail.getImageView(), contactListItem.avatarUrl, new ImageLoader.Options() {{
                    this.fitCenter = true;
                    this.dontAnimate = true;
                    this.placeHolderId = R.drawable.default_avatar_round;
                }});
            } else if (!TextUtils.isEmpty(initials)) { // Contact doesn't have an avatar image but has a name.
                contactThumbnail.getInitialsTextView().setText(initials);
                contactThumbnail.getInitialsTextView().setVisibility(View.VISIBLE);
                contactThumbnail.getImageView().setVisibility(View.GONE);
            } else { // Contact doesn't have an avatar nor a name.
                contactThumbnail.getInitialsTextView().setVisibility(View.GONE);
                contactThumbnail.getImageView().setVisibility(View.VISIBLE);
                contactThumbnail.getImageView().setImageResource(R.drawable.default_avatar_round);
            }
            // The visible name uses the four-argument FullName, without the format argument used
            // for the initials above.
            contactName.setText(new FullName(contactListItem.firstName, contactListItem.lastName, contactListItem.displayName, contactListItem.suffix).toString());
            setTextForTextView(contactListItem.title, title);
            setTextForTextView(contactListItem.organization, organization);
        }

        /**
         * Hides the view for a null or empty value instead of showing blank text. It sets VISIBLE
         * again otherwise, because a recycled holder may have hidden it.
         */
        private void setTextForTextView(String value, TextView textView) {
            if (TextUtils.isEmpty(value)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(value);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copy of one cursor row's contact columns, taken at construction. The item does not depend on
     * where the cursor moves afterwards.
     */
    protected static class ContactListItem {
        String firstName;
        String lastName;
        String displayName;
        String suffix;
        String title;
        String status;
        String organization;
        String avatarUrl;
        String oid;

        /**
         * Reads the cursor's current row and expects each of these column names to be present in
         * the cursor.
         */
        protected ContactListItem(@NonNull Cursor cursor) {
            this.avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
            this.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            this.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            this.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            this.suffix = cursor.getString(cursor.getColumnIndex("suffix"));
            this.title = cursor.getString(cursor.getColumnIndex("job_title"));
            this.status = cursor.getString(cursor.getColumnIndex("status"));
            this.oid = cursor.getString(cursor.getColumnIndex("oid"));
            this.organization = cursor.getString(cursor.getColumnIndex("organization_name"));
        }

        /**
         * Builds a new FullName on each call. addToSections takes its string form to pick the
         * section letter.
         */
        protected FullName getFullName() {
            return new FullName(firstName, lastName, displayName, suffix);
        }
    }

    /**
     * Section typed to ContactListItem, pairing a title letter with its contacts.
     */
    protected static class ContactListSection extends SectionedRecyclerViewAdapter.Section<ContactListItem> {
        protected ContactListSection(String title, List<ContactListItem> list) {
            super(title, list);
        }
    }
}

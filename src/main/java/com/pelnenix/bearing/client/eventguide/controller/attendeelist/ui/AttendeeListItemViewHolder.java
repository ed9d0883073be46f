/*
 * Binds one attendee row of a RecyclerView list: an optional section header, an avatar, the
 * display name, job title and organization. Tapping the row opens the attendee's detail screen.
 * create inflates the row and builds the holder, whose constructor looks up the views once and
 * installs a single click listener. bind is then called for each position the holder is reused
 * for, and it swaps in the attendee that the listener reads at click time.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.PersonAvatarPendingImageLayout;

class AttendeeListItemViewHolder extends RecyclerView.ViewHolder {

    public final PersonAvatarPendingImageLayout avatarLayout;
    public final TextView sectionHeader;
    public final View listItemContainer;
    public final TextView name;
    public final TextView title;
    public final TextView company;
    /**
     * Attendee from the latest bind call; it is null until the first bind, and in that state a tap
     * does nothing.
     */
    private AttendeeListItem attendee;

    private AttendeeListItemViewHolder(View itemView) {
        super(itemView);

        avatarLayout = itemView.findViewById(R.id.list_item_async_image_layout);
        sectionHeader = itemView.findViewById(R.id.list_header_title);
        listItemContainer = itemView.findViewById(R.id.list_item_container);
        name = itemView.findViewById(R.id.cc_contactable_person_name);
        title = itemView.findViewById(R.id.cc_contactable_person_title);
        company = itemView.findViewById(R.id.cc_contactable_person_organization);

        // Registered once per holder, the listener reads the attendee field when tapped, so
        // rebinding changes its target without re-registering. Taps are ignored when the
        // attendee's oid is null or empty.
        listItemContainer.setOnClickListener(view -> {
            if ((attendee != null) && (!TextUtils.isEmpty(attendee.getOid()))) {
                CompassUriBuilder builder = new CompassUriBuilder();
                // The link carries the attendees table and the attendee's oid as query parameters.
                // IntentBuilder turns it into the activity intent, which is started from the
                // tapped view's context.
                builder.encodedPath("nx://detail");
                builder.appendQueryParameter("tableName", "attendees");
                builder.appendQueryParameter("oid", attendee.getOid());

                Intent viewAttendeeDetailIntent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(view.getContext(), builder.toString());
                view.getContext().startActivity(viewAttendeeDetailIntent);
            }
        });
    }

    public void bind(@NonNull AttendeeListItem attendee, boolean shouldShowSectionHeader) {
        this.attendee = attendee;

        // Visibility is set on both branches because holders are reused, and a header shown for an
        // earlier row would otherwise remain. An empty header text falls back to the localized
        // "other" string.
        if (shouldShowSectionHeader) {
            String sectionHeaderText = attendee.getSectionHeader();
            if (TextUtils.isEmpty(sectionHeaderText)) {
                sectionHeaderText = itemView.getResources().getString(R.string.other);
            }
            sectionHeader.setText(sectionHeaderText);
            sectionHeader.setVisibility(View.VISIBLE);
        } else {
            sectionHeader.setVisibility(View.GONE);
        }

        // Picks one of three avatar states and sets both child views' visibility each time. A
        // non-empty avatar URL wins and loads with the default avatar as placeholder. Otherwise
        // non-empty initials, e.g. "AB", show as text with the image hidden. Otherwise the default
        // avatar drawable is shown.
        String initialsText = attendee.getInitials();
        if (!TextUtils.isEmpty(attendee.getAvatarUrl())) {
            avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            avatarLayout.getImageView().setVisibility(View.VISIBLE);
            ImageLoader.loadImage(avatarLayout.getImageView(), attendee.getAvatarUrl(), new ImageLoader.Options() {
                {
                    fitCenter = true;
                    dontAnimate = true;
                    placeHolderId = R.drawable.default_avatar_round;
                }
            });
        } else if (!TextUtils.isEmpty(initialsText)) {
            avatarLayout.getInitialsTextView().setText(initialsText);
            avatarLayout.getInitialsTextView().setVisibility(View.VISIBLE);
            avatarLayout.getImageView().setVisibility(View.GONE);
        } else {
            avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            avatarLayout.getImageView().setVisibility(View.VISIBLE);
            avatarLayout.getImageView().setImageResource(R.drawable.default_avatar_round);
        }

        name.setText(attendee.getOrderedDisplayName());

        setTextForTextView(attendee.getJobTitle(), title);

        setTextForTextView(attendee.getOrganization(), company);
    }

    /**
     * Hides the view for null or empty text instead of leaving a blank line, and makes it visible
     * again when a reused row gets text.
     */
    private void setTextForTextView(String textToSet, TextView textView) {
        if (TextUtils.isEmpty(textToSet)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(textToSet);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static AttendeeListItemViewHolder create(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches item views itself.
        View layout = inflater.inflate(R.layout.list_item_attendee_list, parent, false);

        return new AttendeeListItemViewHolder(layout);
    }
}

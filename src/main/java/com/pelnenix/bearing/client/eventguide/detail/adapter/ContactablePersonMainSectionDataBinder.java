/*
 * Binds the single header row of a person's detail page: name, job title and company lines, an
 * avatar, an optional warning line and, when enabled, a bar of note, message, contact and meeting
 * buttons. All content comes from one ContactablePersonDetailMainSection held for the binder's
 * life. bindViewHolder reads it and hands each button to its own setup method, which configures it
 * from the section's flags. Button taps never act directly but pass a numeric code to the
 * section's callback: 0 note, 1 message, 2 contact, 3 meeting.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.ContactablePersonDetailMainSection;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.view.glide.TintableTarget;

public class ContactablePersonMainSectionDataBinder extends RecyclerViewDataBinder<ContactablePersonMainSectionDataBinder.ViewHolder> {
    /**
     * Source for every view in the row; may be null, in which case binding does nothing.
     */
    private ContactablePersonDetailMainSection data;

    public ContactablePersonMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, ContactablePersonDetailMainSection data) {
        super(adapter);
        this.data = data;
    }

    @Override
    public ContactablePersonMainSectionDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendee_detail_main_section, parent, false);
        return new ContactablePersonMainSectionDataBinder.ViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated layout so each bind reuses them instead of
     * searching the view tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView company;
        TextView title;
        TextView inactiveState;
        PersonAvatarPendingImageLayout avatarLayout;
        StyledCustomToggleButton noteButton;
        StyledCustomToggleButton messageButton;
        StyledCustomToggleButton contactButton;
        StyledCustomToggleButton meetingButton;
        public View divider;
        public LinearLayout mainButtonbar;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.view_attendee_detail_name);
            company = (TextView) itemView.findViewById(R.id.view_attendee_detail_company);
            title = (TextView) itemView.findViewById(R.id.view_attendee_detail_job_title);
            inactiveState = (TextView)itemView.findViewById(R.id.view_attendee_inactive_state);
            avatarLayout = (PersonAvatarPendingImageLayout) itemView.findViewById(R.id.view_attendee_detail_avatar_container);
            noteButton = (StyledCustomToggleButton)itemView.findViewById(R.id.view_attendee_detail_buttonbar_note);
            messageButton = (StyledCustomToggleButton)itemView.findViewById(R.id.view_attendee_detail_buttonbar_message);
            contactButton = (StyledCustomToggleButton)itemView.findViewById(R.id.view_attendee_detail_buttonbar_contact);
            meetingButton = (StyledCustomToggleButton)itemView.findViewById(R.id.view_attendee_detail_buttonbar_meeting);
            divider = itemView.findViewById(R.id.view_attendee_divider);
            mainButtonbar = (LinearLayout) itemView.findViewById(R.id.view_attendee_detail_main_buttonbar);
        }
    }


    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // getItemCount still reports one row when data is null; that row is simply left as
        // inflated.
        if (data == null) {
            return;
        }
        // Empty or null values collapse their TextView to GONE rather than leaving a blank line.
        setupTextView(holder.name, data.getName());
        setupTextView(holder.title, data.getJobTitle());
        setupTextView(holder.company, data.getCompany());


        // Avatar precedence is image URL, then initials, then the bundled default picture. Each
        // branch sets all three child views, so a recycled row shows nothing left over from an
        // earlier binding. With a URL, the progress bar stays visible alongside the image view
        // while ImageLoader loads into a TintableTarget wrapping that image view.
        if (!TextUtils.isEmpty(data.getImageUrl())) {
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            holder.avatarLayout.getProgressBar().setVisibility(View.VISIBLE);
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE);
            ImageLoader.loadImage(new TintableTarget(holder.avatarLayout.getImageView(), false, R.color.cc_medium_grey), data.getImageUrl(), new ImageLoader.Options());
        } else if (!TextUtils.isEmpty(getData().getInitials())) {
            holder.avatarLayout.getInitialsTextView().setText(getData().getInitials());
            holder.avatarLayout.getInitialsTextView().setVisibility(View.VISIBLE);
            holder.avatarLayout.getProgressBar().setVisibility(View.GONE);
            holder.avatarLayout.getImageView().setVisibility(View.GONE);
        } else {
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            holder.avatarLayout.getProgressBar().setVisibility(View.GONE);
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE);
            holder.avatarLayout.getImageView().setImageResource(R.drawable.default_contact_avatar);
        }

        // A warning resource id of 0 means no warning; any other value is passed to setText(int)
        // as a string resource id.
        if (data.getWarningTextRes() == 0) {
            holder.inactiveState.setVisibility(View.GONE);
        } else {
            holder.inactiveState.setVisibility(View.VISIBLE);
            holder.inactiveState.setText(data.getWarningTextRes());
        }

        // A fresh OpenedEvent is created on every bind just to read isMyStuffEnabled. The divider
        // and button bar show only when that flag and the person's attendee-list visibility are
        // both true; otherwise no button is configured at all.
        OpenedEvent ev = new OpenedEvent();
        if (ev.isMyStuffEnabled() && data.isVisibleOnAttendeeList()) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.mainButtonbar.setVisibility(View.VISIBLE);
            setupNoteButton(holder.noteButton);
            setupMessageButton(holder.messageButton);
            setupContactButton(holder.contactButton);
            setupMeetingButton(holder.meetingButton);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.mainButtonbar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows description in textView, or hides the view when description is null or empty, both of
     * which TextUtils.isEmpty covers.
     */
    private void setupTextView(TextView textView, String description) {
        if (!TextUtils.isEmpty(description)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(description);

        } else {
            textView.setVisibility(View.GONE);
        }

    }


    private void setupNoteButton(@NonNull StyledCustomToggleButton button) {
        // Checked state follows shouldFillNoteButton. The callback is fetched at tap time, so one
        // set on data after binding is still used, and a tap with no callback does nothing.
        button.setCheckedState(data.shouldFillNoteButton());
        DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.NOTE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContactablePersonDetailMainCallback callback = data.getCallback();
                if (callback != null) {
                    // note button
                    callback.bottomButtonClicked(0);
                }

            }
        });

    }

    private void setupMessageButton(@NonNull StyledCustomToggleButton button) {
        // The checked state is applied before the visibility check, so it is set even when the
        // button is then hidden. When shouldAddMessagingIcon is false, the method returns before
        // setting text or a listener.
        button.setCheckedState(data.shouldFillMessagingIcon());
        if (!data.shouldAddMessagingIcon()) {
            button.setVisibility(View.GONE);
            return;
        }
        DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.MESSAGE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // message button
                callbackToMain(1);
            }
        });
    }


    private void setupContactButton(@NonNull StyledCustomToggleButton button) {
        //Button is unchecked unless the contact was accepted
        button.setCheckedState(false);
        // Every binding starts non-clickable. Only state 1 attaches a listener, and Android's
        // setOnClickListener makes the view clickable again, so states 2 and 3 stay inert.
        button.setClickable(false);
        // Any value outside 0 to 3 leaves the button visible, unchecked and non-clickable, with no
        // text, icon or listener set here. State 1 likewise sets no text or icon.
        switch (data.getContactButtonState()) {
            case 0: // no contact button
                button.setVisibility(View.GONE);
                break;
            case 1: // contact can be added
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // add/remove contact
                        callbackToMain(2);
                    }
                });
                break;
            case 2: // contact request pending
                DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.CONTACT);
                // The second argument of setCompoundDrawablesWithIntrinsicBounds is the top
                // drawable, so the pending icon sits above the text.
                button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.session_detail_checked_in_text));
                button.setCompoundDrawablesWithIntrinsicBounds(null, button.getContext().getDrawable(R.drawable.icon_contact_pending), null, null);
                break;
            case 3: // contact accepted
                button.setCompoundDrawablesWithIntrinsicBounds(null, button.getContext().getDrawable(R.drawable.icon_contact_accepted), null, null);
                button.setCheckedState(true);
                DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.CONTACT);
                break;
            default:
                break;
        }
    }

    private void setupMeetingButton(@NonNull StyledCustomToggleButton button) {
        // Always unchecked. It is hidden with no listener when shouldAddMeetingIcon is false;
        // otherwise a tap sends code 3. Unlike the note, message and contact buttons, no text is
        // set here.
        button.setCheckedState(false);
        if (!data.shouldAddMeetingIcon()) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // meeting button
                callbackToMain(3);
            }
        });
    }


    /**
     * Reads the section callback at tap time and passes it the button code, doing nothing when no
     * callback is set.
     */
    private void callbackToMain(int type) {
        final ContactablePersonDetailMainCallback callback = data.getCallback();
        if (callback != null) {
            callback.bottomButtonClicked(type);
        }
    }


    public ContactablePersonDetailMainSection getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // Exactly one row, whatever the data.
        return 1;
    }
}

/*
 * Builds a person's detail from the data model. The tableName argument picks the model class and
 * the table, the joined name becomes the title, and buildSections adds the main section followed
 * by either the contact-state row or the bio. messagingId is checked both when building, to decide
 * whether the message icon appears, and on each click, to decide whether to send and to whom. Each
 * check reads the event, login state and attendee as they are at that moment. bottomButtonClicked
 * is overridden, so type 1 means message here rather than bookmark, and the bookmark methods hold
 * no state.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactStateDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactablePersonDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactablePersonMainSectionDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.ContactablePerson;
import com.pelnenix.bearing.client.model.ContactablePersonDetailMainSection;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

import java.util.List;

/**
 * An attendee's or a contact's detail ({@code tableName=attendees|contacts}): avatar, name, title and company with
 * the note and message buttons; then, for a public profile, the bio, else the state that hides it.
 */
public class ContactablePersonDetailFragment extends BasicDetailFragment<ContactablePerson>
        implements ContactablePersonDetailMainCallback {

    @NonNull
    @Override
    Class getDataModelClass() {
        // Any table name other than "contacts", the default included, loads an Attendee.
        return "contacts".equals(getTableName()) ? Contact.class : Attendee.class;
    }

    @NonNull
    @Override
    protected String getTableName() {
        String tableName = getArguments() != null ? getArguments().getString("tableName") : null;
        // Missing arguments and a missing tableName key both fall back to "attendees".
        return tableName != null ? tableName : "attendees";
    }

    @Override
    protected String getDetailContentTitle() {
        ContactablePerson person = getDataModel();
        // Null name parts become empty and the joined result is trimmed: first name "Ann" with no
        // last name gives "Ann", and both missing give "".
        return person == null ? null : (nonNull(person.getFirstName()) + " " + nonNull(person.getLastName())).trim();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    @Override
    void buildSections(@NonNull RecyclerViewListBindAdapter adapter, @NonNull List<RecyclerViewDataBinder> binders) {
        ContactablePerson person = getDataModel();
        // person is non-null here because buildOtherObjects returns before building sections when
        // there is no data model. Appending a space keeps charAt(0) safe for empty names: first
        // "Ann" and last "" give "A ", which trims to "A", while both empty give two spaces, which
        // trim to "".
        String initials = (nonNull(person.getFirstName()) + " ").charAt(0) + "" + (nonNull(person.getLastName()) + " ").charAt(0);
        // The note button is filled when a note exists for this table and oid, and a contact
        // always counts as visible on the attendee list.
        ContactablePersonDetailMainSection mainData = new ContactablePersonDetailMainSection.Builder()
                .name(getDetailContentTitle())
                .initials(initials.trim())
                .jobTitle(person.getJobTitle())
                .company(person.getOrganizationName())
                .imageUrl(person.getAvatarUrl())
                .fillNoteButton(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null)
                .addMessagingIcon(messagingId() != null)
                .setVisibleOnAttendeeList(!(person instanceof Attendee) || ((Attendee) person).isVisibleOnAttendeeList())
                .build();
        // Makes this fragment the receiver of the main section's button clicks.
        mainData.setCallback(this);
        binders.add(new ContactablePersonMainSectionDataBinder(adapter, mainData));
        // Any value other than TRUE, null included, counts as not public: the state row takes the
        // bio's place and nothing else is added.
        if (!Boolean.TRUE.equals(person.getIsPublic())) {
            binders.add(new ContactStateDataBinder(adapter, mainData.isVisibleOnAttendeeList()));
            return;
        }
        addDescription(adapter, binders, getString(R.string.person_detail_bio_title), person.getBio());
    }

    /** The note button, and the message button (nx://sendMessage) for another attendee of an event with messaging. */
    @Override
    public void bottomButtonClicked(int type) {
        if (type == 0 && !actionRedirected(SyncableAction.NOTE)) {
            showDetailEditNotesFragment();
        } else if (type == 1 && messagingId() != null) {
            // The recipient is sent as a one-element array under messaging_users.
            startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(requireContext(), "nx://sendMessage")
                    .putExtra("messaging_users", new String[]{messagingId()}));
        }
    }

    /** @return the attendee's messaging id when the user can message them, else null */
    private String messagingId() {
        Event event = Event.getSelectedEvent();
        // A contact has no messaging id here, so contacts can never be messaged.
        String id = getDataModel() instanceof Attendee ? ((Attendee) getDataModel()).getMessagingId() : null;
        // Requires a selected event that shows messaging, a signed-in user, and a non-empty id
        // that differs from the user's own oid, so a user never gets a message button for
        // themselves.
        return event != null && NavigationHelper.showMessaging(event) && AuthenticationHelper.isAuthenticated()
                && id != null && !id.isEmpty() && !id.equals(User.getInstance().getOid()) ? id : null;
    }

    @Override
    boolean isBookmarked() {
        // Always false, and setBookmarked does nothing, so this screen keeps no bookmark state.
        return false;
    }

    @Override
    void setBookmarked(boolean bookmarked) {
    }
}

package com.pelnenix.bearing.client.eventguide.detail.fragment;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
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

import java.util.List;

/**
 * An attendee's or a contact's detail ({@code tableName=attendees|contacts}): avatar, name, title and company with
 * the note button; then, for a public profile, the bio, else the state that hides it.
 */
public class ContactablePersonDetailFragment extends BasicDetailFragment<ContactablePerson>
        implements ContactablePersonDetailMainCallback {

    @NonNull
    @Override
    Class getDataModelClass() {
        return "contacts".equals(getTableName()) ? Contact.class : Attendee.class;
    }

    @NonNull
    @Override
    protected String getTableName() {
        String tableName = getArguments() != null ? getArguments().getString("tableName") : null;
        return tableName != null ? tableName : "attendees";
    }

    @Override
    protected String getDetailContentTitle() {
        ContactablePerson person = getDataModel();
        return person == null ? null : (nonNull(person.getFirstName()) + " " + nonNull(person.getLastName())).trim();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    @Override
    void buildSections(@NonNull RecyclerViewListBindAdapter adapter, @NonNull List<RecyclerViewDataBinder> binders) {
        ContactablePerson person = getDataModel();
        String initials = (nonNull(person.getFirstName()) + " ").charAt(0) + "" + (nonNull(person.getLastName()) + " ").charAt(0);
        ContactablePersonDetailMainSection mainData = new ContactablePersonDetailMainSection.Builder()
                .name(getDetailContentTitle())
                .initials(initials.trim())
                .jobTitle(person.getJobTitle())
                .company(person.getOrganizationName())
                .imageUrl(person.getAvatarUrl())
                .fillNoteButton(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null)
                .setVisibleOnAttendeeList(!(person instanceof Attendee) || ((Attendee) person).isVisibleOnAttendeeList())
                .build();
        mainData.setCallback(this);
        binders.add(new ContactablePersonMainSectionDataBinder(adapter, mainData));
        if (!Boolean.TRUE.equals(person.getIsPublic())) {
            binders.add(new ContactStateDataBinder(adapter, mainData.isVisibleOnAttendeeList()));
            return;
        }
        addDescription(adapter, binders, getString(R.string.person_detail_bio_title), person.getBio());
    }

    /** Only the note button shows: messaging, contact requests and meetings are not offered here. */
    @Override
    public void bottomButtonClicked(int type) {
        if (type == 0 && !actionRedirected(SyncableAction.NOTE)) {
            showDetailEditNotesFragment();
        }
    }

    @Override
    boolean isBookmarked() {
        return false;
    }

    @Override
    void setBookmarked(boolean bookmarked) {
    }
}

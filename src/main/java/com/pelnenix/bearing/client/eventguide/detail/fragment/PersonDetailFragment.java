/*
 * Shows one person record from the people table as section binders: a main section with display
 * name, job title as subtitle, organization as detail line, image and bookmark and note flags,
 * then a bio section and, when there is any, a contact info section. The base fragment supplies
 * the model and oid, and buildSections builds the binders from them. The bookmark flag is kept in
 * mainData, shared by the main section binder and isBookmarked/setBookmarked, so those two only
 * work once buildSections has run.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactInfoRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.PersonDetailMainSection;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.List;

/**
 * A person's detail ({@code tableName=people}, e.g. a session's presenter): name, title and organization, bio and
 * contact info.
 */
public class PersonDetailFragment extends BasicDetailFragment<Person> {

    /**
     * Null until buildSections runs.
     */
    private PersonDetailMainSection mainData;

    @NonNull
    @Override
    Class<Person> getDataModelClass() {
        return Person.class;
    }

    @NonNull
    @Override
    protected String getTableName() {
        return "people";
    }

    @Override
    protected String getDetailContentTitle() {
        // Null-checked because the title can be asked for before the model is loaded.
        return getDataModel() != null ? getDataModel().displayName() : null;
    }

    @Override
    void buildSections(@NonNull RecyclerViewListBindAdapter adapter, @NonNull List<RecyclerViewDataBinder> binders) {
        Person person = getDataModel();
        Asset image = person.imageMainAsset();
        // Both the bookmark and the note flag go through the builder here; the note flag is true
        // when a note lookup for this table name and oid returns non-null.
        mainData = new PersonDetailMainSection.Builder()
                .name(person.displayName())
                .jobTitle(person.getTitle())
                .organization(person.getOrganization())
                .imageUrl(image != null ? image.getAssetUrl() : null)
                .isBookmarked(Bookmark.isBookmark(getTableName(), getOid()))
                .hasNote(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null)
                .build();
        mainData.setDetailMainCallback(this);
        // Reads the mainData field on every call, so a bookmark change made through setBookmarked
        // appears when the row is bound again.
        binders.add(new BasicMainSectionDataBinder(adapter) {
            @Override
            protected String getName() {
                return mainData.getName();
            }

            @Override
            protected String getSubtitle() {
                return mainData.getJobTitle();
            }

            @Override
            protected String getDetail() {
                return mainData.getOrganization();
            }

            // A person has no link row: link text and URL are both null.
            @Override
            protected String getLinkText() {
                return null;
            }

            @Override
            protected String getLinkUrl() {
                return null;
            }

            @Override
            protected boolean hasNote() {
                return mainData.hasNote();
            }

            @Override
            protected boolean isBookmarked() {
                return mainData.isBookmarked();
            }

            @Override
            protected BasicDetailMainCallback getCallback() {
                return mainData.getDetailMainCallback();
            }
        });
        addDescription(adapter, binders, getString(R.string.person_detail_bio_title), person.getBio());
        List<ContactInfoRow> contactInfo = ContactInfoRow.buildContactInfoData(person, new LocalizationResIdHelper("person"));
        // Header and rows are added only together, so a person without contact info gets no
        // contact section.
        if (!contactInfo.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.location_detail_contact_info_title)));
            binders.add(new ContactInfoRowDataBinder(adapter, contactInfo));
        }
    }

    @Override
    boolean isBookmarked() {
        return mainData.isBookmarked();
    }

    @Override
    void setBookmarked(boolean bookmarked) {
        mainData.setIsBookmarked(bookmarked);
    }
}

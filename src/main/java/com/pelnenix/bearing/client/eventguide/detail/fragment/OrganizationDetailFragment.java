/*
 * Shows one organization record from the organizations table as a list of section binders: a main
 * section with name, image, bookmark and note flags and a location link, then a description
 * section and, when there is any, a contact info section. The base fragment supplies the data
 * model and oid, and buildSections turns them into binders. The bookmark flag lives in mainData,
 * which both the main section binder and isBookmarked/setBookmarked read, so buildSections must
 * run before either of those two.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.text.TextUtils;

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
import com.pelnenix.bearing.client.model.Organization;
import com.pelnenix.bearing.client.model.OrganizationDetailMainSection;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.List;

/**
 * An organization's detail ({@code tableName=organizations}, e.g. an exhibitor): name, its place (tapped, on its map),
 * description and contact info.
 */
public class OrganizationDetailFragment extends BasicDetailFragment<Organization> {

    /**
     * Built by buildSections and null until then, so isBookmarked and setBookmarked assume the
     * sections are already built.
     */
    private OrganizationDetailMainSection mainData;

    @NonNull
    @Override
    Class<Organization> getDataModelClass() {
        return Organization.class;
    }

    @NonNull
    @Override
    protected String getTableName() {
        return "organizations";
    }

    @Override
    protected String getDetailContentTitle() {
        // The title can be asked for before the model is loaded, hence the null check.
        return getDataModel() != null ? getDataModel().getOrganizationName() : null;
    }

    @Override
    void buildSections(@NonNull RecyclerViewListBindAdapter adapter, @NonNull List<RecyclerViewDataBinder> binders) {
        // Assumes the model is loaded: there is no null check here, unlike getDetailContentTitle.
        Organization organization = getDataModel();
        Asset image = organization.imageMainAsset();
        mainData = new OrganizationDetailMainSection.Builder()
                .name(organization.getOrganizationName())
                .imageUrl(image != null ? image.getAssetUrl() : null)
                .locationName(organization.getLocationName())
                .locationOid(organization.getLocationOid())
                .isBookmarked(Bookmark.isBookmark(getTableName(), getOid()))
                .build();
        // A note counts as present when the lookup for this table name and oid returns non-null;
        // this flag is set after build() rather than through the builder.
        mainData.setHasNote(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null);
        mainData.setDetailMainCallback(this);
        // The binder reads the mainData field on each call instead of copying values, so a later
        // setBookmarked change shows on the next bind.
        binders.add(new BasicMainSectionDataBinder(adapter) {
            @Override
            protected String getName() {
                return mainData.getName();
            }

            @Override
            protected String getSubtitle() {
                return null;
            }

            @Override
            protected String getDetail() {
                return null;
            }

            @Override
            protected String getLinkText() {
                return mainData.getLocationName();
            }

            @Override
            protected String getLinkUrl() {
                // A null or empty location oid gives no link; e.g. oid "L7" gives the map detail
                // URL for L7 with a null table name.
                return TextUtils.isEmpty(mainData.getLocationOid()) ? null
                        : NavigatorUrl.detailMapUrlWithTableNameAndOid(null, mainData.getLocationOid());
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
        addDescription(adapter, binders, getString(R.string.organization_detail_description_title), organization.getOrgDescription());
        List<ContactInfoRow> contactInfo = ContactInfoRow.buildContactInfoData(organization, new LocalizationResIdHelper("organization"));
        // Header and rows are added together, so an organization without contact info gets
        // neither.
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

/*
 * Shows a location's details as one RecyclerView list of sections. The main section holds the
 * name, map URL, coordinates and bookmark and note flags; social links, a description and contact
 * rows follow when present. buildOtherObjects turns the data model into section binders inside an
 * adapter. onFinishFetchingAllRelatedObjects attaches that adapter to the list, restores the
 * scroll position and hides the progress bar. Section data and scroll position are saved in
 * onSaveInstanceState and read back in onCreate, so a recreated fragment reuses them instead of
 * rebuilding from the model.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactInfoRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.LocationDetailMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SocialNetworkDataBinder;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.LocationDetailMainSection;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailFragment extends ShareableDetailFragment<Location>
        implements BasicDetailMainCallback, DetailOptionallyLoginCallback {

    // SAVE instance state
    private Parcelable listState;
    /**
     * Built once, then kept across recreation. toggleBookmark and buildOtherObjects change its
     * bookmark and note flags in place.
     */
    private LocationDetailMainSection relatedMainData; // with book mark data, notes data
    /**
     * Kept so the same object is saved and restored, not rebuilt from the model text.
     */
    private ExpandableText descriptionData;
    private List<ContactInfoRow> contactInfo;

    // UI
    private RecyclerView recyclerView;
    /**
     * Kept for notifyItemChanged after a bookmark toggle. Its row 0 is the main section.
     */
    private RecyclerViewListBindAdapter adapter;

    // OTHER
    private BookmarkHelper bookmarkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read here must match those written in onSaveInstanceState. A missing contact
        // array leaves contactInfo null, so buildOtherObjects rebuilds it from the model.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("recycler_layout_position");
            relatedMainData = savedInstanceState.getParcelable("location_main_data");
            descriptionData = savedInstanceState.getParcelable("description_data");
            Parcelable[] parcelableContactInfo = savedInstanceState.getParcelableArray("contact_info");
            if (parcelableContactInfo != null) {
                // The Bundle holds a Parcelable[]; the SyncObject helper turns it back into a
                // typed ContactInfoRow list.
                contactInfo = SyncObject.restoreObjectFromParcelableArray(parcelableContactInfo, ContactInfoRow.class);
            }
        }
        bookmarkHelper = new BookmarkHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    /**
     * Adds sections in this order: main, social, description header and text, contact header and
     * rows. With no data model it returns early and leaves adapter unset.
     */
    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);

        // Have data fetched before build recycler view
        if (getDataModel() == null) {
            return;
        }

        List<RecyclerViewDataBinder> dataBinderList = new ArrayList<>();
        RecyclerViewListBindAdapter listAdapter = new RecyclerViewListBindAdapter();

        // Location required resourceId
        LocalizationResIdHelper resIdHelper =
                new LocalizationResIdHelper(getDataModelClass().getSimpleName().toLowerCase());

        // Build main section data
        if (relatedMainData == null) {
            // Init location main data with book mark and note data
            relatedMainData = buildMainSection();
        }

        // The note flag is looked up on every build, including for restored data, so it follows
        // the current note lookup rather than the saved value. The callback is set each time so
        // clicks reach this fragment instance.
        relatedMainData.setHasNote(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null);
        relatedMainData.setDetailMainCallback(this);

        // Added first, so it is adapter position 0, the row toggleBookmark redraws.
        dataBinderList.add(new LocationDetailMainSectionDataBinder(listAdapter, relatedMainData));

        // Build social network section
        if (!TextUtils.isEmpty(getDataModel().getLinkedinUrl())
                || !TextUtils.isEmpty(getDataModel().getFacebookUrl())
                || !TextUtils.isEmpty(getDataModel().getTwitterUrl())) {
            // Added when at least one of the three links is non-empty; TextUtils.isEmpty treats
            // null and "" alike.
            dataBinderList.add(new SocialNetworkDataBinder(listAdapter, getDataModel()));
        }

        // Build description section
        if (descriptionData == null) {
            descriptionData = new ExpandableText(getDataModel().getLocationDescription());
        }

        // Header and text are added together, so an empty description shows neither.
        if (!TextUtils.isEmpty(descriptionData.getText())) {
            dataBinderList.add(new SectionHeaderDataBinder(listAdapter,
                    getString(R.string.location_detail_description_title)));
            dataBinderList.add(new DescriptiveTextDataBinder(listAdapter, descriptionData));
        }

        // Build data for contact info
        if (contactInfo == null) {
            // build from the data model
            contactInfo = ContactInfoRow.buildContactInfoData(getDataModel(), resIdHelper);
        }

        // An empty contact list adds no header either.
        if (!contactInfo.isEmpty()) {
            dataBinderList.add(new SectionHeaderDataBinder(listAdapter,
                    getString(R.string.location_detail_contact_info_title)));
            dataBinderList.add(new ContactInfoRowDataBinder(listAdapter, contactInfo));
        }

        // Adapter has job to display list data
        listAdapter.addAllBinder(dataBinderList);

        adapter = listAdapter;
    }

    @NonNull
    private LocationDetailMainSection buildMainSection() {
        // The map URL is built from a null table name and the model oid, and the bookmark flag
        // comes from stored bookmarks. hasNote starts false because buildOtherObjects sets the
        // real value right after.
        return new LocationDetailMainSection.Builder()
                .name(getDataModel().name())
                .url(NavigatorUrl.detailMapUrlWithTableNameAndOid(
                        null, getDataModel().getOid()))
                .latitude(getDataModel().getLatitude())
                .longitude(getDataModel().getLongitude())
                .isBookmarked(Bookmark.isBookmark(getTableName(), getOid()))
                .hasNote(false)
                .build();
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();

        View rootView = getView();
        // A fragment without a view has no list to fill, so nothing is attached.
        if (rootView == null) {
            return;
        }

        recyclerView = rootView.findViewById(R.id.view_detail_main_recyclerview);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations makes notifyItemChanged(0) after a bookmark toggle redraw
        // the row in place instead of cross-fading it.
        if (animator instanceof SimpleItemAnimator) { // no change animation when an item is notified
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // Uses the position captured in onPause or read back in onCreate.
        if (listState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        ProgressBar progressBar = rootView.findViewById(R.id.view_detail_main_progressbar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // save row position
        if (recyclerView != null) {
            // Captured on every pause, so onSaveInstanceState still has a position after the list
            // view is gone.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("recycler_layout_position", listState);
        outState.putParcelable("location_main_data", relatedMainData);
        outState.putParcelable("description_data", descriptionData);

        // Converted to an array because the Bundle stores Parcelable[]. Null stays null, so
        // onCreate leaves contactInfo null and it is rebuilt from the model.
        Parcelable[] parcelableContactInfo = contactInfo != null
                ? contactInfo.toArray(new ContactInfoRow[contactInfo.size()]) : null;
        outState.putParcelableArray("contact_info", parcelableContactInfo);
    }

    @Override
    @NonNull
    Class<Location> getDataModelClass() {
        return Location.class;
    }

    /**
     * Sets the activity title and returns it. The title is empty while no model is loaded, and
     * null is returned when no activity is attached.
     */
    @Override
    protected String setupTitleBarText() {
        if (getActivity() != null) {
            String title = getDataModel() != null ? getDataModel().getName() : "";
            getActivity().setTitle(title);
            return title;
        }
        return null;
    }

    /**
     * Resumes the action that raised the login prompt. Type 0 matches the bookmark prompt shown by
     * bottomButtonClicked, so that toggle goes ahead; other types are ignored.
     */
    @Override
    public void onOptionalLoginIgnored(AlertDialogFragment loginOptionDialog) {
        Bundle arguments = loginOptionDialog.getArguments();
        if (arguments == null) {
            return;
        }

        int requestCode = arguments.getInt("optionalLoginDialogType");
        switch (requestCode) {
            case 0:
                // continue bookmark action
                toggleBookmark();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getDetailContentTitle() {
        // location detail uses name only
        return getDataModel() != null ? getDataModel().getName() : null;
    }

    /**
     * Type 0 is the note button: it opens the note editor unless actionRedirected reports a
     * redirect. Type 1 is the bookmark button: it asks about login only when the user is not
     * authenticated and the "loginToSyncBookmarks" setting is off; otherwise it toggles at once.
     */
    @Override
    public void bottomButtonClicked(int type) {
        switch (type) {
            case 0:
                if (!actionRedirected(SyncableAction.NOTE)) {
                    // Open view edit note screen
                    showDetailEditNotesFragment();
                }
                break;
            case 1:
                // check login for bookmark action
                if (!AuthenticationHelper.isAuthenticated() && !AppSetting.settingEnabledForKey("loginToSyncBookmarks")) {
                    showLoginOptionDialog("loginToSyncBookmarks", 0);
                } else {
                    toggleBookmark();
                }
                break;
        }
    }

    /**
     * Does nothing before the main section exists. Otherwise it flips the flag, starts the async
     * sync with the new value and updates row 0 right away, without waiting for the sync to
     * finish.
     */
    private void toggleBookmark() {

        if (relatedMainData == null) {
            return;
        }

        // bookmark data
        boolean isBookmarked = !relatedMainData.isBookmarked();

        // SYNC from server and db change
        bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), isBookmarked);

        // UI change
        relatedMainData.setIsBookmarked(isBookmarked);
        adapter.notifyItemChanged(0);
    }

    @Override
    @NonNull
    protected String getTableName() {
        // Bookmark and note lookups for this screen use this table name together with the oid.
        return "locations";
    }
}

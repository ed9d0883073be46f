/*
 * Shows a Page's details as one scrolling list built from data binders. The list has a main
 * section with name, image and description, then photos, documents and tags, and each of those is
 * added only when it has content. The hooks overridden from DetailFragment split the work:
 * buildOtherObjects assembles the binders into a new adapter, and
 * onFinishFetchingAllRelatedObjects later attaches that adapter to the RecyclerView, hides the
 * progress bar and restores the scroll position. Built section data and the list's layout state
 * are kept in fields, written to the saved-instance Bundle and read back in onCreate, so a
 * recreated fragment reuses them instead of rebuilding them.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.facts.CCPageViewFact;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PageMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.TagDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.Page;
import com.pelnenix.bearing.client.model.PageDetailMainSection;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the details of a Page.
 */
public class PageDetailFragment extends DetailFragment<Page> {

    // State
    private List<Asset> relatedDocs;
    /**
     * Like relatedDocs above, these stay null until buildOtherObjects first fills them, and any
     * non-null value, including one restored in onCreate, is reused as is.
     */
    private List<Tag> relatedTags;
    private PageDetailMainSection relatedMainData;
    private DetailPhotosModel relatedPhotos;

    // UI
    private Parcelable listState;
    /**
     * Stays null until onFinishFetchingAllRelatedObjects finds the view, so onPause captures
     * layout state only once the list has been shown.
     */
    private RecyclerView recyclerView;
    private RecyclerViewListBindAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState; a missing key leaves the field
            // null, so buildOtherObjects rebuilds that section.
            listState = savedInstanceState.getParcelable("recycler_layout_position");
            relatedMainData = savedInstanceState.getParcelable("page_main_data");
            relatedPhotos = savedInstanceState.getParcelable("related_photos");

            Parcelable[] saveDocs = savedInstanceState.getParcelableArray("page_docs");
            if (saveDocs != null) {
                // Lists are stored as Parcelable arrays, so they are turned back into typed lists
                // here; a null array leaves the list null to be rebuilt.
                relatedDocs = SyncObject.restoreObjectFromParcelableArray(saveDocs, Asset.class);
            }

            Parcelable[] saveTags = savedInstanceState.getParcelableArray("page_tags");
            if (saveTags != null) {
                relatedTags = SyncObject.restoreObjectFromParcelableArray(saveTags, Tag.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("recycler_layout_position", listState);
        outState.putParcelable("page_main_data", relatedMainData);
        outState.putParcelable("related_photos", relatedPhotos);
        // A null list is stored as a null array, which onCreate skips.
        outState.putParcelableArray("page_docs",
                relatedDocs != null ? relatedDocs.toArray(new Asset[relatedDocs.size()]) : null);
        outState.putParcelableArray("page_tags",
                relatedTags != null ? relatedTags.toArray(new Tag[relatedTags.size()]) : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            // Captured on pause so that onSaveInstanceState, or a later rebuild of the view, can
            // restore the scroll position once the adapter is attached again.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    @NonNull
    Class<Page> getDataModelClass() {
        return Page.class;
    }

    @Override
    protected String setupTitleBarText() {
        if (getActivity() == null) {
            return null;
        }

        // A missing model gives an empty title rather than null.
        final String name = getDataModel() != null ? getDataModel().getName() : "";
        getActivity().setTitle(name);
        return name;
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        if (getDataModel() == null) {
            return;
        }

        List<RecyclerViewDataBinder> binders = new ArrayList<>();

        // This local adapter shadows the field and is only published to this.adapter once every
        // binder has been added.
        RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();
        // The key is the lowercased class name, so for Page it is "page".
        LocalizationResIdHelper localizationResIdHelper = new LocalizationResIdHelper(Page.class.getSimpleName().toLowerCase(Locale.US));

        if (relatedMainData == null) {
            relatedMainData = buildMainSection();
        }

        if (relatedMainData != null) {
            binders.add(new PageMainSectionDataBinder(adapter, relatedMainData));
        }

        if (relatedPhotos == null) {
            relatedPhotos = new DetailPhotosModel();
            relatedPhotos.setPlannerCreatedPhotos(buildPlannerCreatedPhotos());
        }

        // Photos need at least one planner photo and a non-empty oid, because PhotoDataBinder is
        // given the oid. For example, three photos with an empty oid add neither the header nor
        // the photos.
        if (relatedPhotos.plannerPhotosCount() > 0 && !TextUtils.isEmpty(getOid())) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.page_detail_photos_title)));
            binders.add(new PhotoDataBinder(adapter, relatedPhotos, "people", getOid(), getActivity()));
        }

        if (relatedDocs == null) {
            relatedDocs = buildDocuments();
        }

        if (!relatedDocs.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.page_detail_documents_title)));
            binders.add(new DocsDataBinder(adapter, relatedDocs));
        }

        if (relatedTags == null) {
            relatedTags = buildTags();
        }

        if (!relatedTags.isEmpty()) {
            // The %s in the template is left for a tag's oid, and the table name ties each tag to
            // pages.
            binders.add(new TagDataBinder(
                    adapter,
                    relatedTags,
                    "nx://multilevelList/?listName=PagesByTag&listLevel=1&tag_oid=%s&queryPageSize=20",
                    getTableName(),
                    localizationResIdHelper));
        }

        adapter.addAllBinder(binders);
        this.adapter = adapter;
    }

    @Nullable
    private PageDetailMainSection buildMainSection() {
        if (getDataModel() == null) {
            return null;
        }

        // With no main image asset, the section is built with a null image URL.
        final Asset asset = getDataModel().imageMainAsset();

        return new PageDetailMainSection.Builder()
                .name(getDataModel().getName())
                .imageUrl(asset != null ? asset.getAssetUrl() : null)
                .description(getDataModel().getDescription())
                .build();
    }

    @NonNull
    private List<Asset> buildPlannerCreatedPhotos() {
        if (getDataModel() == null) {
            return Collections.emptyList();
        }

        // Returns the model's list as it stands, with no filtering.
        return getDataModel().imageDetailAssets();
    }

    @NonNull
    private List<Asset> buildDocuments() {
        List<Asset> docs = new ArrayList<>();

        // Only reached after buildOtherObjects has checked for a null model. Assets whose type is
        // not "DOCUMENT" are dropped here.
        for (Asset asset : getDataModel().documentAssets()) {
            if ("DOCUMENT".equals(asset.getAssetType())) {
                docs.add(asset);
            }
        }

        return docs;
    }

    @NonNull
    private List<Tag> buildTags() {
        // Tags are ordered by name, ignoring case.
        return Tag.getRelatedTagsForEntity(getTableName(), getOid(), "name COLLATE NOCASE ASC");
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        final View rootView = getView();

        // If the view is already gone, nothing is attached and listState is kept for the next
        // time.
        if (rootView == null) {
            return;
        }

        recyclerView = rootView.findViewById(R.id.view_detail_main_recyclerview);

        // disable change animations
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Without this, an item changed in place would cross-fade instead of simply redrawing.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        if (listState != null) {
            // Applied after the adapter is set, so the layout manager restores the position
            // against the new items.
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        rootView.findViewById(R.id.view_detail_main_progressbar).setVisibility(View.GONE);
    }

    @Override
    protected String getDetailContentTitle() {
        return getDataModel() != null ? getDataModel().getName() : null;
    }

    @Override
    protected void logPageViewedMetric() {
        super.logPageViewedMetric();
        // Records the page view under the "page" type with this object's oid.
        CCPageViewFact.track("page", getOid(), null, null);
    }

    @NonNull
    @Override
    protected String getTableName() {
        // Used both to look up related tags and to pass to the tag binder.
        return "pages";
    }
}

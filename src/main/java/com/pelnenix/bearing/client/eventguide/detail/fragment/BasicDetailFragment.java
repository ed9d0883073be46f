/*
 * Runs a detail screen in two steps: buildOtherObjects has the subclass fill a fresh adapter with
 * section binders, and onFinishFetchingAllRelatedObjects attaches that adapter to the list and
 * hides the progress bar. Clicks on the main section's buttons arrive in bottomButtonClicked. A
 * bookmark click first asks the user to log in optionally, unless they are signed in or the
 * setting allows guests. toggleBookmark starts the asynchronous bookmark change, updates the
 * subclass's flag and redraws the first row. Subclasses supply the sections and the bookmark
 * state.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's or an organization's detail: the sections its subclass builds in a list, the note (0) and bookmark (1)
 * buttons of its main section, and its name as the title.
 */
abstract class BasicDetailFragment<T extends SyncObject> extends ShareableDetailFragment<T>
        implements BasicDetailMainCallback, DetailOptionallyLoginCallback {

    /**
     * Null until buildOtherObjects runs with a data model; toggleBookmark and the list setup both
     * read it.
     */
    RecyclerViewListBindAdapter adapter;
    private BookmarkHelper bookmarkHelper;

    /** Adds the record's sections, its main section first. */
    abstract void buildSections(@NonNull RecyclerViewListBindAdapter adapter, @NonNull List<RecyclerViewDataBinder> binders);

    /**
     * Read before each toggle; the new state is its negation.
     */
    abstract boolean isBookmarked();

    abstract void setBookmarked(boolean bookmarked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmarkHelper = new BookmarkHelper();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);
        // Without a data model no sections are built, and the adapter field keeps its earlier
        // value, which may be null.
        if (getDataModel() == null) {
            return;
        }
        RecyclerViewListBindAdapter listAdapter = new RecyclerViewListBindAdapter();
        List<RecyclerViewDataBinder> binders = new ArrayList<>();
        // The binders go into a local adapter and list, and the field is assigned only after every
        // binder has been added, so it never holds a half-built adapter.
        buildSections(listAdapter, binders);
        listAdapter.addAllBinder(binders);
        adapter = listAdapter;
    }

    /** Adds the description under its title, when there is one. */
    void addDescription(RecyclerViewListBindAdapter adapter, List<RecyclerViewDataBinder> binders, String title, @Nullable String text) {
        // Text made only of whitespace counts as none, so a header never appears without a body.
        if (text != null && !text.trim().isEmpty()) {
            binders.add(new SectionHeaderDataBinder(adapter, title));
            binders.add(new DescriptiveTextDataBinder(adapter, new ExpandableText(text)));
        }
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();
        View rootView = getView();
        // Loading can finish after the view is gone, and then there is nothing to fill.
        if (rootView == null) {
            return;
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.view_detail_main_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_detail_main_progressbar).setVisibility(View.GONE);
    }

    @Override
    protected String setupTitleBarText() {
        if (getActivity() == null) {
            return null;
        }
        // Falls back to an empty string, so setTitle always receives a non-null title.
        String title = getDetailContentTitle() != null ? getDetailContentTitle() : "";
        getActivity().setTitle(title);
        return title;
    }

    @Override
    public void bottomButtonClicked(int type) {
        // A note click (0) opens the editor unless actionRedirected handles it; a redirected note
        // click does nothing more here.
        if (type == 0 && !actionRedirected(SyncableAction.NOTE)) {
            showDetailEditNotesFragment();
        } else if (type == 1) {
            // Signed-out users are asked to log in only when the loginToSyncBookmarks setting is
            // off. Dialog type 0 lets onOptionalLoginIgnored connect the answer back to the
            // bookmark.
            if (!AuthenticationHelper.isAuthenticated() && !AppSetting.settingEnabledForKey("loginToSyncBookmarks")) {
                showLoginOptionDialog("loginToSyncBookmarks", 0);
            } else {
                toggleBookmark();
            }
        }
    }

    @Override
    public void onOptionalLoginIgnored(AlertDialogFragment dialogFragment) {
        Bundle arguments = dialogFragment.getArguments();
        // Only dialog type 0, the bookmark prompt, leads to a toggle; other dialog types are
        // ignored here.
        if (arguments != null && arguments.getInt("optionalLoginDialogType") == 0) {
            toggleBookmark();
        }
    }

    private void toggleBookmark() {
        // Before the sections exist there is no row to redraw, so the click is dropped.
        if (adapter == null) {
            return;
        }
        boolean bookmarked = !isBookmarked();
        // The new state is sent asynchronously and set locally at once; the main section in row 0
        // is redrawn without waiting for the result.
        bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), bookmarked);
        setBookmarked(bookmarked);
        adapter.notifyItemChanged(0);
    }
}

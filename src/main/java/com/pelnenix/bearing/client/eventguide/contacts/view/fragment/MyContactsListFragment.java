/*
 * Fills one recycler list from two cursor loaders on the selected event's contacts URI: one uses
 * the view model's selection, arguments and sort order, the other the fixed pending-requests where
 * clause. Each finished or reset load is routed to the view model by loader id, and after either
 * load the empty view's visibility is taken from the view model. On every start, an authenticated
 * user's contacts are refreshed from the sharing service.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.MyContactsListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.MyContactsViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.view.EmptyListViewHolder;

/**
 * The user's contacts ({@code nx://contacts}): the accepted and requested ones by letter, after the row of the
 * pending requests (which opens {@code nx://pendingContacts}); each opens its detail. The contacts are brought from
 * the contact sharing service when the screen starts.
 */
public class MyContactsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids that onCreateLoader, onLoadFinished and onLoaderReset route by, so the two must
     * stay distinct.
     */
    private static final int CONTACTS_LOADER = 0;
    private static final int PENDING_LOADER = 1;

    private final MyContactsListRecyclerAdapter adapter = new MyContactsListRecyclerAdapter();
    /**
     * Holds the same adapter the RecyclerView gets in onCreateView; both loaders' cursors go to
     * this view model, not straight to the adapter.
     */
    private final MyContactsViewModel viewModel = new MyContactsViewModel(adapter);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_list_layout, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        new EmptyListViewHolder(view.findViewById(android.R.id.empty)).setTitleText(getString(R.string.contacts_my_contacts_empty));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the loaders start, because onCreateLoader reads the selection, its arguments
        // and the sort order from the view model.
        viewModel.initializeSelectionParams();
        LoaderManager.getInstance(this).initLoader(CONTACTS_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(PENDING_LOADER, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The refresh runs on each start, not only the first, and only while the user is
        // authenticated.
        if (AuthenticationHelper.isAuthenticated()) {
            new ContactSharingHandler().refreshContacts(null);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Any id other than PENDING_LOADER builds the main contacts loader.
        if (id == PENDING_LOADER) {
            return new CursorLoader(requireContext(), contactsUri(), null, ContactsModel.PENDING_CONTACTS_WHERE_CLAUSE, null, null);
        }
        return new CursorLoader(requireContext(), contactsUri(), null, viewModel.getLoaderSelection(),
                viewModel.getLoaderSelectionArgs(), viewModel.getSortOrder());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == PENDING_LOADER) {
            viewModel.onPendingContactsLoadFinished(data);
        } else {
            viewModel.swapCursor(data);
        }
        // getView is null once the fragment has no view, and then the empty view is left alone.
        View view = getView();
        if (view != null) {
            view.findViewById(android.R.id.empty).setVisibility(viewModel.shouldShowEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (loader.getId() == PENDING_LOADER) {
            viewModel.onPendingContactsLoaderReset();
        } else {
            // Null releases the contacts cursor, which the loader is about to close.
            viewModel.swapCursor(null);
        }
    }

    /**
     * Package-private so PendingContactsListFragment queries the same URI; the selected event's
     * oid is read at each call, so a loader created after the selection changes queries the new
     * event.
     */
    static android.net.Uri contactsUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "contacts").build();
    }
}

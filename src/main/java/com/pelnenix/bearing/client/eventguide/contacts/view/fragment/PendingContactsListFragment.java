/*
 * Lists pending contact requests from the same contacts URI as MyContactsListFragment, filtered
 * and sorted by what its view model supplies. One loader feeds the view model, and after each load
 * the empty view shows whenever the adapter has no items.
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
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.PendingContactsRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactsViewModel;
import com.pelnenix.view.EmptyListViewHolder;

/**
 * The contact requests the user received and hasn't answered ({@code nx://pendingContacts}), by letter, each with
 * its accept and ignore buttons; an answered one leaves the list.
 */
public class PendingContactsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final PendingContactsRecyclerAdapter adapter = new PendingContactsRecyclerAdapter();
    /**
     * Given the same adapter as the list; onLoadFinished checks that adapter's item count after
     * handing the cursor to the view model.
     */
    private final PendingContactsViewModel viewModel = new PendingContactsViewModel(adapter);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_list_layout, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        new EmptyListViewHolder(view.findViewById(android.R.id.empty)).setTitleText(getString(R.string.contacts_pending_contacts_empty));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initLoader, because onCreateLoader reads the selection, its arguments
        // and the sort order from the view model.
        viewModel.initializeSelectionParams();
        // Only one loader exists here, so the callbacks never check the id 0.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new CursorLoader(requireContext(), MyContactsListFragment.contactsUri(), null, viewModel.getLoaderSelection(),
                viewModel.getLoaderSelectionArgs(), viewModel.getSortOrder());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        viewModel.swapCursor(data);
        View view = getView();
        if (view != null) {
            // Emptiness is judged by the adapter's count alone; when the fragment has no view,
            // nothing is toggled.
            view.findViewById(android.R.id.empty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it.
        viewModel.swapCursor(null);
    }
}

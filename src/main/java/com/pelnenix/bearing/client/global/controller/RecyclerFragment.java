package com.pelnenix.bearing.client.global.controller;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

/**
 * The base of the screens that show a list in a {@link RecyclerView}: shows the subclass' content
 * layout ({@link #getContentId()}), whose list has the id {@code recycler_list} and whose optional
 * loading indicator has the id {@code progress_indicator}. The list gets a vertical
 * {@link LinearLayoutManager} unless the layout gives it one. Subclasses set the list's adapter and load
 * its data.
 */
public abstract class RecyclerFragment extends Fragment {

    private RecyclerView recyclerView;
    private View progressIndicator;

    /** @return the layout of the screen, holding the list {@code recycler_list} */
    protected abstract int getContentId();

    /** @return the content URI of the listed data, or null when the data does not come from one */
    protected abstract Uri getListUri();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentId(), container, false);
        recyclerView = view.findViewById(R.id.recycler_list);
        if (recyclerView != null && recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        }
        progressIndicator = view.findViewById(R.id.progress_indicator);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        progressIndicator = null;
    }

    /** @return the screen's list; null while the fragment has no view */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Shows the loading indicator while {@code loading}, and hides it after.
     */
    public void setLoading(boolean loading) {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    protected ContentResolver getContentResolver() {
        return requireContext().getContentResolver();
    }
}

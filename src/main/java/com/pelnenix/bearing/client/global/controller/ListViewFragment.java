package com.pelnenix.bearing.client.global.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.pelnenix.bearing.client.global.model.IAttachable;

/**
 * The base of the screens that show a list in a {@link android.widget.ListView}: the subclass makes the
 * list's adapter once, in {@link #setupDataSource(Bundle)} (given the fragment's arguments), and
 * {@link #setupFastScroll()} sets the list up when its view exists. An adapter that is
 * {@link IAttachable} is attached while the fragment is started and detached when it stops.
 */
public abstract class ListViewFragment extends ListFragment {

    /**
     * Makes the list's adapter and sets it with {@link #setListAdapter}.
     *
     * @param options the fragment's arguments, may be null
     */
    protected abstract void setupDataSource(@Nullable Bundle options);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDataSource(getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFastScroll();
    }

    /**
     * Lets the list scroll fast by its sections when its adapter has them ({@link SectionIndexer}).
     */
    protected void setupFastScroll() {
        getListView().setFastScrollEnabled(getListAdapter() instanceof SectionIndexer);
    }

    @Override
    public void onStart() {
        super.onStart();
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof IAttachable) {
            ((IAttachable) adapter).onAttach();
        }
    }

    @Override
    public void onStop() {
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof IAttachable) {
            ((IAttachable) adapter).onDetach();
        }
        super.onStop();
    }
}

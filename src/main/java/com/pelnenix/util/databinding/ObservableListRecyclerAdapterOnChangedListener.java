package com.pelnenix.util.databinding;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * This class assists with ensuring that your RecyclerView automatically refreshes when an ObservableList is modified.
 * <p/>
 * You should use this class to notify the RecyclerView when the underlying ObservableList is modified.
 * The adapter is held weakly, so this listener does not keep it alive.
 * */
public class ObservableListRecyclerAdapterOnChangedListener<T> extends ObservableList.OnListChangedCallback<ObservableList<T>> {

    /**
     * The list keeps this callback registered, but the adapter can still be garbage collected.
     * After that, every callback does nothing.
     */
    private WeakReference<RecyclerView.Adapter> adapterRef;

    /**
     * RecyclerView expects adapter notifications on the main thread, so the list should be changed
     * there.
     */
    public ObservableListRecyclerAdapterOnChangedListener(RecyclerView.Adapter adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    /**
     * Refreshes everything, so no item animations run.
     */
    @Override
    public void onChanged(ObservableList<T> sender) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemRangeChanged(ObservableList<T> sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeInserted(ObservableList<T> sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * Only fromPosition and toPosition are forwarded; itemCount is not passed on.
     */
    @Override
    public void onItemRangeMoved(ObservableList<T> sender, int fromPosition, int toPosition, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemRangeRemoved(ObservableList<T> sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Returns null once the adapter has been collected, and callers then skip the notification.
     */
    @Nullable
    private RecyclerView.Adapter getAdapter() {
        return adapterRef.get();
    }
}

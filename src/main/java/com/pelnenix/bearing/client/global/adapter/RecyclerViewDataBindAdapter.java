package com.pelnenix.bearing.client.global.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.Adapter} whose rows come from {@link RecyclerViewDataBinder}s: each view type
 * stands for one binder, which makes and binds the view holders of its rows. Subclasses say how the
 * adapter positions map onto the binders.
 */
public abstract class RecyclerViewDataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** @return the binder whose rows have the view type {@code viewType} */
    public abstract RecyclerViewDataBinder getDataBinder(int viewType);

    /** @return the position, within its binder, of the row at adapter position {@code position} */
    public abstract int getBinderPosition(int position);

    /**
     * Called by {@code binder} when its rows changed, their number included.
     */
    public abstract void notifyBinderDataSetChanged(RecyclerViewDataBinder binder);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getDataBinder(viewType).newViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getDataBinder(holder.getItemViewType()).bindViewHolder(holder, getBinderPosition(position));
    }
}

package com.pelnenix.bearing.client.global.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a {@link RecyclerViewDataBindAdapter}: makes and binds the view holders of its own
 * {@link #getItemCount()} rows. Positions given to {@link #bindViewHolder} are relative to the binder.
 *
 * @param <VH> the view holder of the binder's rows
 */
public abstract class RecyclerViewDataBinder<VH extends RecyclerView.ViewHolder> {

    private final RecyclerViewDataBindAdapter dataBindAdapter;

    public RecyclerViewDataBinder(RecyclerViewDataBindAdapter dataBindAdapter) {
        this.dataBindAdapter = dataBindAdapter;
    }

    /** @return a new view holder for a row of this binder */
    public abstract VH newViewHolder(ViewGroup parent);

    /**
     * Shows the binder's row at {@code position} (0 is the binder's first row) in {@code holder}.
     */
    public abstract void bindViewHolder(VH holder, int position);

    /** @return the number of rows this binder shows */
    public abstract int getItemCount();

    /**
     * Tells the hosting adapter that this binder's rows changed, their number included.
     */
    public void notifyBinderDataSetChanged() {
        if (dataBindAdapter != null) {
            dataBindAdapter.notifyBinderDataSetChanged(this);
        }
    }
}

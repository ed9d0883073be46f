/*
 * Binds one optional row from a layout resource and the id of a TextView in it, both chosen by the
 * caller, so one class serves different kinds of text rows. The row count follows the text:
 * setText replaces the text and notifies, so an empty string removes the row and a non-empty one
 * brings it back.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * One row of text in a layout; no row while the text is empty. A non-zero {@code headerId} becomes the row's id, so
 * that a section's header can be found (and scrolled to).
 */
public class SimpleTextDataBinder extends RecyclerViewDataBinder<SimpleTextDataBinder.ViewHolder> {

    @LayoutRes
    private final int layoutRes;
    @IdRes
    private final int textViewId;
    /**
     * 0 means no id is assigned, and the row keeps whatever id its layout gives it.
     */
    private final int headerId;
    private String text;

    public SimpleTextDataBinder(RecyclerViewDataBindAdapter adapter, @LayoutRes int layoutRes, @IdRes int textViewId, String text) {
        // Delegates with headerId 0, so the row gets no header id.
        this(adapter, layoutRes, textViewId, text, 0);
    }

    public SimpleTextDataBinder(RecyclerViewDataBindAdapter adapter, @LayoutRes int layoutRes, @IdRes int textViewId, String text,
                                int headerId) {
        super(adapter);
        this.layoutRes = layoutRes;
        this.textViewId = textViewId;
        this.text = text;
        this.headerId = headerId;
    }

    public void setText(String text) {
        this.text = text;
        // The notification lets the row appear, change or disappear to match the new text.
        notifyBinderDataSetChanged();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        if (headerId != 0) {
            // Set on the inflated root, replacing any id from the layout, so a lookup by headerId
            // finds this row.
            view.setId(headerId);
        }
        return new ViewHolder(view, textViewId);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(text);
    }

    @Override
    public int getItemCount() {
        // Null and the empty string both mean no row; text made only of whitespace still gives one
        // row.
        return text == null || text.isEmpty() ? 0 : 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView, @IdRes int textViewId) {
            super(itemView);
            // The caller's id must exist in the layout; otherwise findViewById returns null and
            // binding throws.
            text = itemView.findViewById(textViewId);
        }
    }
}

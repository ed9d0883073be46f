/*
 * Gives subclasses one row per list item in a shared layout. Subclasses supply the label, the text
 * and the tap action, and this class inflates, binds and counts the rows. The list is kept by
 * reference, so its size at each call decides the row count.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

import java.util.List;

/**
 * Rows of a detail screen that each show an item's text under an optional label, and act on the item when tapped.
 *
 * @param <T> the items
 */
public abstract class TextRowDataBinder<T> extends RecyclerViewDataBinder<TextRowDataBinder.ViewHolder> {

    /**
     * Positions from the adapter index this list directly, so it must not shrink between counting
     * and binding.
     */
    protected final List<T> items;

    public TextRowDataBinder(RecyclerViewDataBindAdapter adapter, List<T> items) {
        super(adapter);
        this.items = items;
    }

    /**
     * A null or empty label is hidden for that row.
     */
    @Nullable
    protected abstract String getLabel(int position, T item);

    protected abstract String getText(T item);

    protected abstract void onClick(View view, T item);

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_row_text, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // The lambda below captures this item, so a tap acts on the item bound here.
        T item = items.get(position);
        SessionMainSectionDataBinder.show(holder.label, getLabel(position, item));
        holder.text.setText(getText(item));
        // The last row hides its divider: with 3 items, positions 0 and 1 show a divider and
        // position 2 does not.
        holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> onClick(v, item));
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all.
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView text;
        final View divider;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.view_detail_row_label);
            text = itemView.findViewById(R.id.view_detail_row_text);
            divider = itemView.findViewById(R.id.view_detail_row_divider);
        }
    }
}

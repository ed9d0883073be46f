/*
 * Binds a single row that shows one ExpandableText in an ExpandableTextView, passing the same data
 * on every bind.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.view.ExpandableTextView;

public class DescriptiveTextDataBinder extends RecyclerViewDataBinder<DescriptiveTextDataBinder.ViewHolder> {
    /**
     * Held for the binder's life; every bind passes this same object to the view.
     */
    private ExpandableText descriptionData;
    public DescriptiveTextDataBinder(RecyclerViewDataBindAdapter adapter, ExpandableText descriptionData) {
        super(adapter);
        this.descriptionData = descriptionData;
    }


    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_detail_description_expandable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // position is ignored because getItemCount always reports one row.
        holder.text.setExpandableData(descriptionData);
    }


    @Override
    public int getItemCount() {
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ExpandableTextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (ExpandableTextView) itemView.findViewById(R.id.session_detail_description_expandable);
            // The movement method is installed on the inner TextView once, when the holder is
            // built, so bind only has to swap the data.
            text.getTextView().setMovementMethod(new SafeLinkMovementMethod());

        }
    }
}

/*
 * Holds a static row inflated from the attendee placeholder layout; it has no fields and no bind
 * step, so every instance looks the same.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

class PlaceHolderViewHolder extends RecyclerView.ViewHolder {
    private PlaceHolderViewHolder(View itemView) {
        super(itemView);
    }

    public static PlaceHolderViewHolder create(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view to its parent itself.
        View layout = inflater.inflate(R.layout.list_item_attendee_list_placeholder, parent, false);

        return new PlaceHolderViewHolder(layout);
    }
}

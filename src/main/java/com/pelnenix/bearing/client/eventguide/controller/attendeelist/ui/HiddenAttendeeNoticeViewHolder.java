/*
 * Holds a static notice row inflated from the attendee list hint layout; nothing is bound to it
 * after creation.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

public class HiddenAttendeeNoticeViewHolder extends RecyclerView.ViewHolder {
    private HiddenAttendeeNoticeViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static HiddenAttendeeNoticeViewHolder create(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layout = inflater.inflate(R.layout.attendee_list_hint, parent, false);

        // Tints the background with the navigation bar color at alpha 5 out of 255, giving only a
        // faint wash of that color behind the row's content.
        layout.setBackgroundColor(ColorUtils.setAlphaComponent(layout.getContext().getResources().getColor(R.color.app_navigation_bar_color), 5));

        return new HiddenAttendeeNoticeViewHolder(layout);
    }
}

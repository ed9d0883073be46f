package com.pelnenix.bearing.client.eventguide.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * The views of a search hit's row ({@code list_item_search_entry}): its title, the detail line under it and its
 * thumbnail.
 */
public class FullTextSearchViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ImageView image;

    public FullTextSearchViewHolder(View view) {
        title = view.findViewById(R.id.search_entry_title);
        subtitle = view.findViewById(R.id.search_entry_subtitle);
        image = view.findViewById(R.id.search_entry_image);
    }
}

/*
 * Shows a page's main section as a single list row. On each bind it hides the name, image and
 * description views whose values are empty, and fills the others from the PageDetailMainSection.
 * The name goes through SessionMainSectionDataBinder.show, the image through ImageLoader and the
 * description through NXLinkify. The link movement method is set once, when the view holder is
 * created.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.PageDetailMainSection;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.NXLinkify;
import com.pelnenix.util.SafeLinkMovementMethod;

/**
 * A page's main section: its image, name and description (HTML whose links, nx:// ones included, open when tapped).
 */
public class PageMainSectionDataBinder extends RecyclerViewDataBinder<PageMainSectionDataBinder.ViewHolder> {

    private final PageDetailMainSection data;

    public PageMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, PageDetailMainSection data) {
        super(adapter);
        this.data = data;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_page_detail_main_section, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // Reuses the session binder's helper, which hides the view when the name is null or empty
        // and sets the text otherwise.
        SessionMainSectionDataBinder.show(holder.name, data.getName());
        // Visibility is set in both cases so the view's state depends only on this data, whatever
        // an earlier bind left on the holder.
        holder.image.setVisibility(TextUtils.isEmpty(data.getImageUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(data.getImageUrl())) {
            // A load starts only when there is a URL; an empty URL leaves the image hidden.
            ImageLoader.loadImage(holder.image, data.getImageUrl());
        }
        if (TextUtils.isEmpty(data.getDescription())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            // NXLinkify gets the raw description, the target view and a context; the holder's
            // movement method is what lets the resulting links react to taps.
            NXLinkify.setDescription(data.getDescription(), holder.description, holder.itemView.getContext());
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, even when every field is empty.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.view_page_detail_image);
            name = itemView.findViewById(R.id.view_page_detail_name);
            description = itemView.findViewById(R.id.view_page_detail_description);
            // Set once per holder rather than on each bind; a TextView without a movement method
            // does not react to taps on its links.
            description.setMovementMethod(new SafeLinkMovementMethod());
        }
    }
}

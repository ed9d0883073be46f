/*
 * Shows the gallery's photos in a full-screen swipeable pager that opens at the photo passed as
 * currentPhoto. onViewCreated takes the photo list from BaseGalleryFragment and falls back to the
 * current photo alone when that list is empty. It then attaches a ViewPager2 whose adapter reads
 * the same list that indexOf and showCaption read, so pages, captions and positions share one set
 * of indices. The caption and position texts are refreshed on each page change and once more for
 * the start page.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.ImageLoader;

import java.util.List;

/**
 * The gallery's photos full screen, one at a time (swiped), starting at the {@code currentPhoto} it was opened
 * with; the photo's caption and its place among the photos are shown below it.
 */
public class GalleryDetailFragment extends BaseGalleryFragment {

    private List<Asset> photos;
    private TextView caption;
    private TextView position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_gallery_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // photos is shared by the adapter, indexOf and showCaption, so it must be set before the
        // adapter is attached below.
        photos = getDetailImages();
        Asset current = getArguments() == null ? null : getArguments().<Asset>getParcelable("currentPhoto");
        // With no photo list but a current photo, the pager shows that single photo; with neither,
        // it has no pages and showCaption does nothing.
        if (photos.isEmpty() && current != null) {
            photos.add(current);
        }
        caption = view.findViewById(R.id.gallery_detail_caption);
        position = view.findViewById(R.id.gallery_detail_position);
        ViewPager2 pager = view.findViewById(R.id.gallery_detail_pager);
        pager.setAdapter(new PhotoAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int page) {
                showCaption(page);
            }
        });
        // Example: if current has the oid of the third photo, start is 2, the pager opens there
        // without animation, and the position string is given 3 and the photo count.
        int start = indexOf(current);
        pager.setCurrentItem(start, false);
        // Called directly because the page callback is not relied on for the first page: when
        // start is 0, the current item does not change, so no selection is reported.
        showCaption(start);
    }

    /** @return the place of the photo among the gallery's (by oid), or 0 */
    private int indexOf(Asset photo) {
        // Matches by oid rather than by reference; a null photo, a null oid or no match gives 0,
        // the first page.
        for (int i = 0; photo != null && i < photos.size(); i++) {
            if (photo.getOid() != null && photo.getOid().equals(photos.get(i).getOid())) {
                return i;
            }
        }
        return 0;
    }

    private void showCaption(int page) {
        // Guards the empty list: start is 0 even when there are no photos, so without this check
        // photos.get(0) would throw.
        if (page >= photos.size()) {
            return;
        }
        caption.setText(photos.get(page).getCaption());
        position.setText(getString(R.string.gallery_position, page + 1, photos.size()));
    }

    /**
     * Pages use plain holders, and onBindViewHolder casts each page's root view to ImageView, so
     * view_gallery_detail_page must have an ImageView as its root.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gallery_detail_page, parent, false);
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int page) {
            ImageLoader.loadImage((ImageView) holder.itemView, photos.get(page).getAssetUrl());
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}

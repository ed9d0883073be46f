/*
 * Shows an entity's photos as one RecyclerView row: a GridLayout of thumbnails sized to fit a
 * single row, with a "show all" tile when there are more photos than fit. Layout is deferred until
 * the grid has a measured width. That width and the thumbnail dimension decide how many thumbs
 * appear. Each thumbnail is loaded through ImageLoader with one delayed retry before an error icon
 * is shown. Tapping a thumb opens the shared FullScreenImageLoader on that asset, and the "show
 * all" tile opens the gallery in grid mode with every photo attached.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.gallery.FullScreenImageLoader;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryMode;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.glide.TintableTarget;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter lets subclasses supply their own ViewHolder that extends the nested one,
 * while reusing the thumbnail logic.
 */
public class PhotoDataBinder<T extends PhotoDataBinder.ViewHolder> extends RecyclerViewDataBinder<T> {
    private static final String TAG = "PhotoDataBinder";

    /**
     * Protected and non-final so a subclass can swap the model and rebind.
     */
    protected DetailPhotosModel photos;
    /**
     * Receives the full photo list on every layout pass so a tapped thumb can be shown in full
     * screen alongside its siblings.
     */
    private FullScreenImageLoader fullScreenImageLoader;
    private String entityTableName;
    private String entityOid;
    /**
     * Width in pixels of one thumbnail cell, read once from resources and used to work out how
     * many cells fit.
     */
    private int thumbSize;
    /**
     * Created lazily and shared by every thumbnail; the tapped asset travels on the view's tag.
     */
    private View.OnClickListener onPhotoClickListener;

    public PhotoDataBinder(RecyclerViewDataBindAdapter adapter, @NonNull DetailPhotosModel photos, @NonNull String entityTableName,
                           @NonNull String entityOid, @Nullable Context context) {
        super(adapter);
        // The context is required for the full-screen loader and the dimension lookup, so a null
        // one fails at construction rather than at bind time.
        if (context == null) {
            throw new IllegalStateException("Context of " + this + "is null");
        }
        this.photos = photos;
        fullScreenImageLoader = new FullScreenImageLoader(context, entityTableName, entityOid);
        this.entityTableName = entityTableName;
        this.entityOid = entityOid;
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
    }

    @Override
    public T newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_row_photos, parent, false);
        // Unchecked cast: a subclass whose holder type differs must override this method, as
        // SessionPhotoDataBinder does.
        return (T) new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder vh, int position) {
        // Position is ignored because this binder contributes exactly one row.
        populatePhotos(vh.gridLayout, photos.getAllSortedPhotos());
    }

    protected void populatePhotos(@NonNull final GridLayout gridLayout, @NonNull final List<Asset> photos) {
        // Posting defers the work until after layout, so getWidth returns the measured width
        // instead of 0 on a first bind.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                setupPhotoThumbs(gridLayout, gridLayout.getWidth(), photos);
            }
        });
    }

    private void setupPhotoThumbs(@NonNull final GridLayout gridLayout, int width, final List<Asset> photos) {
        LayoutInflater inflater = LayoutInflater.from(gridLayout.getContext());
        // Clearing before adding keeps the full-screen list in step with the current photos when
        // the row is rebound.
        fullScreenImageLoader.clearAllAssets();
        fullScreenImageLoader.addAllAssets(photos);

        // Removes thumbs from any previous bind so a recycled grid does not accumulate duplicates.
        gridLayout.removeAllViews();
        // Example: width 1000 px and thumbSize 200 px give 5 cells; a non-positive thumbSize falls
        // back to a single cell.
        int maxPhotoThumbs = thumbSize > 0 ? width / thumbSize : 1;
        boolean shouldAppendShowAllButton = photos.size() > maxPhotoThumbs;

        // Example: 5 cells and 7 photos reserve one cell for the "show all" tile and show 4
        // thumbs; with 5 or fewer photos, every photo gets a cell.
        int photosRemaining = shouldAppendShowAllButton ? maxPhotoThumbs - 1 : photos.size();
        for (Asset photo : photos) {
            // The count can start at 0, for example with one cell and overflowing photos, so the
            // check comes before any inflation.
            if (photosRemaining == 0) {
                // No more thumbs will be appended
                break;
            }
            PendingImageLayout view = (PendingImageLayout) inflater.inflate(R.layout.photo_thumb_in_detail, gridLayout, false);
            // Prefers the explicit thumbnail URL and otherwise derives one from the full asset
            // URL.
            String url = TextUtils.isEmpty(photo.getThumbnailUrl()) ? BucketUtil.parseThumbBucketFlag(photo.getAssetUrl()) : photo
                    .getThumbnailUrl();

            // A photo with no usable URL is skipped without using a slot, so a later photo takes
            // its place.
            if (!TextUtils.isEmpty(url)) {
                view.getImageView().setVisibility(View.VISIBLE);

                // An IllegalArgumentException from the load is only logged, and the thumb is still
                // added and clickable.
                try {
                    fetchPhotoWithGlide(view, url, true);
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "loadImage: " + e.getMessage());
                }

                // The asset tag is what the shared click listener reads to know which photo to
                // show.
                view.setTag(photo);
                view.setOnClickListener(getOnPhotoClickListener());
                gridLayout.addView(view);
                --photosRemaining;
            }
        }

        // The tile goes last, so it fills the cell reserved earlier.
        if (shouldAppendShowAllButton) {
            View view = inflater.inflate(R.layout.show_all_button_in_photo_thumb, gridLayout, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CompassUriBuilder uri = new CompassUriBuilder("nx://gallery");
                    uri.appendQueryParameter("galleryMode", String.valueOf(GalleryMode.GRID));
                    uri.appendQueryParameter("tableName", entityTableName);
                    uri.appendQueryParameter("oid", entityOid);

                    Bundle bundle = new Bundle();
                    // The list is copied into an ArrayList because Bundle.putParcelableArrayList
                    // requires that type.
                    bundle.putParcelableArrayList("allPhotos", new ArrayList<>(photos));

                    IntentBuilder builder = new IntentBuilder();
                    Intent intent = builder.buildBaseActivityIntentFromNxUrl(v.getContext(), uri.toString());
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            });
            gridLayout.addView(view);
        }
    }

    /**
     * Pass retry=true on the first call; a failed load then calls back once with retry=false, so
     * each thumb gets at most two attempts.
     */
    private void fetchPhotoWithGlide(final PendingImageLayout photoThumb, final String url, final boolean retry) {
        final Context context = photoThumb.getImageView().getContext();

        // Skips loading when there is no context or the hosting activity is finishing, such as
        // during a delayed retry after the screen closes.
        if (context == null || (context instanceof AppCompatActivity && ((AppCompatActivity) context).isFinishing())) {
            return;
        }

        // The target paints its image view with a light grey tint while the image loads.
        final TintableTarget target = new TintableTarget(
            photoThumb.getImageView(),
            false,
            R.color.cc_super_light_grey
        );

        ImageLoader.loadImage(target, url, new ImageLoader.Options() {
            {
                centerCrop = true;  // Ensures we fill the imageView entirely (not just at one dim)
                listener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Only the first failure schedules another attempt, after the delay
                        // configured in glide_retry_timeout.
                        if (retry) {
                            // Attempt once more after the retry timeout.
                            ThreadUtil.runOnMainThreadDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchPhotoWithGlide(photoThumb, url, false);
                                        }
                                    },
                                    context.getResources().getInteger(R.integer.glide_retry_timeout)
                            );
                        } else {
                            // After the second failure the target shows the error icon in place of
                            // the photo.
                            target.onLoadFailed(photoThumb.getContext().getDrawable(R.drawable.icon_photo_error));
                        }

                        // Do not populate the target on failure
                        return true;
                    }

                    // Returning false lets Glide deliver the loaded drawable to the target as
                    // usual.
                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Populate the target on success
                        return false;
                    }
                };
            }
        });
    }

    @Override
    public int getItemCount() {
        // The whole grid is one adapter item, whatever the photo count.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        GridLayout gridLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated row layout must contain a GridLayout with this id, or the later bind
            // will fail.
            gridLayout = (GridLayout) itemView.findViewById(R.id.photos_grid_layout);
        }
    }

    @NonNull
    private View.OnClickListener getOnPhotoClickListener() {
        // Reusing one listener avoids allocating a new one for every thumbnail on each bind.
        if (onPhotoClickListener == null) {
            onPhotoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Asset) {
                        fullScreenImageLoader.show((Asset) v.getTag());
                    }
                }
            };
        }

        return onPhotoClickListener;
    }
}

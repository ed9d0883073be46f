package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.view.LoadableImageView;

import java.util.ArrayList;

public class GalleryGridFragment extends BaseGalleryFragment {
    private static final String TAG = GalleryGridFragment.class.getSimpleName();

    private BitmapHandlerFactory bitmapHandlerFactory;
    private FullScreenImageLoader loader;

    public GalleryGridFragment() {
    }

    /**
     * Filled once in onCreate and only read afterwards.
     */
    private final ArrayList<Asset> userImages = new ArrayList<>();
    private final ArrayList<Asset> organizerImages = new ArrayList<>();

    public ILoadableHandler getBitmapHandler() {
        if (this.bitmapHandlerFactory == null) {
            this.bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
        }

        return this.bitmapHandlerFactory.getBitmapHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Split here rather than in onViewCreated so that rebuilding the view does not append the
        // same assets to the lists a second time.
        splitUserImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_gallery_full, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must exist before initializeGrid, which adds every asset to it. A new loader per view
        // keeps its list from doubling when the view is rebuilt.
        loader = new FullScreenImageLoader(getActivity(), getTableName(), getOid());

        // Fills the organizer grid
        ViewGroup gridView = (ViewGroup) view.findViewById(R.id.cc_event_guide_detail_photos);
        // Organizer grid is filled first, so the full-screen list holds organizer photos ahead of
        // user photos.
        initializeGrid((GridLayout) gridView, organizerImages);

        // Only show the user grid when there are user images
        if (userImages.isEmpty()) {
            // Hide the organizer header and the entire user grid
            getView().findViewById(R.id.cc_event_guide_detail_photos_section_header_event).setVisibility(View.GONE);
            getView().findViewById(R.id.cc_event_guide_detail_photos_user).setVisibility(View.GONE);
        } else {
            // User assets are appended to the loader after the organizer ones, matching the
            // on-screen order.
            gridView = (ViewGroup) view.findViewById(R.id.cc_event_guide_detail_photos_user);
            initializeGrid((GridLayout) gridView, userImages);
        }
    }

    private void splitUserImages() {
        // Split the users images from the assets
        for (Asset asset : getDetailImages()) {
            // Only the exact type "IMAGE_USER" goes to the user grid; every other type, including
            // null, lands in the organizer grid.
            if ("IMAGE_USER".equals(asset.getAssetType())) {
                userImages.add(asset);
            } else {
                organizerImages.add(asset);
            }
        }
    }

    /**
     * Sizes the columns of the grid view based on screen width
     *
     * @param gridLayout The GridLayout to set the column count on
     */
    private void sizeThumbnailsToScreenWidth(GridLayout gridLayout) {
        if (gridLayout == null) {
            return;
        }

        // Figure out how wide we are
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;

        // Figure out how wide the thumbnails should be
        Resources resources = getActivity().getResources();
        int columnWidth = resources.getDimensionPixelSize(R.dimen.icon_size_standard_with_whitespace) + (resources
                .getDimensionPixelSize(R.dimen.padding_standard) * 2);

        // Set the column count to be the most that will fit into the width
        int columnCount = (widthPixels / columnWidth) - 1;
        // Column width is the icon size plus padding on both sides. Example: a 1080px wide screen
        // with 200px columns gives 1080 / 200 = 5, minus 1 = 4 columns, one fewer than would fit.
        gridLayout.setColumnCount(columnCount);
    }

    /**
     * Fills the grid with thumbnail images for the given assets and sizes its columns to the screen width.
     */
    private void initializeGrid(@NonNull GridLayout gridLayout, @NonNull ArrayList<Asset> assets) {
        // Grid entry view size
        int size = getResources().getDimensionPixelSize(R.dimen.icon_size_standard_with_whitespace);
        // Turn every asset in this bundle into a grid item with a thumbnail
        for (Asset asset : assets) {
            // Thumbnails are requested square at the icon size; the padding is left to the column
            // width.
            SizedLoadable thumbLoadable = asset.getThumbnailLoadable(size, size);

            // Inflate the item UI
            LoadableImageView cell = (LoadableImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_gallery_thumb, gridLayout, false);
            cell.setBitmapHandler(getBitmapHandler());
            cell.setLoadable(thumbLoadable);
            // The tag carries the asset so the shared click handler knows which photo to open.
            cell.setTag(asset);
            gridLayout.addView(cell);

            // Add to the list that the fullscreen gallery will use

            loader.addAsset(asset);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Asset asset = (Asset) v.getTag();
                    loader.show(asset);
                }
            });

        }

        sizeThumbnailsToScreenWidth(gridLayout);
    }
}

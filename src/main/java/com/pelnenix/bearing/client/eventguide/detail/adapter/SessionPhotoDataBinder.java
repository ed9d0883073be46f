/*
 * Session-specific photo row that extends the shared thumbnail grid with three mutually exclusive
 * states: loading spinner, empty state with a capture-photo button, and the photo grid. The state
 * is chosen on each bind from the loading flag, the photo count and network availability. Calling
 * setLoading or setPhotos changes that input and asks the adapter to rebind this binder.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;

public class SessionPhotoDataBinder extends PhotoDataBinder<SessionPhotoDataBinder.ViewHolder> {
    /**
     * While true, the spinner wins over every other state.
     */
    private boolean isLoading;

    public SessionPhotoDataBinder(RecyclerViewDataBindAdapter adapter, @NonNull DetailPhotosModel photos,
            @NonNull String entityTableName, @NonNull String entityOid, @NonNull Context context) {
        super(adapter, photos, entityTableName, entityOid, context);
    }

    @Override
    public SessionPhotoDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.view_session_detail_row_photos, parent, false);
        return new SessionPhotoDataBinder.ViewHolder(v);
    }

    /**
     * Loading is checked first, then empty or offline, so an offline device with photos still sees
     * the empty state rather than thumbnails.
     */
    @Override public void bindViewHolder(SessionPhotoDataBinder.ViewHolder vh, int position) {
        if (isLoading) {
            showSpinner(vh);
        } else if (photos.getAllPhotosCount() <= 0 || !NetworkAvailabilityCheck.isNetworkAvailable()) {
            // The empty state is shown when the model has no photos or the network is unavailable.
            showEmptyState(vh);
        } else {
            showPhotoContent(vh);
            // The grid is made visible before it is populated; the thumbs are then laid out after
            // the next layout pass.
            populatePhotos(vh.gridLayout, photos.getAllSortedPhotos());
        }
    }

    private void showSpinner(@NonNull SessionPhotoDataBinder.ViewHolder vh) {
        vh.emptyStateContainer.setVisibility(View.GONE);
        vh.progressBar.setVisibility(View.VISIBLE);
        vh.progressBar.setIndeterminate(true);
        vh.gridLayout.setVisibility(View.GONE);
    }

    private void showEmptyState(@NonNull SessionPhotoDataBinder.ViewHolder vh) {
        vh.emptyStateContainer.setVisibility(View.VISIBLE);
        vh.progressBar.setVisibility(View.GONE);
        vh.gridLayout.setVisibility(View.GONE);
        // The listener is set on each bind, so it reads the callback from whichever model is
        // current when tapped.
        vh.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionDetailMainCallback callback = photos.getSessionDetailMainCallback();
                if (callback != null) {
                    // 4: capture photo button
                    callback.bottomButtonClicked(4);
                }
            }
        });
    }

    private void showPhotoContent(@NonNull SessionPhotoDataBinder.ViewHolder vh) {
        vh.emptyStateContainer.setVisibility(View.GONE);
        vh.progressBar.setVisibility(View.GONE);
        vh.gridLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Marks whether the photos are still loading; a spinner is shown while loading.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Asks the adapter to rebind so the spinner appears or goes away.
        notifyBinderDataSetChanged();
    }

    /**
     * Replaces the photos model and refreshes the binder.
     */
    public void setPhotos(@NonNull DetailPhotosModel photos) {
        this.photos = photos;
        notifyBinderDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always a single row, whichever of the three states is shown.
        return 1;
    }

    /**
     * The layout must also contain the grid id the parent holder looks up, in addition to the
     * three views found here.
     */
    static class ViewHolder extends PhotoDataBinder.ViewHolder {
        View emptyStateContainer;
        ProgressBar progressBar;
        View cameraButton;

        public ViewHolder(View itemView) {
            super(itemView);
            emptyStateContainer = itemView.findViewById(R.id.photo_section_empty_state_container);
            progressBar = (ProgressBar) itemView.findViewById(R.id.photo_section_progress_bar);
            cameraButton = itemView.findViewById(R.id.view_session_detail_capture_photo);
        }
    }

}

package com.pelnenix.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * An extension of RecyclerView with an optional layout for signifying the container is empty
 *
 * To use add a view to the layout file with an android:id="@android:id/empty"
 * </p>
 */
public class EmptyRecyclerView extends RecyclerView {

    /**
     * The "empty" view of the RecyclerView
     */
    @Nullable
    View emptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Once attached, looks up the sibling "empty" view in the parent and lets subclasses
     * set up further empty-state views.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The empty view is looked up only under the parent and only on attach. One added later is
        // not found until the view is attached again.
        if(getParent() instanceof View) {
            View parent = (View) getParent();
            emptyView = parent.findViewById(android.R.id.empty);
            setupOtherEmptyStateView(parent);
        }

        // Covers an adapter that was set before the empty view was found.
        checkIfEmpty();
    }

    /**
     * Override {@link RecyclerView#setAdapter(Adapter)} to get notified when the new adapter is about to be used.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Moves the observer from the old adapter to the new one, so only the current adapter's
        // changes drive the empty view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null){
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null){
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    /**
     * This observer listens for changes in the underlying adapter and show / hide the empty view when needed.
     */
    @NonNull
    final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkIfEmpty();
        }
    };

    /**
     * Performs the check if there are entries in the underlying data set.
     * Updates show/hide state of the "empty" view if needed.
     */
    protected void checkIfEmpty() {
        // With no empty view, nothing happens and no broadcast is sent.
        if (emptyView != null) {
            // The adapter's own rule comes first and can show the empty view even when items
            // exist. If it says no, the item count decides.
            if (getAdapter() instanceof IShouldShowEmptyView && ((IShouldShowEmptyView) getAdapter()).shouldShowEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                notifyEmptyStateVisible(true);
            } else if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                notifyEmptyStateVisible(true);
            } else {
                emptyView.setVisibility(View.GONE);
                notifyEmptyStateVisible(false);
            }

        }
    }

    private void notifyEmptyStateVisible(boolean isVisible) {
        // Sent on every check, even when visibility did not change, and only within this app.
        Intent intent = new Intent("com.pelnenix.empty_state_action");
        intent.putExtra("com.pelnenix.empty_state_visible", isVisible);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    protected void setupOtherEmptyStateView(View parent) {
        // Extension of this class might need to further process the views attached to the
        // EmptyRecyclerView. This is the place to do it.
    }
}

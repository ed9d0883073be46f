/*
 * Caches the viewable launch items and inflates a data-bound launch button view for one item at a
 * time. getLaunchItems loads the list lazily from LaunchItem.getAllViewableItems and keeps it
 * until clear drops it. inflateItem wraps an item in a StyledLaunchButtonViewModel and wires its
 * clicks to the root's context, but only when that context is a click listener.
 */
package com.pelnenix.bearing.client.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel;
import com.pelnenix.bearing.databinding.ViewLaunchButtonBinding;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for the Eventguide icons.
 */
public class LaunchButtonDataSource {

    private static final String TAG = "LaunchButtonDataSource";

    private List<?> launchItems;

    public void clear() {
        // Dropping the cache makes the next getLaunchItems call run the query again.
        launchItems = null;
    }

    @Nullable
    public synchronized List<?> getLaunchItems() {
        // Synchronized so that two callers seeing a null cache do not both run the load.
        try {
            if (launchItems == null) {
                launchItems = LaunchItem.getAllViewableItems();
            }
        } catch (NullPointerException e) {
            // A NullPointerException while loading is treated as an update in progress. The caller
            // gets an empty list that is not cached, so the next call retries the load.
            CCLogger.warn(TAG, "Launch items have been cleared and are likely being updated during sync. To prevent an error further up the calling stack, returning an empty list.");
            return new ArrayList<>();
        }

        return launchItems;
    }

    public
    @Nullable
    View inflateItem(@Nullable LaunchItem item, @Nullable ViewGroup root) {
        if (item == null || root == null) return null;

        // attachToParent is false, so the caller must add the returned view to root itself.
        ViewLaunchButtonBinding binding = DataBindingUtil.inflate(LayoutInflater.from(root.getContext()), R.layout.view_launch_button, root, false);
        StyledLaunchButtonViewModel vm = new StyledLaunchButtonViewModel(item);

        // Without a listening context the button is still returned, but it has no click handler.
        if (root.getContext() instanceof View.OnClickListener) {
            vm.setOnClickListener((View.OnClickListener)root.getContext());
        } else {
            String parent = (root.getContext() != null) ? root.getContext().getClass().toString() : null;
            CCLogger.warn(TAG, "inflateItem", "parent context not onClickListener.  LaunchButton will not be clickable. parent=" + parent);
        }

        binding.setViewModel(vm);
        return binding.getRoot();
    }
}

/*
 * Binds a list of LaunchItem objects to rows inflated through the MoreListItemBinding layout. Each
 * bind wraps the row's item in a new MoreListItemViewModel, and setLaunchItems replaces the data
 * and redraws every row.
 */
package com.pelnenix.bearing.client.eventguide.more;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.databinding.MoreListItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the 'More' List
 */
public class MoreListAdapter extends RecyclerView.Adapter<MoreListAdapter.ViewHolder> {

    private List<LaunchItem> launchItems = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoreListItemBinding binding = MoreListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        ViewHolder viewHolder = new ViewHolder(binding);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindViewHolder(launchItems.get(position));
    }

    @Override
    public int getItemCount() {
        // setLaunchItems never stores null, so the null branch only guards the field.
        return launchItems != null ? launchItems.size() : 0;
    }

    /**
     * A non-null list is kept by reference, not copied. Null clears the list held before, which
     * may be the caller's earlier list.
     */
    public void setLaunchItems(List<LaunchItem> launchItems) {
        if (launchItems != null) {
            this.launchItems = launchItems;
        }else {
            this.launchItems.clear();
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        MoreListItemBinding binding;

        public ViewHolder(MoreListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindViewHolder(LaunchItem launchItem) {
            // Creates a new view model on each bind. executePendingBindings applies it right away,
            // so a recycled row does not briefly show the previous item.
            MoreListItemViewModel viewModel = MoreListItemViewModel.newInstance(launchItem);
            binding.setViewModel(viewModel);
            binding.executePendingBindings();
        }
    }
}

/*
 * RecyclerView adapter that shows a MeListViewModel, one data-bound row per element of its
 * getData() list. It watches the view model as a java.util.Observer. setViewModel registers the
 * adapter and refreshes, and each later notification from the model triggers a full refresh
 * through notifyDataSetChanged.
 */
package com.pelnenix.bearing.client.eventguide.me.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.eventguide.me.model.MeListItem;
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel;
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListViewModel;
import com.pelnenix.bearing.databinding.MeListItemBinding;

import java.util.Observable;
import java.util.Observer;

public class MeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {
    private MeListViewModel viewModel;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        MeListItemBinding meListItemBinding = MeListItemBinding.inflate(layoutInflater, parent, false);
        return new MeListItemViewHolder(meListItemBinding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each element is cast to MeListItem; getItemCount reports zero without a view model, so
        // binding is only reached once one is set.
        final MeListItem meListItem = (MeListItem) viewModel.getData().get(i);
        MeListItemViewHolder meListItemViewHolder = (MeListItemViewHolder) viewHolder;
        meListItemViewHolder.bindViewHolder(meListItem);
    }

    @Override
    public int getItemCount() {
        return (viewModel != null && viewModel.getData() != null) ? viewModel.getData().size() : 0;
    }

    public class MeListItemViewHolder extends RecyclerView.ViewHolder {

        MeListItemBinding binding;

        public MeListItemViewHolder(MeListItemBinding meListItemBinding) {
            super(meListItemBinding.getRoot());
            binding = meListItemBinding;
        }

        public void bindViewHolder(MeListItem meListItem) {
            // A fresh item view model is made on every bind, so nothing from the item a recycled
            // holder showed before carries over.
            MeListItemViewModel meListItemViewModel = MeListItemViewModel.newInstance(meListItem);

            binding.setViewModel(meListItemViewModel);
            // Applies the bindings immediately rather than on the next frame, so the row has its
            // values before it is measured.
            binding.executePendingBindings();
        }
    }

    public void setViewModel(MeListViewModel meListViewModel) {
        viewModel = meListViewModel;
        this.viewModel.addObserver(this);

        notifyDataSetChanged();
    }

    public MeListViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void update(Observable observable, Object o) {
        notifyDataSetChanged();
    }
}

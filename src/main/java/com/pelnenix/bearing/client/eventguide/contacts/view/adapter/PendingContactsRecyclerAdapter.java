/*
 * Lists pending contacts in the base adapter's letter sections, building each contact row through
 * data binding. Each row holder owns one PendingContactItemViewModel, set on its binding at
 * creation. Binding a row runs the shared avatar, name, title and organization setup, then hands
 * the view model the contact's oid. Header and contact rows are told apart by their layout-id view
 * types.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel;
import com.pelnenix.bearing.databinding.ListItemMyContactPendingContactBinding;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

public class PendingContactsRecyclerAdapter extends BaseContactsListRecyclerAdapter {

    @Override
    public int getItemViewType(int position) {
        // Every position that is not a section header is a pending contact row.
        if (isHeader(position)) {
            return R.layout.list_header_nue;
        }
        return R.layout.list_item_my_contact_pending_contact;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == R.layout.list_header_nue) {
            View view = layoutInflater.inflate(viewType, parent, false);
            return new SectionHeaderViewHolder(view);
        }
        // Inflates through DataBindingUtil so the holder receives the generated binding. Its root
        // view becomes the holder's item view.
        ListItemMyContactPendingContactBinding pendingContactBinding =  DataBindingUtil.inflate(
                layoutInflater,
                R.layout.list_item_my_contact_pending_contact,
                parent,
                false);
        return new PendingContactItemViewHolder(pendingContactBinding);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        SectionedRecyclerViewAdapter.Section sectionData = getSectionByIndex(section);
        SectionHeaderViewHolder listHolder = (SectionHeaderViewHolder)holder;
        listHolder.bind(sectionData);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int item) {
        // The instanceof check leaves any other holder type unbound here.
        if (holder instanceof PendingContactItemViewHolder) {
            SectionedRecyclerViewAdapter.Section<ContactListItem> holderSection = getSectionByIndex(section);
            ContactListItem itemListObject = holderSection.getList().get(item);

            PendingContactItemViewHolder pendingHolder = (PendingContactItemViewHolder) holder;
            pendingHolder.bindView(itemListObject);
        }
    }

    class PendingContactItemViewHolder extends ItemViewHolder {
        ListItemMyContactPendingContactBinding binding;
        PendingContactItemViewModel viewModel;

        private PendingContactItemViewHolder(ListItemMyContactPendingContactBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
            // One view model per holder, attached to the binding once and updated on each bind
            // rather than recreated.
            viewModel = new PendingContactItemViewModel();
            binding.setItemViewModel(viewModel);
        }

        @Override
        void bindView(@NonNull ContactListItem contactListItem) {
            super.bindView(contactListItem);
            // Runs after the base bind and replaces any oid left from a contact this reused holder
            // showed before.
            viewModel.setContactOid(contactListItem.oid);
        }
    }
}

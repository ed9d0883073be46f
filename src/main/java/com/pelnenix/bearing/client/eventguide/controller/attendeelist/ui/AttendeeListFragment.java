/*
 * Shows the selected event's attendee directory as a paged RecyclerView driven by
 * AttendeeListViewModel, with a search field and an empty-state message. Each keystroke hands the
 * trimmed text to the view model, whose loadingResult delivers a new paged list and its message
 * together. hiddenOnAttendeeList toggles a banner whose button asks HiddenAttendeePromptViewModel
 * to make the user visible. The adapter maps paged items to three row kinds: placeholders for
 * unloaded positions, the hidden-user notice and attendee rows.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.HiddenAttendeeListItem;
import com.pelnenix.bearing.client.model.Event;

/**
 * The event's attendee directory ({@code nx://attendees}): the listed attendees a page at a time, narrowed by the
 * search field, each opening its detail. A signed-in user hidden from the list sees a notice and the banner that
 * makes them visible.
 */
public class AttendeeListFragment extends Fragment {

    private AttendeeListViewModel viewModel;
    private HiddenAttendeePromptViewModel promptViewModel;
    private final AttendeeListAdapter adapter = new AttendeeListAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String eventOid = Event.getSelectedEventOid();
        // Scoped to the fragment, so the view model and its search state outlive a rebuild of the
        // fragment's view.
        viewModel = ViewModelProviders.of(this, new AttendeeListViewModelFactory(eventOid, null)).get(AttendeeListViewModel.class);
        promptViewModel = ViewModelProviders.of(this).get(HiddenAttendeePromptViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendee_list_layout, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        TextView emptyMessage = view.findViewById(R.id.attendee_list_empty_message);
        View banner = view.findViewById(R.id.attendee_list_hidden_banner);
        View makeMeVisible = view.findViewById(R.id.attendee_list_make_me_visible);
        View progress = view.findViewById(R.id.attendee_list_make_me_visible_progress);
        // Reads the selected event at tap time, not the eventOid read in onCreate.
        makeMeVisible.setOnClickListener(button -> promptViewModel.makeMeVisible(Event.getSelectedEventOid(), button, progress));

        ((EditText) view.findViewById(R.id.attendee_list_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletions included, so clearing the field searches with an
                // empty term again.
                viewModel.performSearch(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Observed with the view's lifecycle, so these observers stop when the view is destroyed
        // and are added again by the next onCreateView.
        viewModel.loadingResult.observe(getViewLifecycleOwner(), result -> {
            adapter.submitList(result.attendees);
            emptyMessage.setText(result.loadingStateMessage);
            // A null or empty message hides the view, so a list with attendees shows no stale
            // text.
            emptyMessage.setVisibility(TextUtils.isEmpty(result.loadingStateMessage) ? View.GONE : View.VISIBLE);
        });
        // Boolean.TRUE.equals treats a null value as not hidden.
        viewModel.hiddenOnAttendeeList.observe(getViewLifecycleOwner(),
                hidden -> banner.setVisibility(Boolean.TRUE.equals(hidden) ? View.VISIBLE : View.GONE));
        return view;
    }

    /** The rows: the hidden notice, attendees (with their section's header when they start one), placeholders. */
    static class AttendeeListAdapter extends PagedListAdapter<AttendeeListItem, RecyclerView.ViewHolder> {
        private static final int ATTENDEE = 0;
        private static final int HIDDEN_NOTICE = 1;
        private static final int PLACEHOLDER = 2;

        AttendeeListAdapter() {
            super(new DiffUtil.ItemCallback<AttendeeListItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull AttendeeListItem oldItem, @NonNull AttendeeListItem newItem) {
                    // Same instance, or the same non-null oid; items with a null oid match only
                    // themselves.
                    return oldItem == newItem || oldItem.getOid() != null && oldItem.getOid().equals(newItem.getOid());
                }

                @Override
                public boolean areContentsTheSame(@NonNull AttendeeListItem oldItem, @NonNull AttendeeListItem newItem) {
                    // Only the name, job title, organization and avatar are compared; initials and
                    // section header are left out.
                    return TextUtils.equals(oldItem.getOrderedDisplayName(), newItem.getOrderedDisplayName())
                            && TextUtils.equals(oldItem.getJobTitle(), newItem.getJobTitle())
                            && TextUtils.equals(oldItem.getOrganization(), newItem.getOrganization())
                            && TextUtils.equals(oldItem.getAvatarUrl(), newItem.getAvatarUrl());
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            AttendeeListItem item = getItem(position);
            // getItem returns null for a position not loaded yet, and the notice is recognised by
            // identity with its shared instance.
            return item == null ? PLACEHOLDER : item == HiddenAttendeeListItem.instance ? HIDDEN_NOTICE : ATTENDEE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == HIDDEN_NOTICE) {
                return HiddenAttendeeNoticeViewHolder.create(parent);
            }
            return viewType == PLACEHOLDER ? PlaceHolderViewHolder.create(parent) : AttendeeListItemViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AttendeeListItem item = getItem(position);
            // Placeholder and notice holders get no binding here.
            if (holder instanceof AttendeeListItemViewHolder && item != null) {
                AttendeeListItem previous = position > 0 ? getItem(position - 1) : null;
                // A row starts a section when it is the first row, follows the notice or an
                // unloaded position, or has a header that differs from the previous row's.
                // Example: rows headed A, A, B show the header on the first and third.
                boolean startsSection = previous == null || previous == HiddenAttendeeListItem.instance
                        || !TextUtils.equals(previous.getSectionHeader(), item.getSectionHeader());
                ((AttendeeListItemViewHolder) holder).bind(item, startsSection);
            }
        }
    }
}

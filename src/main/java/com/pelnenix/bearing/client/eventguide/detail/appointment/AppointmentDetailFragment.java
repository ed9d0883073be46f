/*
 * Shows an appointment. onCreate builds the view model from the oid argument, restores saved state
 * and listens for appointment changes. onViewCreated draws whatever the view model already holds
 * and then starts a load. Each call to showAppointment rebuilds the whole list: a fresh adapter
 * holding a data-bound main section and two attendee binders, requesters first and attendees
 * second. Nothing is drawn until both the appointment and the view exist, and the progress bar
 * stays visible until then.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.databinding.ViewAppointmentDetailMainSectionBinding;

import java.util.Arrays;

/**
 * An appointment's detail ({@code tableName=schedule_items}): its main section (name, time, place, accept or decline)
 * and its organizers, then its invitees, shown again whenever the view model's appointment changes.
 */
public class AppointmentDetailFragment extends Fragment {

    /**
     * Created in onCreate, so it already exists when onViewCreated reads it.
     */
    AppointmentViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment has no arguments; a missing oid key gives null.
        viewModel = new AppointmentViewModel(requireArguments().getString("oid"), new AppointmentDataModel());
        viewModel.restoreState(savedInstanceState);
        // Registered in onCreate rather than with the view, so a change that arrives while there
        // is no view reaches showAppointment, fails its view check and is dropped; onViewCreated
        // later shows the current data.
        viewModel.appointment.addOnPropertyChangedCallback(new AppointmentDetailFragmentClosure(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws any data the view model already has before asking it to load; with none,
        // showAppointment returns early and the progress bar stays.
        showAppointment(viewModel.getData());
        viewModel.loadData(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view model writes its state into the bundle that onCreate later passes to
        // restoreState.
        viewModel.saveInstanceState(outState);
    }

    void showAppointment(@Nullable final Appointment appointment) {
        View root = getView();
        // A null appointment, or a call made while the fragment has no view, leaves the screen
        // unchanged.
        if (appointment == null || root == null) {
            return;
        }
        requireActivity().setTitle(appointment.getName());
        // A new adapter on every call, so each change replaces all rows instead of updating them.
        RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();
        RecyclerViewDataBinder<RecyclerView.ViewHolder> mainSection = new RecyclerViewDataBinder<RecyclerView.ViewHolder>(adapter) {
            @Override
            public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
                ViewAppointmentDetailMainSectionBinding binding = ViewAppointmentDetailMainSectionBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                // The section's view model is made from the appointment captured when this binder
                // was built; a later appointment gets a new binder through a new showAppointment
                // call.
                binding.setViewModel(AppointmentDetailMainSectionViewModel.newInstance(appointment));
                return new RecyclerView.ViewHolder(binding.getRoot()) {
                };
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        // This order sets the screen: main section, then requesters, then attendees.
        adapter.addAllBinder(Arrays.asList(mainSection, new AppointmentAttendeesDataBinder(adapter, appointment.getRequesters()),
                new AppointmentAttendeesDataBinder(adapter, appointment.getAttendees())));
        RecyclerView list = root.findViewById(R.id.view_detail_main_recyclerview);
        // A new layout manager is set on every call, replacing the previous one.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        list.setVisibility(View.VISIBLE);
        // The list is shown and the progress bar hidden only after an appointment has been drawn.
        root.findViewById(R.id.view_detail_main_progressbar).setVisibility(View.GONE);
    }
}

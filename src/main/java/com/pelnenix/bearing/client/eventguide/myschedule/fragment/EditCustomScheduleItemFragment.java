/*
 * Builds the view model for the schedule item form in onCreate, before any view exists, from
 * either saved state or the arguments, then binds it in onCreateView. On first creation the item
 * is loaded by its oid or made new, its existing non-organizer invitees become the fixed set, and
 * an optional "prepopulate_invitee" starts the picked set. After re-creation all three come from
 * the saved bundle instead. Every later change goes to the view model: picker results, state
 * saving and detach.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.databinding.DialogEditCustomScheduleEventBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of {@code EditCustomScheduleItemActivity}: creates a custom schedule item (appointment), or edits the one
 * whose "oid" is in the arguments, through an {@link EditCustomScheduleItemViewModel} bound to
 * {@link DialogEditCustomScheduleEventBinding}. Invitees picked in the attendee picker (request 2017) are handed to
 * the view model; the item, its previous invitees and the picked ones are kept across re-creation.
 */
public class EditCustomScheduleItemFragment extends Fragment {

    private EditCustomScheduleItemViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are read as an empty bundle, so each later lookup yields null instead
        // of failing.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();

        ScheduleItem scheduleItem;
        Attendee[] immutableAttendees;
        ArrayList<Attendee> selectedAttendees = new ArrayList<>();
        // Restored state is recognized by the "schedule_item" key; a bundle without it falls
        // through to loading from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("schedule_item")) {
            scheduleItem = savedInstanceState.getParcelable("schedule_item");
            Parcelable[] savedImmutable = savedInstanceState.getParcelableArray("immutableAttendees");
            // A missing array leaves the fixed invitees null, unlike the empty array of the fresh
            // path.
            immutableAttendees = savedImmutable == null ? null
                    : SyncObject.restoreObjectFromParcelableArray(savedImmutable, Attendee.class).toArray(new Attendee[0]);
            ArrayList<Attendee> savedSelected = savedInstanceState.getParcelableArrayList("selectedAttendees");
            if (savedSelected != null) {
                selectedAttendees = savedSelected;
            }
        } else {
            String oid = arguments.getString("oid");
            // A blank oid and an oid with no matching row both lead to a new, empty item below.
            scheduleItem = TextUtils.isEmpty(oid) ? null : SyncObject.findFirstByOid(ScheduleItem.class, oid);
            if (scheduleItem == null) {
                scheduleItem = new ScheduleItem();
                immutableAttendees = new Attendee[0];
            } else {
                // the invitees the item already has can't be removed here
                List<Attendee> invitees = SyncObject.findByCriteria(Attendee.class,
                        "ident IN (SELECT ident FROM schedule_item_invitees WHERE schedule_item_oid = ?"
                                + " AND ifnull(is_organizer, 0) IN (0, 'f', 'false'))",
                        new String[]{scheduleItem.getOid()});
                // The query keeps invitees whose is_organizer is null, 0, 'f' or 'false', so
                // organizer rows are left out of the fixed set.
                immutableAttendees = invitees.toArray(new Attendee[0]);
            }
            // Read only on first creation; after re-creation the picked set comes from the saved
            // state, so this invitee isn't added a second time.
            Attendee prepopulatedInvitee = arguments.getParcelable("prepopulate_invitee");
            if (prepopulatedInvitee != null) {
                selectedAttendees.add(prepopulatedInvitee);
            }
        }

        viewModel = new EditCustomScheduleItemViewModel(this, arguments,
                ActiveEventHelper.getActiveEvent(this), scheduleItem);
        viewModel.setImmutableAttendees(immutableAttendees);
        viewModel.setSelectedAttendees(selectedAttendees);

        String title = arguments.getString("title");
        if (!TextUtils.isEmpty(title)) {
            // The title argument replaces the host activity's title only when it is non-empty.
            requireActivity().setTitle(title);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DialogEditCustomScheduleEventBinding binding =
                DialogEditCustomScheduleEventBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2017 is the request code of the attendee picker; a cancelled pick or a result with no
        // data leaves the picked set as it was. The list read here is null when the extra is
        // absent, and it is handed over as it is.
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Attendee> selectedAttendees = data.getParcelableArrayListExtra("selectedAttendees");
            viewModel.setSelectedAttendees(selectedAttendees);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view model fills the bundle that a re-created fragment's onCreate receives.
        viewModel.saveData(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        viewModel.onDetach();
    }
}

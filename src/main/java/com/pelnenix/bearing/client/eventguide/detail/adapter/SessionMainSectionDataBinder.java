/*
 * Binds one row from a SessionDetailMainSection. Each bind sets the text fields through show, sets
 * the toggle states from the data and attaches the click listeners. Most buttons pass an index to
 * callback, while the location and note taps go to separate closure classes that hold this binder.
 * The check-in state is asked of MyScheduleHandler on every bind; checkIn saves a CompassItem,
 * hands it to CheckinHubHandler and then asks for a rebind. The fragment is exposed only through
 * getFragmentActivity, which returns null when the fragment has no activity.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.socialsharing.handlers.CheckinHubHandler;
import com.pelnenix.view.StyledCustomToggleButton;

/**
 * A session's main section: its name, time, place (tapped, its map), track, code and parent session, and the
 * buttons (0 note, 1 reminder, 2 schedule, 3 bookmark, 4 photo) that call the section's {@link SessionDetailMainCallback}.
 * A session on the user's schedule at an event with check-in has the check-in button, which checks the user in
 * ({@link CheckinHubHandler}) until they are.
 */
public class SessionMainSectionDataBinder extends RecyclerViewDataBinder<SessionMainSectionDataBinder.ViewHolder> {

    /**
     * The section read on every bind; the binder never replaces it, so new values must come
     * through this same object.
     */
    final SessionDetailMainSection data;
    private final Fragment fragment;

    public SessionMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, Fragment fragment, SessionDetailMainSection data) {
        super(adapter);
        this.fragment = fragment;
        this.data = data;
    }

    /**
     * Nullable because Fragment.getActivity returns null while the fragment is not attached to an
     * activity, so callers must check the result.
     */
    @Nullable
    FragmentActivity getFragmentActivity() {
        return fragment.getActivity();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_main_section, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // Each text field hides itself when its value is null or empty, so a session without a
        // track or code shows no blank line.
        show(holder.name, data.getSessionName());
        show(holder.time, data.getTime());
        show(holder.location, data.getLocationName());
        show(holder.track, data.getTrackName());
        show(holder.code, data.getCodeName());
        show(holder.parent, data.getParentName());
        // The location is tappable only when there is a location oid; passing null drops any
        // listener an earlier bind may have set.
        holder.location.setOnClickListener(TextUtils.isEmpty(data.getLocationOid()) ? null : new SessionMainSectionDataBinderClosure(this));

        // The note button uses its own closure holding this binder, unlike the buttons below,
        // which pass their index to callback.
        holder.note.setOnClickListener(new SessionMainSectionDataBinderClosure8x1(this));
        DetailButtonUtil.setDetailButtonText(holder.note, DetailButtonUtil.DetailButtonType.NOTE);
        holder.reminder.setCheckedState(data.hasReminder());
        DetailButtonUtil.setDetailButtonText(holder.reminder, DetailButtonUtil.DetailButtonType.REMINDER);
        holder.reminder.setOnClickListener(v -> callback(1));
        AvailableAction action = data.getAvailableScheduleAction();
        // The schedule button shows only for the two schedule actions, and any other action, null
        // included, hides it. It is checked when the session is already on the schedule, so
        // REMOVE_FROM_SCHEDULE gives a visible, checked button.
        holder.schedule.setVisibility(action == AvailableAction.ADD_TO_SCHEDULE || action == AvailableAction.REMOVE_FROM_SCHEDULE
                ? View.VISIBLE : View.GONE);
        holder.schedule.setCheckedState(action == AvailableAction.REMOVE_FROM_SCHEDULE);
        // Enabling is separate from visibility, so a visible schedule button can still be disabled
        // by the section data.
        holder.schedule.setEnabled(data.isScheduleButtonEnabled());
        DetailButtonUtil.setDetailButtonText(holder.schedule, DetailButtonUtil.DetailButtonType.ADD_SESSION);
        holder.schedule.setOnClickListener(v -> callback(2));
        holder.bookmark.setCheckedState(data.isBookmarked());
        DetailButtonUtil.setDetailButtonText(holder.bookmark, DetailButtonUtil.DetailButtonType.BOOKMARK);
        holder.bookmark.setOnClickListener(v -> callback(3));
        holder.photo.setOnClickListener(v -> callback(4));
        // Computed on each bind from the table name and oid rather than stored in the section, so
        // every rebind asks again.
        AvailableAction checkin = new MyScheduleHandler().getNextAvailableCheckinUserAction(data.getTableName(), data.getOid());
        // CHECKIN shows an enabled button with the check-in text, CHECKED_IN shows a disabled
        // button with the checked-in text, and any other value hides the button.
        holder.checkin.setVisibility(checkin == AvailableAction.CHECKIN || checkin == AvailableAction.CHECKED_IN ? View.VISIBLE : View.GONE);
        holder.checkin.setEnabled(checkin == AvailableAction.CHECKIN);
        holder.checkin.setText(checkin == AvailableAction.CHECKIN ? R.string.session_detail_check_in : R.string.session_detail_checked_in);
        // The listener is set in every state; a disabled or hidden button does not deliver clicks.
        holder.checkin.setOnClickListener(v -> checkIn());
    }

    /** Keeps the user's check-in to the session and sends it (or queues it while it can't be sent). */
    private void checkIn() {
        // The item names the session by table name and oid and marks the share type as a check-in;
        // it is saved before CheckinHubHandler receives it, with null as the handler's second
        // argument.
        CompassItem checkin = new CompassItem();
        checkin.put(CompassItem.COL_ENTITY_TABLE_NAME, data.getTableName());
        checkin.put(CompassItem.COL_ENTITY_RECORD_OID, data.getOid());
        checkin.put(CompassItem.COL_SHARE_TYPE, CompassItem.ShareType.CHECKIN.name());
        checkin.save();
        new CheckinHubHandler().add(checkin, null);
        // Rebinds the section so the check-in button's state is evaluated again.
        notifyBinderDataSetChanged();
    }

    private void callback(int button) {
        // The section may hold no callback; in that case the click does nothing.
        SessionDetailMainCallback callback = data.getSessionDetailMainCallback();
        if (callback != null) {
            callback.bottomButtonClicked(button);
        }
    }

    /**
     * Shared by other binders in this package. The text is set even when the view is hidden, so an
     * empty value also clears text left by an earlier bind.
     */
    static void show(TextView view, @Nullable String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    @Override
    public int getItemCount() {
        // Always one row.
        return 1;
    }

    /**
     * Looks up every view once, when the holder is created; the buttons use the shared buttonbar
     * ids, and the other views use session-specific ids.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView location;
        final TextView track;
        final TextView code;
        final TextView parent;
        final StyledCustomToggleButton note;
        final StyledCustomToggleButton reminder;
        final StyledCustomToggleButton schedule;
        final StyledCustomToggleButton bookmark;
        final StyledCustomToggleButton photo;
        final Button checkin;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.view_session_detail_name);
            time = itemView.findViewById(R.id.view_session_detail_time);
            location = itemView.findViewById(R.id.view_session_detail_location);
            track = itemView.findViewById(R.id.view_session_detail_track);
            code = itemView.findViewById(R.id.view_session_detail_code);
            parent = itemView.findViewById(R.id.view_session_detail_parent);
            note = itemView.findViewById(R.id.view_detail_buttonbar_note);
            reminder = itemView.findViewById(R.id.view_detail_buttonbar_reminder);
            schedule = itemView.findViewById(R.id.view_detail_buttonbar_schedule);
            bookmark = itemView.findViewById(R.id.view_detail_buttonbar_bookmark);
            photo = itemView.findViewById(R.id.view_detail_buttonbar_photo);
            checkin = itemView.findViewById(R.id.view_session_detail_checkin);
        }
    }
}

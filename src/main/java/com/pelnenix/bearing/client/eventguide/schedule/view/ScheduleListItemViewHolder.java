/*
 * Binds one schedule row in a RecyclerView. The constructor looks up every child view once and
 * registers the holder as click listener for both the row and its schedule toggle. bindItem then
 * fills text, track colour, times, optional day labels, icon, status pill and toggle from a
 * ScheduleListItemViewModel, and setupHeader is called separately to show or hide the section
 * header above the row. Toggle clicks go to the adapter's OnToggleListener with the requested new
 * scheduled state. Other clicks open a detail screen: an appointment screen when the item has a
 * schedule item oid but no activity oid, otherwise an activity detail reached through an nx URL.
 * Because holders are recycled, each bind step sets both the shown and the hidden case of a view.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.Circle;
import com.pelnenix.view.PillView;
import com.pelnenix.view.ScheduleToggleButton;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;
import com.cvent.oss.android.uicomponents.MultiRingedSpinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    StyledTintableImageView icon;
    TextView name;
    TextView track;
    private TextView location;
    TextView startTime;
    TextView startDate;
    TextView endTime;
    TextView endDate;
    ScheduleToggleButton scheduleToggle;
    PillView scheduleItemPill;
    MultiRingedSpinner pendingReservation;

    /**
     * Item from the last bindItem call; onClick reads it for both the toggle callback and the
     * detail intent, so it must match the item now shown at this position.
     */
    private ScheduleListItemViewModel viewModel;
    private ScheduleListRecyclerAdapter.OnToggleListener scheduleToggleListener;
    private Circle circle;
    /**
     * DateFormat pattern for the start and end date labels, which are filled only when an item
     * spans more than one calendar day.
     */
    private String multidayFormat;

    private View headerContainer;
    private TextView headerTitle;

    public ScheduleListItemViewHolder(View view,
                                      String multidayFormat,
                                      ScheduleListRecyclerAdapter.OnToggleListener scheduleToggleListener) {
        super(view);
        headerContainer = view.findViewById(R.id.list_header_container);
        headerTitle = view.findViewById(R.id.list_header_title);

        name = view.findViewById(R.id.list_name);
        location = view.findViewById(R.id.list_location);
        track = view.findViewById(R.id.list_track);

        circle = view.findViewById(R.id.list_track_circle);

        startTime = view.findViewById(R.id.list_start_time);
        startDate = view.findViewById(R.id.list_start_date);
        endTime = view.findViewById(R.id.list_end_time);
        endDate = view.findViewById(R.id.list_end_date);

        icon = view.findViewById(R.id.list_item_async_image);
        scheduleToggle = view.findViewById(R.id.list_add_schedule);
        scheduleToggle.setOnClickListener(this);
        scheduleItemPill = view.findViewById(R.id.schedule_item_pill_view);
        pendingReservation = view.findViewById(R.id.pending_action_spinner);

        // The minimum height keeps the header container at the section header height even when its
        // title view is set to GONE.
        headerContainer.setMinimumHeight(
                view.getResources().getDimensionPixelSize(R.dimen.sectioned_list_header_height));

        // The row and the toggle share this listener; onClick tells them apart by checking whether
        // the clicked view is a ScheduleToggleButton.
        view.setOnClickListener(this);

        this.multidayFormat = multidayFormat;
        this.scheduleToggleListener = scheduleToggleListener;
    }

    public void bindItem(boolean showScheduleToggle,
                         ScheduleListItemViewModel viewModel,
                         SimpleDateFormat fromFormat,
                         SimpleDateFormat toFormat,
                         boolean isOnSiteDuringEvent,
                         @NonNull User loggedInUser) {
        this.viewModel = viewModel;

        this.name.setText(viewModel.name);
        this.location.setText(viewModel.location);
        this.track.setText(viewModel.track);

        String trackColor = viewModel.trackColor;
        // A null or empty track colour paints the circle transparent, so a recycled row does not
        // keep the previous item's track colour.
        if (!TextUtils.isEmpty(trackColor)) {
            this.circle.setColor(RGBColor.colorFromString(trackColor));
        } else {
            this.circle.setColor(Color.TRANSPARENT);
        }

        // Start and end strings are parsed with fromFormat, the stored format, and rendered again
        // with toFormat for display.
        Calendar startDateTime = DateUtility.parseDate(viewModel.startDateTime, fromFormat);
        startTime.setText(DateUtility.formatDate(startDateTime, toFormat));

        Calendar endDateTime = DateUtility.parseDate(viewModel.endDateTime, fromFormat);
        endTime.setText(DateUtility.formatDate(endDateTime, toFormat));

        // Date labels appear only when start and end fall on different days: 9:00 Monday to 17:00
        // Tuesday shows both dates, while 9:00 to 10:00 on one day hides them. Only startDate's
        // visibility is checked because the two labels are always switched together.
        if (!DateUtility.isSameDay(startDateTime, endDateTime)) {
            startDate.setText(DateFormat.format(this.multidayFormat, startDateTime));
            endDate.setText(DateFormat.format(this.multidayFormat, endDateTime));

            if (startDate.getVisibility() != View.VISIBLE) {
                startDate.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.VISIBLE);
            }
        } else if (startDate.getVisibility() != View.GONE) {
            startDate.setVisibility(View.GONE);
            endDate.setVisibility(View.GONE);
        }

        final ImageSource.Builder builder = new ImageSource.Builder().
                assetUrl(viewModel.assetUrl);

        // The icon name is added to the image source only while the "schedule_icons" feature is
        // enabled; the asset URL is always passed.
        if (ApplicationSettings.isFeatureEnabled("schedule_icons")) {
            builder.iconName(viewModel.iconName);
        }

        final ImageSource source = builder.build();

        // Whether the icon shows depends only on the built source's asset URL being non-null;
        // otherwise the icon is set to GONE so a recycled row drops it.
        if (source.getAssetUrl() != null) {
            if (icon.getVisibility() != View.VISIBLE) {
                icon.setVisibility(View.VISIBLE);
            }
            icon.setTintColorRes(R.color.list_section_header_base);
            icon.setImageSource(source);
            icon.loadImage();
        } else if (icon.getVisibility() != View.GONE) {
            icon.setVisibility(View.GONE);
        }
        // Both steps read the item's capacity status. The pill also sets the row background, and
        // the accessory decides whether the toggle or the pending spinner shows.
        updatePillState(viewModel, isOnSiteDuringEvent, loggedInUser);
        updateAccessoryImage(showScheduleToggle, viewModel, isOnSiteDuringEvent, loggedInUser);
    }

    /**
     * Modes 0 and 1 show the header the same way, with the title hidden when the text is null or
     * empty, and mode 2 hides the whole header. Any other value leaves the header as the previous
     * bind left it.
     */
    public void setupHeader(int headerMode, String headerTitleText) {
        switch (headerMode) {
            case 0:
            case 1:
                headerContainer.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(headerTitleText)) {
                    headerTitle.setVisibility(View.GONE);
                } else {
                    headerTitle.setText(headerTitleText);
                    headerTitle.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                headerContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle callback needs a listener, a bound item and a real adapter position;
        // getAdapterPosition returns NO_POSITION while the row has no current adapter position. It
        // passes the opposite of isScheduled as the wanted state and whether the capacity type is
        // "limited".
        if (v instanceof ScheduleToggleButton) {
            if (scheduleToggleListener != null
                    && viewModel != null
                    && getAdapterPosition() != RecyclerView.NO_POSITION) {
                scheduleToggleListener.onChange(
                        getAdapterPosition(),
                        viewModel.activityOid,
                        !viewModel.isScheduled,
                        "limited".equals(viewModel.capacityType)
                );
            }
        } else {
            // Any click outside the toggle starts the detail activity from the clicked view's
            // context.
            final Context context = v.getContext();
            context.startActivity(getDetailIntent(context, viewModel));
        }
    }

    /**
     * Chooses the detail screen by isAppointment. Appointments get an intent built from the
     * selected event, schedule item oid, name and appointment type; every other item opens the
     * activities detail for its activity oid.
     */
    private Intent getDetailIntent(Context context, ScheduleListItemViewModel viewModel) {

        if (isAppointment(viewModel)) {
            return new AppointmentDetailIntentBuilder(
                    Event.getSelectedEvent(),
                    viewModel.scheduleItemOid, viewModel.name,
                    viewModel.appointmentType)
                    .build(context);
        } else {
            final String appointmentDetailNextNative = Uri.parse("nx://detail").buildUpon()
                    .appendQueryParameter("tableName", "activities")
                    .appendQueryParameter("oid", viewModel.activityOid)
                    .build()
                    .toString();
            return new IntentBuilder().buildBaseActivityIntentFromNxUrl(
                    context, appointmentDetailNextNative);
        }
    }

    /**
     * An item is an appointment when it has no activity oid but has a schedule item oid. For
     * example, activityOid empty and scheduleItemOid "abc" gives true, while both set (a scheduled
     * session) gives false.
     */
    private boolean isAppointment(@NonNull ScheduleListItemViewModel viewModel) {
        String oid = viewModel.activityOid;
        String scheduleItemOid = viewModel.scheduleItemOid;
        return TextUtils.isEmpty(oid) && !TextUtils.isEmpty(scheduleItemOid);
    }

    /**
     * A host is an appointment organizer who has sent at least one invitation; an organizer with 0
     * sent invitations is not a host.
     */
    private boolean isAppointmentHost(@NonNull ScheduleListItemViewModel viewModel) {
        boolean isAppointment = isAppointment(viewModel);
        if (!isAppointment) return false;
        boolean isOrganizer = viewModel.isOrganizer;
        int inviteesSentCount = viewModel.numOfInviteesSent;
        return isOrganizer && inviteesSentCount > 0;
    }

    /**
     * Picks the pill for the row. Appointments get a status-hint pill and their own background.
     * Other items get a session-capacity pill when the status is not SESSION_CAPACITY_NONE, else
     * an empty pill, and these two branches reset the background to the normal schedule selector.
     */
    private void updatePillState(
            @NonNull ScheduleListItemViewModel viewModel,
            boolean isOnsiteDuringEvent,
            @NonNull User loggedInUser) {
        PillView.PillState pillState;
        if (isAppointment(viewModel)) {
            pillState = setCellStateForAppointment(viewModel);
        } else if (viewModel.getCapacityStatus(isOnsiteDuringEvent, loggedInUser) != PillView.PillState.SESSION_CAPACITY_NONE) {
            pillState = PillView.PillState.newInstanceWithSessionCapacity(
                    viewModel.getCapacityStatus(isOnsiteDuringEvent, loggedInUser));
            itemView.setBackgroundResource(R.drawable.list_selector_schedule);
        } else {
            pillState = new PillView.PillState();
            itemView.setBackgroundResource(R.drawable.list_selector_schedule);
        }
        scheduleItemPill.setPillState(pillState);
    }

    private PillView.PillState setCellStateForAppointment(
            @NonNull ScheduleListItemViewModel viewModel) {
        ScheduleItemInvitee.State myInvitationState =
                ScheduleItemInvitee.State.from(viewModel.myInvitationState);
        int numOfNoneDeclinedSent = viewModel.numOfNoneDeclinedSent;
        boolean isAppointmentHost = isAppointmentHost(viewModel);
        boolean isEditable = viewModel.isEditable;

        int backgroundResId;

        // The pending background is used only when the user is neither host nor editor and their
        // invitation is still PENDING.
        if (isAppointmentHost || isEditable || myInvitationState != ScheduleItemInvitee.State.PENDING) {
            backgroundResId = R.drawable.list_selector_schedule;
        } else {
            backgroundResId = R.drawable.list_selector_schedule_pending;
        }

        itemView.setBackgroundResource(backgroundResId);

        // Appointment turns the counts and roles into a status hint constant, which
        // newInstanceWithAppointmentStatusHint maps to pill text, icon and colours.
        int appointmentStatusHint =
                Appointment.getAppointmentStatusHint(
                        numOfNoneDeclinedSent,
                        isAppointmentHost,
                        isEditable,
                        myInvitationState);
        return newInstanceWithAppointmentStatusHint(appointmentStatusHint);
    }

    /**
     * Starts from a visible toggle and an invisible spinner, then hides the toggle where needed.
     * INVISIBLE rather than GONE keeps the accessory's space in the layout, and the reset clears
     * whatever a recycled row showed before.
     */
    private void updateAccessoryImage(boolean showScheduleToggle,
                                      @Nullable ScheduleListItemViewModel item,
                                      boolean isOnSiteDuringEvent,
                                      @NonNull User loggedInUser) {
        scheduleToggle.setVisibility(View.VISIBLE);
        pendingReservation.setVisibility(View.INVISIBLE);

        if (!showScheduleToggle || item == null || isAppointment(item)) {
            scheduleToggle.setVisibility(View.INVISIBLE);
        } else {
            // The toggle stays visible but cannot be pressed while a registration or
            // unregistration is pending for this item.
            scheduleToggle.setEnabled(!item.isProcessingUserAction);

            int status = item.getCapacityStatus(isOnSiteDuringEvent, loggedInUser);
            // A full or unavailable session, or a pending reservation, hides the toggle. Otherwise
            // it shows the add image with its state set from isScheduled.
            if (status == PillView.PillState.SESSION_CAPACITY_FULL ||
                    status == PillView.PillState.SESSION_CAPACITY_UNAVAILABLE ||
                    item.isReservationPending) {
                scheduleToggle.setVisibility(View.INVISIBLE);
            } else {
                scheduleToggle.setImageResource(R.drawable.selector_list_schedule_add);
                scheduleToggle.setState(item.isScheduled);
            }

            // The spinner can only appear in this branch, so appointments and rows without a
            // toggle never show it.
            if (item.isReservationPending) {
                pendingReservation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a status hint to a pill. Host gets text only; all-declined gets text, a declined icon
     * and alert text colour; pending gets text and a pending background; accepted gets text and an
     * accepted icon. Any other hint gives an empty default PillState.
     */
    protected static PillView.PillState newInstanceWithAppointmentStatusHint(
            int overrideStatusHint) {
        PillView.PillState pillState = new PillView.PillState();
        switch (overrideStatusHint) {
            case Appointment.STATUS_HINT_HOST:
                pillState.textId(R.string.appointment_status_host);
                break;
            case Appointment.STATUS_HINT_ALL_INVITEES_DECLINED:
                pillState.textId(R.string.appointment_status_all_invitees_declined)
                        .iconId(R.drawable.icon_declined)
                        .textColorId(R.color.pill_alert_text_color);
                break;
            case Appointment.STATUS_HINT_INVITATION_PENDING:
                pillState.textId(R.string.appointment_status_invitation_pending)
                        .backgroundId(R.drawable.bkg_pending_pill);
                break;
            case Appointment.STATUS_HINT_INVITATION_ACCEPTED:
                pillState.textId(R.string.appointment_status_invitation_accepted)
                        .iconId(R.drawable.icon_accepted);
                break;
            default:
                break;
        }
        return pillState;
    }
}

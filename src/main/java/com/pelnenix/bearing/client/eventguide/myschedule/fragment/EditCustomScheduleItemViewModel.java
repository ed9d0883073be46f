package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.reminders.ReminderManager;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.SimpleTextWatcher;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Backs the custom schedule item form through data binding. It can outlive its fragment across
 * rotation, so anything that reaches getFragment() needs the fragment attached; after onDetach()
 * that call returns null.
 */
@Instrumented
public class EditCustomScheduleItemViewModel extends BaseObservable {

    public enum ScheduleDate {
        DATE_START,
        DATE_END
    }

    private static final String TAG = EditCustomScheduleItemViewModel.class.getSimpleName();

    private final MyScheduleHandler scheduleHandler;

    private ScheduleItem scheduleItem;

    /*Invitees*/
    private Attendee[] immutableAttendees;
    /**
     * Never null: setSelectedAttendees swaps a null argument for an empty list. getInvitees() and
     * addOrUpdateScheduleItem() rely on this.
     */
    private ArrayList<Attendee> selectedAttendees = new ArrayList<>();

    /*Reminder*/
    private int reminderSelection;
    private ArrayAdapter<CharSequence> reminderAdapter;

    final Event event;

    /**
     * All calendar arithmetic on the item's dates uses this zone, not the device zone.
     */
    private final TimeZone eventTimeZone;

    private TrackedParameterContext editContext;

    /*
     * Might be null, is retained between screen rotations.
     * Set to null onDetach.
     */
    private Fragment frag;

    // region Lifecycle methods

    /**
     * Constructor, creates a {@link MyScheduleHandler} used to execute updates on {@link ScheduleItem}s,
     * creates a new instance of EditScheduleItemViewModel.
     *
     * @param frag - the fragment this {@link EditCustomScheduleItemViewModel} is managing. It is needed
     *             to provide access to activity elements like context, Toast, etc.
     * @param savedInstanceState - Used at creation time to read the edit context and the suggested start datetime.
     * @param event - the event the schedule item belongs to; provides the time zone and date limits.
     * @param scheduleItem - The {@link ScheduleItem} that this ViewModel will set and update.
     *                To determine the {@link TrackedParameterContext} of the edit, the following rules
     *                are applied:
     *                  - If we have a non-null editContextKey Serializable on the Bundle, then we apply that context
     *                  - Otherwise, we apply the default TrackedParameterContext.ACTION_CONTEXT_SCHEDULE_VIEW context
     */
    EditCustomScheduleItemViewModel(@NonNull Fragment frag,
                                    @NonNull Bundle savedInstanceState,
                                    @NonNull Event event,
                                    @NonNull ScheduleItem scheduleItem) {
        this.frag = frag;

        this.event = event;
        this.eventTimeZone = TimeZone.getTimeZone(event.getTimeZone());
        this.scheduleItem = scheduleItem;
        reminderSelection = 0;

        scheduleHandler = new MyScheduleHandler();

        if (savedInstanceState.containsKey("editContextKey")) {
            // determine ScheduleItem editContext
            editContext = (TrackedParameterContext) savedInstanceState.getSerializable("editContextKey");
        }
        else {
            editContext = TrackedParameterContext.ACTION_CONTEXT_SCHEDULE_VIEW;
        }

        // A new item has no start yet. It gets the suggested time from the bundle; only a negative
        // value falls back to now. Bundle.getLong returns 0 when the key is absent, and 0 passes
        // this check.
        if (scheduleItem.getStartDatetime() == null) {
            long suggestedTime = savedInstanceState.getLong("startDateTime");
            Date startDate;
            if (suggestedTime >= 0) {
                startDate = new Date(suggestedTime);
            } else {
                // This should never happen; just use today for the time being.
                CCLogger.warn(TAG, "onCreateView: ", "start datetime null while initializing view");
                startDate = new Date();

            }
            // setStartDateTime also fills in the end and builds the reminder options. An existing
            // item keeps its end and only gets the reminder options built.
            setStartDateTime(checkStartDateIsToday(startDate));
        } else {
            adjustReminder(getStartDateTime());
        }

    }

    // endregion Lifecycle methods


    public void saveData(@NonNull Bundle outState) {
        outState.putParcelable("schedule_item", getScheduleItem());

        outState.putParcelableArray("immutableAttendees", immutableAttendees);
        outState.putParcelableArrayList("selectedAttendees", selectedAttendees);
    }

    // region BINDING ADAPTER

    @SuppressWarnings("unused")
    // Helper for data binding; doesn't need to be explicitly used by anyone
    @BindingAdapter("textChangedListener")
    public static void setTextChangedListener(TextView view, TextWatcher prevWatcher, TextWatcher watcher) {
        // Removing the previous watcher first keeps re-binding from stacking watchers on the same
        // view.
        view.removeTextChangedListener(prevWatcher);
        if (watcher != null) {
            view.addTextChangedListener(watcher);
        }
    }

    // endregion

    // region attendees section (invitees)

    public void setImmutableAttendees(Attendee[] immutableAttendees) {
        this.immutableAttendees = immutableAttendees;
        notifyPropertyChanged(37);
    }

    public void setSelectedAttendees(ArrayList<Attendee> selectedAttendees) {
        if (selectedAttendees != null) {
            this.selectedAttendees = selectedAttendees;
        } else {
            this.selectedAttendees = new ArrayList<Attendee>();
        }
        notifyPropertyChanged(37);
    }

    // endregion

    /**
     * Moves a start date that is not today to 8:00 in the event time zone,
     * and drops seconds and milliseconds.
     *
     * @param startDate the suggested start date
     * @return the adjusted start date
     */
    private Date checkStartDateIsToday(Date startDate) {
        // Evaluated in the event time zone. For example, a suggestion tomorrow at 14:37:22 becomes
        // 08:00:00.000. One today at 14:37:22 keeps its time and becomes 14:37:00.000.
        Calendar startCalendar = Calendar.getInstance(eventTimeZone);
        startCalendar.setTime(startDate);
        if (!DateUtility.isToday(startCalendar)) {
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);
            startCalendar.set(Calendar.MINUTE, 0);
        }
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        return startCalendar.getTime();
    }

    // region WATCHERS AND TEXT VALUES

    final Fragment getFragment() {
        return frag;
    }

    @Bindable
    public String getTitle() {
        return scheduleItem.getName();
    }

    /**
     * Method called when view needs to be detached
     */
    public void onDetach() {
        // needed due to view model persistence on rotation
        frag = null;
    }

    public ScheduleItem getScheduleItem() {
        return scheduleItem;
    }

    public TextWatcher getTitleWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                scheduleItem.setName(text);
            }
        };
    }

    @Bindable
    public boolean isNewScheduleItem() {
        // An empty oid means the item has not been stored yet. addOrUpdateScheduleItem uses the
        // same test to choose between add and update.
        return TextUtils.isEmpty(scheduleItem.getOid());
    }

    @Bindable
    public String getLocation() {
        return scheduleItem.getLocation();
    }

    public TextWatcher getLocationWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                scheduleItem.setLocation(text);
            }
        };
    }

    public Date getStartDateTime() {
        return scheduleItem.getStartDatetime();
    }

    /**
     * This will also make sure the end date is set correctly if the set start is later
     * <p>
     * Sets and adjusts the possible reminder times depending on if is today or the future.
     *
     * @param startDatetime to be set.
     */
    private void setStartDateTime(Date startDatetime) {
        // The start must be stored before the end is checked, because setEndDateTime compares
        // against the stored start.
        scheduleItem.setStartDatetime(startDatetime);

        Date endDate = getEndDateTime();
        // An equal end also counts as invalid, so the item never ends up zero-length here. For
        // example, start 10:00 with end 09:30 or 10:00 gives an end of 11:00.
        if (endDate == null || startDatetime.compareTo(endDate) >= 0) {
            Calendar endTime = Calendar.getInstance(eventTimeZone);
            endTime.setTime(startDatetime);
            // Calendar.add carries over midnight, so a 23:30 start gets an end of 00:30 the next
            // day.
            endTime.add(Calendar.HOUR_OF_DAY, 1);
            setEndDateTime(endTime.getTime());
        }

        notifyPropertyChanged(39);
        notifyPropertyChanged(26);

        // Which reminder intervals are offered depends on the start, so the options are rebuilt on
        // every start change.
        adjustReminder(startDatetime);
    }

    private String getDate(Date datetime) {
        if (datetime == null) {
            return null;
        }

        return DateUtility.formattedTimestamp("EEE, MMM dd, yyyy", datetime);
    }

    private String getTime(Date datetime) {
        if (datetime == null) {
            return null;
        }

        return DateUtility.formattedTimestamp("h:mm a", datetime);
    }

    @Bindable
    public String getStartDate() {
        return getDate(getStartDateTime());
    }

    @Bindable
    public String getStartTime() {
        return getTime(getStartDateTime());
    }

    public Date getEndDateTime() {
        return scheduleItem.getEndDatetime();
    }

    /**
     * Sets the schedule item's end date only if the new date is not before the start date.
     * Otherwise the end date is cleared and the start date is moved to the new date.
     *
     * @param endDatetime the new end date
     */
    private void setEndDateTime(Date endDatetime) {
        Date startDatetime = getStartDateTime();

        // An end equal to the start is accepted. The call from setStartDateTime always passes
        // start + 1h, so the else branch can't recurse a second time.
        if (startDatetime != null && startDatetime.compareTo(endDatetime) <= 0) {
            scheduleItem.setEndDatetime(endDatetime);
            notifyPropertyChanged(52);
            notifyPropertyChanged(3);
        } else {
            // An end before the start moves the whole item. For example, with 10:00–11:00, picking
            // an end of 09:00 gives 09:00–10:00.
            scheduleItem.setEndDatetime(null);
            setStartDateTime(endDatetime);
        }
    }

    @Bindable
    public String getEndDate() {
        return getDate(getEndDateTime());
    }

    @Bindable
    public String getEndTime() {
        return getTime(getEndDateTime());
    }

    public String getDescription() {
        return scheduleItem.getNote();
    }

    public TextWatcher getDescriptionWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String string) {
                scheduleItem.setNote(string);
            }
        };
    }

    @Bindable
    public String getInvitees() {
        String displayName = null;

        // Use only the first invitee for display name purposes
        // First check if we have immutableAttendees (previous invitees)
        Attendee firstInvitee = null;
        // The name shown comes from the earlier invitees when there are any, otherwise from the
        // newly selected ones.
        if (immutableAttendees != null && immutableAttendees.length > 0 ) {
            firstInvitee = immutableAttendees[0];
        } else if (selectedAttendees.size() > 0) {
            firstInvitee = selectedAttendees.get(0);
        }

        if (firstInvitee != null) {
            FullName inviteeName = new FullName(firstInvitee.getFirstName(),
                    firstInvitee.getLastName(), null, firstInvitee.getSuffix(),
                    200);
            displayName = inviteeName.toString();
        }

        // If number of invitees is greater than 1, add '+<n>' to display name
        int numberOfInvitees = 0;
        if (immutableAttendees != null) {
            numberOfInvitees += immutableAttendees.length;
        }
        numberOfInvitees += selectedAttendees.size();
        if (numberOfInvitees > 1) {
            displayName += ", +" + (numberOfInvitees - 1);
        }

        // Reached when neither list has anyone.
        if (TextUtils.isEmpty(displayName)) {
            displayName = ApplicationDelegate.getContext()
                    .getString(R.string.schedule_item_form_no_invitees);
        }
        return displayName;
    }

    // endregion WATCHERS AND TEXT VALUES

    // region reminder

    @Bindable
    public SpinnerAdapter getReminderAdapter() {
        return reminderAdapter;
    }

    private void setReminderAdapter(ArrayAdapter<CharSequence> adapter) {
        reminderAdapter = adapter;
        notifyPropertyChanged(27);
    }

    @Bindable
    public int getReminderSelection() {
        return reminderSelection;
    }

    public AdapterView.OnItemSelectedListener getReminderListener() {
        return new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the spinner position without a property notification;
                // setReminderSelection is the notifying path.
                reminderSelection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                reminderSelection = 0;
            }
        };
    }

    private void setReminderSelection(int reminderSelection) {
        this.reminderSelection = reminderSelection;
        notifyPropertyChanged(40);
    }

    /**
     * Finds the max reminder index that we can surpass instead of the current one in case we are
     * editing an existing scheduleItem.
     *
     * @param startDatetime employed to find the max reminder index
     */
    private void adjustReminder(Date startDatetime) {
        // Walks indices 4 down to 1 and keeps the first one whose interval still fits before the
        // start. For example, if the start is only far enough away for index 2's interval, the
        // spinner offers entries 0..2. Entry 0 is always offered.
        Calendar now = Calendar.getInstance();

        int maxReminderIndex = 0;
        for (int index = 4; index >= 1; index -= 1) {
            now.add(Calendar.MINUTE,
                    Reminder.reminderIntervalMinutesForIndex(index));

            if (startDatetime.compareTo(now.getTime()) >= 0) {
                maxReminderIndex = index;
                break;
            }
            // Calendar.add mutates in place, so each index is measured from a fresh "now" rather
            // than from accumulated intervals.
            now = Calendar.getInstance();
        }

        // Needs an attached fragment for resources and context. It runs from the constructor and
        // from every start change.
        String[] reminderArray =
                Arrays.copyOfRange(getFragment().getResources().getStringArray(R.array.reminder_intervals),
                        0, maxReminderIndex + 1);
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<CharSequence>(getFragment().getContext(), R.layout.spinner_item, reminderArray);
        setReminderAdapter(adapter);

        reminderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Selection falls back to 0 when there is no stored reminder, or when its interval is no
        // longer among the offered entries.
        setReminderSelection(0);

        Reminder reminder = Reminder.reminderForRemindable(scheduleItem);

        if (reminder != null) {
            // The stored reminder's lead time in minutes is matched against the interval table to
            // restore its index.
            int diff = DateUtility.differenceInMinutes(reminder.getStartDatetime(), reminder.getFireDate());

            for (int index = 1; index <= maxReminderIndex; index += 1) {
                if (Reminder.reminderIntervalMinutesForIndex(index) == diff) {
                    setReminderSelection(index);
                    break;
                }
            }
        }
    }
    // endregion

    // region Private Methods
    public boolean showAttendeesSection() {
        // Reads the globally selected event, not the event passed to this view model.
        String eventAppointmentMode =
                (Event.getSelectedEvent() == null) ? "none" :Event.getSelectedEvent().getAppointmentMode();

        return ApplicationSettings.isFeatureEnabled("attendee_appointments") &&
                "native".equals(eventAppointmentMode);
    }

    /**
     * This will use time picker dialog to set the dateToBeUpdated time to the one selected by the user.
     *
     * @param scheduleDate is a value of ScheduleDate indicating the dateToBeUpdated to be updated
     * @param dateToBeUpdated to be updated
     * @param v was the view clicked
     */
    public void showTimePickerDialog(final ScheduleDate scheduleDate, final Date dateToBeUpdated, View v) {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Keeps the date and the seconds of the current value and replaces only hour and
                // minute, in the event zone.
                Calendar updatedCalendar = Calendar.getInstance(eventTimeZone);
                updatedCalendar.setTime(dateToBeUpdated);
                updatedCalendar.set(Calendar.HOUR_OF_DAY, hour);
                updatedCalendar.set(Calendar.MINUTE, minute);

                setDate(scheduleDate, updatedCalendar);
            }

        };

        Calendar initialDate = Calendar.getInstance(eventTimeZone);
        initialDate.setTime(dateToBeUpdated);

        // false selects the 12-hour picker, matching the "h:mm a" display format.
        new TimePickerDialog(v.getContext(), listener, initialDate.get(Calendar.HOUR_OF_DAY), initialDate.get(Calendar.MINUTE), false).show();
    }

    /**
     * This will set the new date to the start or the end date/time, depeding on the dateToBeUpdated
     *
     * @param scheduleDate indicating which dateToBeUpdated is going to be set (start or end dateToBeUpdated)
     * @param dateToBeUpdated Calendar with new start or end date
     */
    private void setDate(ScheduleDate scheduleDate, Calendar dateToBeUpdated) {
        switch (scheduleDate) {
            case DATE_START:
                setStartDateTime(dateToBeUpdated.getTime());
                break;
            case DATE_END:
                setEndDateTime(dateToBeUpdated.getTime());
                break;
            default:
                break;
        }
    }

    /**
     * Shows a date picker dlg to set scheduleDate.
     *
     * @param scheduleDate is a value of ScheduleDate to be used along with the data on the dlg.
     * @param dateToBeUpdated used to set the date on the dlg
     * @param v which was clicked to get here
     */
    public void showDatePickerDialog(final ScheduleDate scheduleDate, final Date dateToBeUpdated, View v) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar updatedCalendar = Calendar.getInstance(eventTimeZone);
                updatedCalendar.setTime(dateToBeUpdated);
                // Calendar defers field resolution until getTime(), so setting day, month and year
                // in this order causes no intermediate rollover (such as day 31 in a shorter
                // month).
                updatedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatedCalendar.set(Calendar.MONTH, monthOfYear);
                updatedCalendar.set(Calendar.YEAR, year);

                setDate(scheduleDate, updatedCalendar);
            }
        };

        Calendar initialDate = Calendar.getInstance(eventTimeZone);
        initialDate.setTime(dateToBeUpdated);

        DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), listener,
                initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setCalendarViewShown(false);

        String eventStartDate = event.getAsString("start_date");
        String eventEndDate = event.getAsString("end_date");
        if (!TextUtils.isEmpty(eventStartDate)) {
            // Event dates are parsed as midnight in the device zone, not the event zone.
            Date eventStart = DateUtility.stringToDate(eventStartDate, TimeZone.getDefault(), "yyyy-MM-dd");
            if(eventStart != null) {
                datePickerDialog.getDatePicker().setMinDate(eventStart.getTime());
            }
        }
        if (!TextUtils.isEmpty(eventEndDate)) {
            Date eventEnd = DateUtility.stringToDate(eventEndDate, TimeZone.getDefault(), "yyyy-MM-dd");
            if(eventEnd != null) {
                // Moves the limit to one second before the next midnight (86,400,000 − 1,000 ms),
                // so the whole last event day stays selectable.
                datePickerDialog.getDatePicker().setMaxDate(eventEnd.getTime() + 24 * 60 * 60 * 1000 - 1000);
            }
        }
        datePickerDialog.show();
    }

    private void showRemovedFromEventDialog() {
        AccessDialogBuilder.Simple dialogFactory = new AccessDialogBuilder.Simple(AccessDialogBuilder.Type.ACCESS_REVOKED_RESTRICTED_ACCESS);

        DialogFragment dialogFragment = dialogFactory.build();

        // Could be null if someone asks to show a type that has no dialog
        if (dialogFragment != null) {
            // Needs an attached fragment for its activity's fragment manager.
            dialogFragment.show(getFragment().getActivity().getSupportFragmentManager(), "alertDialog");
        }
    }

    /**
     * Opens the attendee picker so the user can add invitees.
     */
    public void onAddInvitees() {
        final boolean isUserAuthenticated = AuthenticationHelper.isAuthenticated();

        if (!isUserAuthenticated) {
            showToast(R.string.schedule_new_schedule_item_invitee_alert_message);
        }
        else {
            String eventOid = Event.getSelectedEventOid();
            // The blocked and invitee-limit checks only run when there is a selected event.
            // Without one, the picker opens directly.
            if (! TextUtils.isEmpty(eventOid)) {
                // check if user is blocked from event
                boolean isBlocked = User.getInstance().isBlockedFromEvent(eventOid);

                if (isBlocked) {
                    showRemovedFromEventDialog();
                    return;
                }
                else if (immutableAttendees != null && immutableAttendees.length >= 9) {
                    showToast(R.string.schedule_add_invitees_errors_max_reached);
                    return;
                }
            }

            Intent intent = AttendeePickerActivity.buildAttendeePickerIntent(getFragment().getContext(),
                    AttendeePickerViewModel.Type.APPOINTMENT, immutableAttendees, selectedAttendees);
            // The picker's result comes back to the fragment's onActivityResult under this request
            // code.
            getFragment().startActivityForResult(intent, 2017);
            getFragment().getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }


    /**
     * Hooks up to save menu item.
     * Makes sure the title field has some text.
     */
    public void onSave() {
        // TextUtils.isEmpty only checks length, so a whitespace-only title passes.
        if (TextUtils.isEmpty(getTitle())) {
            showToast(R.string.schedule_new_schedule_item_activity_title_missing_alert_message);
        }
        else {
            save();
        }
    }

    /**
     * Runs on the AsyncTask background thread started by save(). Returns true for an update and
     * false for a new item.
     */
    boolean addOrUpdateScheduleItem() {

        // Computed before saveWithStatus, so it reflects whether the item existed on entry.
        boolean isUpdate = ! TextUtils.isEmpty(scheduleItem.getOid());

        if (! isUpdate) {
            scheduleItem.setAppointmentType("native");
            scheduleItem.setAvailableActions(Arrays.asList("edit", "delete"));
            scheduleItem.saveWithStatus(ScheduleItem.Status.added);
        }
        else {
            scheduleItem.setIsUserUpdated(true);
        }

        // Set the new set of invitees, overwriting or removing previous invitees
        final List invitees = ScheduleItemInvitee.addAttendeesToScheduleItemInLocalDb(User.getInstance().getIdent(),
                scheduleItem.getOid(),
                selectedAttendees);

        // If we are updating, don't add the schedule item. However, make sure
        // we send the updated invitees to API.
        if (isUpdate) {
            scheduleHandler.updateScheduleItem(scheduleItem);
            scheduleHandler.addInvitees(invitees);

            // On an update, the appointment is logged only when invitees are added to an item that
            // had none.
            if ( (immutableAttendees == null || immutableAttendees.length == 0)
                    && selectedAttendees.size() > 0 ) {
                AnalyticsEngine.logAppointment(scheduleItem, editContext);
            }
        }
        else {
            scheduleHandler.addToSchedule(scheduleItem, new HttpClientResultCallback() {
                @Override
                public void didStartRequest() {

                }

                @Override
                public void didFinishRequest(int statusCode, HttpHeaders headers, Object response) {
                    // Invitees are sent on success and on error alike, so a failed add does not
                    // drop them.
                    scheduleHandler.addInvitees(invitees);
                    showToast(R.string.schedule_new_schedule_item_appointment_created);
                }

                @Override
                public void didFinishWithError(HubError error) {
                    scheduleHandler.addInvitees(invitees);

                    // The offline message is shown only when invitees were involved. Otherwise the
                    // usual "created" message is shown even on error.
                    if (invitees.size() > 0 &&
                            error.getStatusCode() == HubError.HubErrorCode.DEVICE_OFFLINE) {

                        showToast(R.string.appointment_offline_creation_toast);
                    }
                    else {
                        showToast(R.string.schedule_new_schedule_item_appointment_created);
                    }
                }
            });
            AnalyticsEngine.logAppointment(scheduleItem, editContext);
        }

        // create a reminder if need to
        try {
            // A reminder failure is logged and not rethrown, so the save still returns and the
            // screen still closes.
            int selectedReminderIndex = getReminderSelection();

            new ReminderManager(ApplicationDelegate.getContext())
                    .dialogSelectedOptionAtIndexWithRemindable(
                            selectedReminderIndex,
                            scheduleItem,
                            TrackedParameterContext.ACTION_CONTEXT_SCHEDULE_VIEW);
        } catch (Exception e) {
            // We don't want to crash because of a reminder setting failure
            CCLogger.error(TAG, "addScheduleItem",
                    String.format("Error creating reminder for custom schedule item = %s. Error message = %s",
                            scheduleItem, e.getLocalizedMessage()), e);
        }

        // True if was update, false otherwise
        return isUpdate;
    }

    /**
     * Saves the schedule item in the background and then finishes the activity.
     */
    private void save() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Object> addScheduleItemTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return addOrUpdateScheduleItem();
            }

            @Override
            protected void onPostExecute(Object isUpdate) {
                // The fragment may have detached (for example, on rotation) before the task
                // finished; then no result is set.
                if (getFragment() == null) {
                    return;
                }
                // This value only goes into the "itemStatusKey" extra. finishWithStatus always
                // sets the activity result itself to RESULT_OK.
                if ((Boolean) isUpdate) {
                    // if scheduleItem was edited, send a RESULT_CANCELED to reload the schedule
                    finishWithStatus(Activity.RESULT_CANCELED);
                } else {
                    // if scheduleItem is new, send a RESULT_OK
                    finishWithStatus(Activity.RESULT_OK);
                }
            }
        };
        AsyncTaskInstrumentation.execute(addScheduleItemTask, new Void[0]);

    }

    final void finishWithStatus(int status) {
        Intent result = new Intent();
        result.putExtra("itemStatusKey", status);
        result.putExtra("addedScheduleItem", scheduleItem);
        // The activity result code is always RESULT_OK; callers must read "itemStatusKey" to tell
        // an edit from a new item.
        getFragment().getActivity().setResult(Activity.RESULT_OK, result);
        getFragment().getActivity().finish();
    }

    final void showToast(int stringResource) {
        Toast.makeText(ApplicationDelegate.getContext(), stringResource, Toast.LENGTH_SHORT).show();
    }
    // endregion
}

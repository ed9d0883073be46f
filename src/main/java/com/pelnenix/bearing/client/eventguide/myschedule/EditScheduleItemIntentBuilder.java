package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.ExternalAppointmentWebViewActivity;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventKt;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.Date;

/**
 * Creates the appropriate intent to edit a Schedule item. This could be a custom
 * or external schedule item.
 */
public class EditScheduleItemIntentBuilder {

    private Class activityClass;
    private Event event;
    private TrackedParameterContext editContext;
    private String title;
    private Attendee attendee;
    protected String scheduleItemOid;
    protected Date startDate;
    protected Bundle extras;

    /*
     * Use the factory to create the correct intent builder with specified event
     *
     * @param event passed to the intent in a {@see Bundle}
     */
    private EditScheduleItemIntentBuilder(Class activityClass, @Nullable Event event) {
        this.activityClass = activityClass;
        extras = new Bundle();
        this.event = event;
    }

    /*
     * Use the factory to create the correct intent builder with specified event
     *
     * @param event passed to the intent in a {@see Bundle}
     * @return instance of {@see EditScheduleItemIntentBuilder}
     */
    public static EditScheduleItemIntentBuilder newInstance(@Nullable Event event) {
        return newInstance(event, null);
    }

    /*
     * Use the factory to create the correct intent builder with specified event
     *
     * @param event passed to the intent in a {@see Bundle}
     * @param scheduleItemType is the type of Schedule Item we are adding or editing
     * @return instance of {@see EditScheduleItemIntentBuilder}
     */
    public static EditScheduleItemIntentBuilder newInstance(@Nullable Event event, @Nullable String scheduleItemType) {
        // A null type counts as external. Any other non-"external" type falls back to the custom
        // editor, even when core appointments are in use.
        if(EventKt.useCoreAppointments(event) && ("external".equals(scheduleItemType) || scheduleItemType == null)) {
            return new EditScheduleItemIntentBuilder(ExternalAppointmentWebViewActivity.class, event);
        }

        return new EditScheduleItemIntentBuilder(EditCustomScheduleItemActivity.class, event);
    }

    public EditScheduleItemIntentBuilder extras(Bundle extras) {
        // Replaces the builder's own bundle, so build writes its keys into the caller's bundle.
        this.extras = extras;
        return this;
    }

    public EditScheduleItemIntentBuilder scheduleItem(String scheduleItemOid) {
        this.scheduleItemOid = scheduleItemOid;
        return this;
    }

    public EditScheduleItemIntentBuilder startDate(Date date) {
        startDate = date;
        return this;
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, activityClass);

        if (editContext != null) {
            intent.putExtra("editContextKey", editContext);
        }
        if (event != null) {
            intent.putExtra("com.pelnenix.activeEvent", event);
        }

        if (attendee != null) {
            extras.putParcelable("prepopulate_invitee", attendee);
        }
        if (title != null) {
            extras.putString("title", title);
        }
        // Merged last, after the event and edit context are set on the intent.
        intent.putExtras(extras);

        return intent;
    }

    @Nullable
    public Intent build(Context context) {
        Intent intent;
        // The external editor needs the network. When offline, a dialog is shown and no intent is
        // built.
        if(activityClass.equals(ExternalAppointmentWebViewActivity.class)) {
            if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(R.string.universal_device_offline_header);
                // No oid means a new item, so the create message is shown. Otherwise the edit
                // message is shown.
                if (TextUtils.isEmpty(scheduleItemOid)) {
                    alert.setMessage(R.string.appointment_external_offline_create_error);
                } else {
                    alert.setMessage(R.string.appointment_external_offline_edit_error);
                }

                alert.setPositiveButton(R.string.universal_ok, null);
                alert.show();
                // Callers must handle null here; the dialog has already been shown.
                return null;
            }

            extras.putString("directive", "external_form");
        }

        if(!TextUtils.isEmpty(scheduleItemOid)) {
            extras.putString("oid", scheduleItemOid);
        }
        if (startDate != null) {
            // Passed as epoch milliseconds.
            extras.putLong("startDateTime", startDate.getTime());
        }

        // oid and start date must be in extras before createIntent merges them into the intent.
        intent = createIntent(context);
        return intent;
    }


    /*
     PUBLIC SETTERS
    */
    public EditScheduleItemIntentBuilder prepopulateAttendee(Attendee attendee) {
        this.attendee = attendee;
        return this;
    }

    public EditScheduleItemIntentBuilder editContext(TrackedParameterContext context) {
        this.editContext = context;
        return this;
    }

    public EditScheduleItemIntentBuilder title(String title) {
        this.title = title;
        return this;
    }
}

/*
 * Keeps the alarms of an event's reminders in step with its stored Reminder rows. A choice in a
 * reminder dialog creates, moves or deletes the remindable's reminder, then re-registers the
 * alarms of its event. Registering sets an alarm for each pending reminder and cancels the alarms
 * of the rest. Each alarm is a broadcast to AlarmReceiver keyed by the reminder's oid.
 * AlarmReceiver posts the notification and marks the reminder as notified, so the next
 * registration no longer schedules it.
 */
package com.pelnenix.bearing.client.eventguide.reminders;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.Date;
import java.util.List;

/**
 * Schedules the alarms of an event's reminders; when one goes off, {@link AlarmReceiver} shows it and
 * marks it as notified so it joins the event's notification list.
 */
public class ReminderManager {

    /**
     * The action and extras of the alarm broadcast: alarmIntent writes them and AlarmReceiver
     * reads them back.
     */
    static final String ACTION_REMINDER = "com.pelnenix.reminder";
    static final String EXTRA_REMINDER_OID = "reminderOid";
    static final String EXTRA_EVENT_OID = "eventOid";

    private final Context context;

    public ReminderManager(Context context) {
        this.context = context;
    }

    /**
     * @return when to remind: the remindable's start less the offset in minutes
     */
    public static Date fireDateForRemindableWithOffset(IRemindable remindable, long offsetMinutes) {
        Date start = remindable.getStartDatetime();
        // The offset is in minutes, scaled by 60000 ms each: a start of 10:00 with offset 15 fires
        // at 9:45. A null start gives a null date, for which registration sets no alarm.
        return start == null ? null : new Date(start.getTime() - offsetMinutes * 60000L);
    }

    /**
     * Applies the option picked in a reminder dialog: index 0 removes the remindable's reminder, any other
     * index sets it to fire {@link Reminder#reminderIntervalMinutesForIndex(int)} minutes before the start.
     */
    public void dialogSelectedOptionAtIndexWithRemindable(int index, IRemindable remindable, TrackedParameterContext context) {
        Reminder reminder = Reminder.reminderForRemindable(remindable);
        // An existing reminder keeps the event it was made under; a new one goes to the currently
        // selected event.
        String eventOid = reminder != null ? reminder.getEventOid() : Event.getSelectedEventOid();
        int offsetMinutes = Reminder.reminderIntervalMinutesForIndex(index);
        if (index == 0) {
            // Removing when no reminder exists does nothing, not even re-register the alarms.
            if (reminder == null) {
                return;
            }
            reminder.delete();
            AnalyticsEngine.logEventReminderSet(context, TrackedParameterValue.EVENT_REMINDER_SET_ACTION_REMOVED,
                    String.valueOf(offsetMinutes), remindable.getTableName(), remindable.getOid());
        } else {
            Date fireDate = fireDateForRemindableWithOffset(remindable, offsetMinutes);
            if (reminder == null) {
                reminder = new Reminder(eventOid, remindable, fireDate);
            } else {
                reminder.updateWithRemindable(remindable, fireDate);
            }
            reminder.save();
            AnalyticsEngine.logEventReminderSet(context, TrackedParameterValue.EVENT_REMINDER_SET_ACTION_CREATED,
                    String.valueOf(offsetMinutes), remindable.getTableName(), remindable.getOid());
        }
        // Runs after each change, so a moved reminder's alarm is replaced at its new time.
        registerAlarmsForAllRemindersForEvent(eventOid);
    }

    public void registerAlarmsForAllRemindersForEvent(String eventOid) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Reads every reminder from the event's own database.
        List<Reminder> reminders = SyncObject.findByCriteria(false, Reminder.class, new DBContext.EventDb(eventOid), null, null, null, null);
        if (alarmManager == null || reminders == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Reminder reminder : reminders) {
            Date fireDate = reminder.getFireDate();
            PendingIntent alarm = alarmIntent(reminder.getOid(), eventOid);
            // A reminder with no fire date, a fire date now or in the past, or any notification
            // state gets no alarm, and any alarm it had is cancelled.
            if (fireDate == null || fireDate.getTime() <= now || reminder.getNotificationState() != null) {
                alarmManager.cancel(alarm);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, fireDate.getTime(), alarm);
            }
        }
    }

    private PendingIntent alarmIntent(String reminderOid, String eventOid) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(ACTION_REMINDER)
                .putExtra(EXTRA_REMINDER_OID, reminderOid).putExtra(EXTRA_EVENT_OID, eventOid);
        // The request code is the hash of the reminder's oid, so the same reminder yields the same
        // PendingIntent and set or cancel replaces its earlier alarm; FLAG_UPDATE_CURRENT
        // refreshes the extras.
        return PendingIntent.getBroadcast(context, reminderOid.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows a reminder whose alarm went off.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String eventOid = intent.getStringExtra(EXTRA_EVENT_OID);
            // Looks the reminder up in the database of the event named in the broadcast; if it no
            // longer exists, nothing is shown.
            Reminder reminder = SyncObject.findFirstByOid(Reminder.class, intent.getStringExtra(EXTRA_REMINDER_OID), new DBContext.EventDb(eventOid));
            if (reminder == null) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // The notification id is the hash of the oid, so a reminder posted again replaces
                // its own notification.
                manager.notify(reminder.getOid().hashCode(), new NotificationCompat.Builder(context, "com.pelnenix.channel.HighPriority")
                        .setSmallIcon(R.drawable.ic_stat_notify_pelnenix)
                        .setContentTitle(reminder.getReminderTitle())
                        .setContentText(reminder.getReminderText())
                        .setAutoCancel(true)
                        .build());
            }
            // Saved even when no NotificationManager is available; the non-null state keeps
            // registerAlarmsForAllRemindersForEvent from scheduling this reminder again.
            reminder.setNotificationState("unread");
            reminder.save();
        }
    }
}

package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;
import com.pelnenix.bearing.client.eventguide.reminders.ReminderManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * A Reminder represents a reminder or notification to go off for a Session
 *
 */

@DBContext(DBContext.DBContextType.EVENT)
@DatabaseTable(tableName = "reminders")
public class Reminder extends SyncObject implements Parcelable {
    private static final String TAG = Reminder.class.getSimpleName();

    // we don't retain a reference to the :Remindable: that the :Reminder: is about;
    // thus we cache the title of that obj in the reminder, so we don't lose the title
    // if the obj is deleted
    private String reminderTitle;

    public Reminder() {
        super();
    }

    public Reminder(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * Construct a new :Reminder: for an :IRemindable:
     *
     * @param remindable - an :IRemindable: object for which to create the :Reminder: object
     */
    public Reminder(@NonNull String eventOid, @NonNull IRemindable remindable, Date fireDate) {
        // Both fire_date and start_datetime go through putEventTimeZone, the same path the setters
        // use.
        super();
        setEntityTableName(remindable.getTableName());
        setEntityRecordOid(remindable.getOid());
        setStartDatetime(remindable.getStartDatetime());
        setReminderTitle(remindable.getReminderTitle());
        setReminderText(remindable.getReminderText());
        setFireDate(fireDate);
        setEventOid(eventOid);
    }

    @Override
    public String toString() {
        // Only the table name and record oid are printed, the pair that equals compares.
        return getFormattedValues("entity_table_name", "entity_record_oid");
    }

    @Override
    public boolean equals(Object object) {
        // Two reminders are equal when both the record oid and the table name match. A null oid or
        // table name on the other reminder never matches, even if this one is null too.
        if (object instanceof Reminder) {
            boolean sameInternalRecordId = (((Reminder)object).getEntityRecordOid() != null && ((Reminder) object).getEntityRecordOid().equals(this.getEntityRecordOid()));
            boolean sameTableName = (((Reminder)object).getEntityTableName() != null && ((Reminder) object).getEntityTableName().equals(this.getEntityTableName()));
            return sameInternalRecordId && sameTableName;
        } else return super.equals(object);
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertiesAndTypeMap = super.propertyNamesAndTypes();
        propertiesAndTypeMap.put("entity_table_name", String.class);
        propertiesAndTypeMap.put("entity_record_oid", String.class);
        propertiesAndTypeMap.put("reminder_text", String.class);
        propertiesAndTypeMap.put("fire_date", Date.class);
        propertiesAndTypeMap.put("viewed", Boolean.class);
        propertiesAndTypeMap.put("start_datetime", Date.class);
        propertiesAndTypeMap.put("notification_state", String.class);
        propertiesAndTypeMap.put("event_oid", String.class);

        return propertiesAndTypeMap;
    }

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(String entityTableName) {
        put("entity_table_name", entityTableName);
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    public void setEntityRecordOid(String entityRecordOid) {
        put("entity_record_oid", entityRecordOid);
    }

    public String getReminderText() {
        return getAsString("reminder_text");
    }

    public void setReminderText(String reminderText) {
        put("reminder_text", reminderText);
    }

    public Date getFireDate() {
        return getAsEventDate("fire_date");
    }

    public Date getFireDate(TimeZone timeZone) { return getDateForTimezone("fire_date", timeZone); }

    public void setFireDate(Date fireDate) {
        putEventTimeZone("fire_date", fireDate);
    }

    public void setViewed(boolean viewed) {
        put("viewed", viewed);
    }

    /**
     * Return the :startDatetime: for the :Reminder:
     * @return :Date:
     */
    public Date getStartDatetime() {
        return getAsEventDate("start_datetime");
    }

    public void setStartDatetimeLocal(Date date) {
        putEventTimeZone("start_datetime", date);
    }

    public void setStartDatetime(Date date) {
        putEventTimeZone("start_datetime", date);
    }

    public String getNotificationState() {
        return getAsString("notification_state");
    }

    public void setNotificationState(String notificationState) {
        put("notification_state", notificationState);
    }

    public String getEventOid() {
        return getAsString("event_oid");
    }

    public void setEventOid(String eventOid) {
        put("event_oid", eventOid);
    }

    /**
     * Return the title of the :Remindable: obj that this :Reminder: is for.
     * Loads the remindable if not already cached.
     */
    public String getReminderTitle() {
        // If no title is cached, the remindable is looked up on every call. Its title is returned
        // but not stored. The result is null when the remindable cannot be found.
        if (reminderTitle == null) {
            IRemindable rem = getRemindable();
            if (rem != null)
                return rem.getReminderTitle();
        }
        return reminderTitle;
    }

    public void setReminderTitle(String reminderTitle) {
        this.reminderTitle = reminderTitle;
    }

    // SUPPORT METHODS
    public void updateWithRemindable(@NonNull IRemindable remindable, Date fireDate) {
        setEntityTableName(remindable.getTableName());
        setEntityRecordOid(remindable.getOid());
        // The start time is copied as a raw value rather than through setStartDatetime. The
        // remindable must be a SyncObject, or the cast fails.
        copyDateValueFromSyncObject((SyncObject) remindable, "start_datetime", "start_datetime");
        setReminderText(remindable.getReminderText());
        setReminderTitle(remindable.getReminderTitle());
        setFireDate(fireDate);
    }

    public static boolean reminderExistsFor(IRemindable remindable) {
        return reminderForRemindable(remindable) != null;
    }

    /**
     * Fetch a :Reminder: for a specified :IRemindable:
     * @param remindable The :IRemindable: obj to fetch a reminder for
     * @return The first fetched :Reminder: if a :Reminder: exists
     *         Otherwise null
     */
    public static Reminder reminderForRemindable(@Nullable IRemindable remindable) {
        // A null remindable or null oid returns null without querying.
        if (remindable == null || remindable.getOid() == null) return null;
        // The match is on entity_record_oid alone. The table name is not part of the criteria.
        Reminder retVal = SyncObject.findFirstByCriteria(
            Reminder.class,
            "entity_record_oid = ?", remindable.getOid());
        if (retVal != null) {
            // The title is not stored in the table, so it is taken from the remindable each time.
            retVal.setReminderTitle(remindable.getReminderTitle());
        }
        return retVal;
    }

    /**
     * Retrieve the :IRemindable: obj that this :Reminder: is for (on-demand)
     * @return null if :IRemindable: is not found
     */
    public IRemindable getRemindable() {
        // All three fields are needed: the table picks the class, the oid the row, and the event
        // oid the database.
        if (getEntityRecordOid() == null || getEntityTableName() == null || getEventOid() == null) return null;
        // "schedule_items" maps to ScheduleItem. Any other table name is treated as a Session.
        Class classType = getEntityTableName().equals("schedule_items") ? ScheduleItem.class : Session.class;
        return (IRemindable) SyncObject.findFirstByOid(classType, getEntityRecordOid(), new com.pelnenix.bearing.client.util.db.DBContext.EventDb(getEventOid()));
    }

    /**
     * Method to update all the :Reminder:s (ie, their fire date) on disk
     */
    public static void updateAllReminders(@NonNull final String eventOid) {
        // Every stored reminder is walked, not only those of eventOid. Only the alarm registration
        // below is limited to that event.
        List<Reminder> remindersList = SyncObject.allObjectsOfClass(Reminder.class);
        for (Reminder curReminder : remindersList) {
            IRemindable session = curReminder.getRemindable();
            if (session != null) {
                // The stored fire date is kept unless the start time moved.
                Date fireDate = curReminder.getFireDate();

                // DID THE START TIME of the session change?
                if (!session.getStartDatetime().equals(curReminder.getStartDatetime())) {
                    // YES, it did -- keep the same offset (minutes before the start) and
                    // re-calculate the fire date from the new start time
                    fireDate = ReminderManager.fireDateForRemindableWithOffset(session,
                            DateUtility.differenceInMinutes(curReminder.getStartDatetime(), curReminder.getFireDate()));
                }

                // This runs even when nothing moved, so the table, text and title are refreshed
                // from the remindable. Reminders whose remindable is missing are left as they are.
                curReminder.updateWithRemindable(session, fireDate);
                // A failed save is logged and the loop goes on with the next reminder.
                try {
                    curReminder.save();
                } catch (Exception ex) {
                    CCLogger.error(TAG, "updateAllReminders", String.format("problem saving reminder %s!", curReminder.getOid()), ex);
                }
            }
        }
        // NOW, re-register all the reminders of the event
        ReminderManager reminderManager = new ReminderManager(ApplicationDelegate.getContext());
        // This comes after the loop, so it runs once every reminder has been saved.
        reminderManager.registerAlarmsForAllRemindersForEvent(eventOid);

    }

    // PARCELABLE METHODS

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The read order must match writeToParcel: superclass fields first, then the title.
        reminderTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(reminderTitle);
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) { return new Reminder(in); }
        @Override
        public Reminder[] newArray(int size) { return new Reminder[size]; }
    };

    // STATIC METHODS (MANAGING THE NOTIFICATION OFFSET)
    public static int reminderIntervalMinutesForIndex(int index) {
        // Index 1 to 4 gives 5, 15, 30 or 60 minutes. Index 0 and any other value give 0.
        switch (index) {
            case 1:
                return 5;
            case 2:
                return 15;
            case 3:
                return 30;
            case 4:
                return 60;
            case 0:
            default:
                return 0;
        }
    }
}

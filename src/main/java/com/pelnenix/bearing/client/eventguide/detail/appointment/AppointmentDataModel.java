/*
 * Loads an appointment and its people from the local database, and removes appointments from the
 * user's schedule. createAppointment reads the schedule item and adds the current user's invitee
 * state. It then runs two joined queries over invitees and attendees: one for organizers
 * (requesters) and one for everyone else. Each cursor row becomes an AppointmentAttendee whose
 * details depend on whether the attendee's profile is visible. The join string and projection map
 * are public static values shared by both queries.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppointmentDataModel {

  /**
   * Expands to schedule_item_invitees LEFT OUTER JOIN attendees on schedule_item_invitees.ident =
   * attendees.ident. Invitees with no matching attendee row still appear, with null attendee
   * columns.
   */
  public static final String SCHEDULE_INVITEES_ATTENDEE_TABLE = String.format("%1$s LEFT OUTER JOIN %2$s on %1$s.%3$s = %2$s.%4$s",
      "schedule_item_invitees", "attendees", "ident", "ident");

  /**
   * Maps requested column names to qualified, aliased SQL, and the aliases are the names read back
   * in buildAppointmentAttendeeFromCursor. Both tables have an oid column, so the two are split
   * into schedule_item_invitee_oid and attendee_oid.
   */
  public static final HashMap<String, String> appointmentAttendeeProjectionMap = new HashMap<>();

  static {
    appointmentAttendeeProjectionMap.put("oid", "schedule_item_invitees.oid as schedule_item_invitee_oid");
    appointmentAttendeeProjectionMap.put("schedule_item_oid", "schedule_item_invitees.schedule_item_oid as schedule_item_oid");
    appointmentAttendeeProjectionMap.put("state", "schedule_item_invitees.state as state");
    appointmentAttendeeProjectionMap.put("ident", "schedule_item_invitees.ident as ident");
    appointmentAttendeeProjectionMap.put("is_organizer", "schedule_item_invitees.is_organizer as is_organizer");
    appointmentAttendeeProjectionMap.put("attendees.oid", "attendees.oid as attendee_oid");
    appointmentAttendeeProjectionMap.put("avatar_url", "attendees.avatar_url as avatar_url");
    appointmentAttendeeProjectionMap.put("first_name", "attendees.first_name as first_name");
    appointmentAttendeeProjectionMap.put("last_name", "attendees.last_name as last_name");
    appointmentAttendeeProjectionMap.put("suffix", "attendees.suffix as suffix");
    appointmentAttendeeProjectionMap.put("organization_name", "attendees.organization_name as organization_name");
    appointmentAttendeeProjectionMap.put("job_title", "attendees.job_title as job_title");
    appointmentAttendeeProjectionMap.put("visible_on_attendee_list", "attendees.visible_on_attendee_list as visible_on_attendee_list");
  }

  /**
   * Returns null when the schedule item no longer exists. An empty oid instead builds an
   * appointment carrying only that oid.
   */
  public Appointment createAppointment(String scheduleItemOid) {
    Appointment.Builder builder = new Appointment.Builder(scheduleItemOid);
    if(!TextUtils.isEmpty(scheduleItemOid)) {
      ScheduleItem scheduleItem = SyncObject.findFirstByOid(ScheduleItem.class, scheduleItemOid);
      if(scheduleItem == null) {
        // cancel, the item doesn't exist in the database anymore
        return null;
      }
      ScheduleItemInvitee invitee = ScheduleItemInvitee.findFirstByIdentAndScheduleItem(User.getInstance().getIdent(), scheduleItem.getOid());
      builder.name(scheduleItem.getName())
          .location(scheduleItem.getLocation())
          .description(scheduleItem.getNote())
          .appointmentType(scheduleItem.getAppointmentType())
          .appointmentStartDateTime(scheduleItem.getStartDatetime())
          .appointmentEndDateTime(scheduleItem.getEndDatetime())
          .editable(scheduleItem.isEditable())
          .mandatory(scheduleItem.isMandatory());
      // The state is left unset when the current user is not an invitee of the item.
      if(invitee != null) {
        builder.appointmentState(invitee.getState());
      }

      // Organizer rows become the requesters, and all other invitee rows become the attendees.
      builder.appointmentRequesters(getAppointmentAttendeesForScheduleItem(scheduleItem, true));
      builder.appointmentAttendees(getAppointmentAttendeesForScheduleItem(scheduleItem, false));
    }
    return builder.build();
  }

  /**
   * Removes the appointment from the user's schedule (and from the server's).
   *
   * @return whether it was removed
   */
  public boolean deleteAppointment(String scheduleItemOid, String tag) {
    ScheduleItem scheduleItem = SyncObject.findFirstByOid(ScheduleItem.class, scheduleItemOid);
    if (scheduleItem == null) {
      CCLogger.warn(tag, "deleteAppointment", "no schedule item " + scheduleItemOid);
      return false;
    }
    // Only a result of 0 from removeFromSchedule counts as removed.
    return MyScheduleHandler.removeFromSchedule(scheduleItem) == 0;
  }

  /**
   * Runs one query for a single group of invitees; with no writable database it returns an empty,
   * immutable list.
   */
  private List<AppointmentAttendee> getAppointmentAttendeesForScheduleItem(@NonNull ScheduleItem scheduleItem, boolean isRequestor) {
    List<AppointmentAttendee> appointmentAttendees = new ArrayList<>();
    SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
    if(db == null) {
      return Collections.emptyList();
    }
    SQLiteQueryBuilderHolder queryBuilder = db.getSQLiteQueryBuilder();
    queryBuilder.setTables(SCHEDULE_INVITEES_ATTENDEE_TABLE);
    queryBuilder.setProjectionMap(appointmentAttendeeProjectionMap);

    // Any appointment type other than external, including null, counts as internal. This later
    // decides whether organizers get a state.
    boolean isInternalSession = !"external".equals(scheduleItem.getAppointmentType());

    Cursor cursor = null;
    try {
      // For requesters the filter reads schedule_item_oid= ? AND is_organizer = 1, bound to the
      // item's oid.
      String whereClause = "schedule_item_oid" + "= ? ";
      if (isRequestor) {
        whereClause = whereClause + "AND " + "is_organizer" + " = 1";
      } else {
        whereClause = whereClause + "AND " + "is_organizer" + " = 0";
      }

      // Sorts by last name, then first name, then suffix, ignoring case. COALESCE turns null into
      // an empty string, so rows lacking a last name come first.
      cursor = queryBuilder.query(null, whereClause, new String[]{scheduleItem.getOid()}, null, null,
          "COALESCE(last_name,'') COLLATE NOCASE ASC, " +
              "COALESCE(first_name,'') COLLATE NOCASE ASC, " +
              "COALESCE(suffix,'') COLLATE NOCASE ASC");
      // moveToFirst is called only when rows exist, so the do-while reads at least one row and
      // stops when moveToNext returns false.
      if(cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          appointmentAttendees.add(buildAppointmentAttendeeFromCursor(cursor, isInternalSession, isRequestor));
        } while(cursor.moveToNext());
      }
    } finally {
      // Closing in finally frees the cursor even when building a row throws.
      if(cursor != null) {
        cursor.close();
      }
    }
    return appointmentAttendees;
  }

  private String buildAttendeeDetailUrl(@NonNull String attendeeOid) {
    CompassUriBuilder uriBuilder = new CompassUriBuilder();
    uriBuilder.encodedPath("nx://detail");
    uriBuilder.appendQueryParameter("tableName", "attendees");
    uriBuilder.appendQueryParameter("oid", attendeeOid);
    return uriBuilder.toString();
  }

  private AppointmentAttendee buildAppointmentAttendeeFromCursor(Cursor cursor, boolean isInternal, boolean isRequestor) {
    AppointmentAttendee.Builder builder = new AppointmentAttendee.Builder();
    // attendee_oid is null when the left join found no attendee for the invitee's ident.
    String attendeeOid = cursor.getString(cursor.getColumnIndex("attendee_oid"));
    String ident = cursor.getString(cursor.getColumnIndex("ident"));

    // A profile not marked visible gets only a placeholder name: no initials, avatar, company,
    // title, detail link, state or self flag is set for it.
    boolean isAttendeeVisible = cursor.getInt(cursor.getColumnIndex("visible_on_attendee_list")) > 0;
    if(isAttendeeVisible) {
      String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
      String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
      String suffix = cursor.getString(cursor.getColumnIndex("suffix"));

      // The same names are formatted twice: once as a full name with suffix for display, and once
      // as initials for the avatar fallback.
      FullName fullName = new FullName(firstName, lastName, null, suffix);
      String atendeeFullName = fullName.toString();

      // 202 selects the initials format
      fullName = new FullName(firstName, lastName, null, 202);
      String initials = fullName.toString();

      String jobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
      String organization = cursor.getString(cursor.getColumnIndex("organization_name"));
      String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));

      builder.initials(initials)
          .title(jobTitle)
          .company(organization)
          .avatarUrl(avatarUrl)
          .detailUrl(buildAttendeeDetailUrl(attendeeOid))
          .name(atendeeFullName);

      // Every non-organizer gets a state, but an organizer gets one only in an external
      // appointment; an organizer of an internal appointment gets none.
      if(!isRequestor || !isInternal) {
        String attendeeState = cursor.getString(cursor.getColumnIndex("state"));
        if(!TextUtils.isEmpty(attendeeState)) {
          builder.appointmentState(ScheduleItemInvitee.State.from(attendeeState));
        }
      }
      // check if attendee is currently logged in user
      boolean isCurrentUser = User.getInstance().getIdent().equals(ident);
      builder.isSelf(isCurrentUser);
    } else {
      // set place holder for the attendee's name if the attendee's profile is not visible
      if(!TextUtils.isEmpty(attendeeOid)) {
        // A present attendee oid means the attendee row exists but is not visible; a missing one
        // means the join found no attendee, which gets the other placeholder.
        builder.name(ApplicationDelegate.getContext().getString(R.string.attendee_name_hidden));
      } else {
        builder.name(ApplicationDelegate.getContext().getString(R.string.attendee_name_unavailable));
      }
    }

    return builder.build();
  }

}

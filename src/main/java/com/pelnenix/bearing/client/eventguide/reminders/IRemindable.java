package com.pelnenix.bearing.client.eventguide.reminders;

import android.os.Parcelable;

import java.util.Date;

/**
 * Something a reminder can be set for: a session or a schedule item.
 */
public interface IRemindable extends Parcelable {

    String getOid();

    String getTableName();

    String getReminderTitle();

    String getReminderText();

    Date getStartDatetime();
}

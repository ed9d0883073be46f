package com.pelnenix.bearing.client.eventguide.messaging.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.date.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A class for formatting timestamps in the MyMessages inbox.
 *
 */
public class InboxTimestampFormatter
  {
  /**
   * These SimpleDateFormat instances are not thread-safe, so one formatter should be used from a
   * single thread.
   */
  private final DateFormat timeOfDayFormatter = new SimpleDateFormat("h:mm a");
  private final DateFormat dayOfWeekFormatter = new SimpleDateFormat("EEEE");
  private final DateFormat dateFormatter;


  /**
   * Computed once in the constructor, so the cutoff does not move with the current time.
   */
  private Calendar lastWeek;

  /**
   * Constructor.
   *
   * @param context The context
   */
  public InboxTimestampFormatter(Context context)
    {
    dateFormatter = android.text.format.DateFormat.getDateFormat(context);

    lastWeek = Calendar.getInstance();
    lastWeek.add(Calendar.DAY_OF_MONTH, -7);
    }

  /**
   * Returns a timestamp for a message based on its write time.
   *
   * @param messageTimestamp The timestamp for the message display to format.
   * @return A formatted representation of the passed in timestamp.
   */
  @NonNull
  public String timestampForTime(long messageTimestamp)
    {
    Calendar messageDate = Calendar.getInstance();
    messageDate.setTimeInMillis(messageTimestamp);

    // Today and yesterday are checked first, since both also fall within the last week.
    if(DateUtility.isToday(messageDate))
      {
      // Show the time of the day, but omit seconds.
      return timeOfDayFormatter.format(messageDate.getTime());
      }

    if(DateUtility.isYesterday(messageDate))
      {
      // Yesterday
      return ApplicationDelegate.getContext().getString(R.string.messaging_timestamps_yesterday);
      }

    // The cutoff is exclusive. For an instance made Monday at 12:00, a message from the previous
    // Monday at 11:00 shows the date, not the weekday.
    if(lastWeek.before(messageDate))
      {
      // Day of the week.
      return dayOfWeekFormatter.format(messageDate.getTime());
      }

    // Older than a week: show the date.
    return dateFormatter.format(messageDate.getTime());
    }
  }

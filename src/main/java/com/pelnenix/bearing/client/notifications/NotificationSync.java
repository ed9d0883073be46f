/*
 * Downloads notifications for the currently selected event, stores the ones not already in the
 * local database, and records how far the sync has got. sync builds a subscribe URI from the
 * stored apid, the event oid, a since timestamp and the user's ident, then waits up to eight
 * seconds on a RequestFuture. It hands the JSON to saveObjectsUsingOldMethod, saves the next since
 * value in EventSetting and passes the newest stored message to the recovery manager. A shared
 * AtomicBoolean lets another thread stop the work between steps, and both branches of sync end by
 * sending the done message to the optional Messenger.
 */
package com.pelnenix.bearing.client.notifications;

import android.net.Uri;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventNotification;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.notifications.push.PushNotificationRecoveryManager;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationSync implements ISyncTask {

    private static final String TAG = "NotificationSync";
    /**
     * Shared with whoever created this task; this class only sets it and never clears it, so once
     * it is set every later checkInterrupt call throws.
     */
    private final AtomicBoolean interrupt;
    private PushNotificationRecoveryManager recoveryManager;

    public NotificationSync(AtomicBoolean interrupt) {
        super();
        this.interrupt = interrupt;
        this.recoveryManager = new PushNotificationRecoveryManager();
    }

    @Override
    public void sync() {
        // Runs the same sync with no Messenger, so SyncTaskHelper.sendDoneMessage is called with
        // null.
        sync(null);
    }

    @Override
    public void sync(Messenger msgr) {
        String apid = AppSetting.settingValueForName("apid");

        // The generated value is drawn fresh on each call and is never stored, so each sync
        // without an apid sends a different one.
        if (TextUtils.isEmpty(apid)) {
            // Fall back to a random anonymous device id.
            apid = "anonDevice-" + Math.random();
        }

        String selectedEventOid = Event.getSelectedEventOid();
        // With no selected event there is nothing to fetch, and only the done message in the else
        // branch is sent.
        if (selectedEventOid != null && selectedEventOid.length() >= 1) {
            String requestUrl = null;
            try {

                String identToUse = User.getInstance().getIdent();
                String since = EventSetting.settingValueForName("notificationLastSyncDate");
                // The first sync has no stored date, so it asks from the epoch, new Date(0),
                // onward.
                if (since == null) {
                    since = DateUtility.formatDatetimeForRESTURL(new Date(0));
                }

                // The apid goes into the device_token query parameter of the subscribe URI; ident
                // is added only when the user has a non-empty one.
                CompassUriBuilder builder = NotificationSyncHelper.buildSubscribeNotificationUri(apid, selectedEventOid, "Event");
                builder.appendQueryParameter("since", since);
                if (!TextUtils.isEmpty(identToUse)) {
                    builder.appendQueryParameter("ident", identToUse);
                }
                requestUrl = builder.build().toString();

                RequestFuture<String> future = RequestFuture.newFuture();
                NetworkQueue.CCStringRequest request = new NetworkQueue.CCStringRequest(requestUrl, future, future);

                NetworkQueue.getInstance().addToRequestQueue(request);

                // Blocks the calling thread for at most 8000 ms. A slower reply raises
                // TimeoutException, which is logged with the URL and leaves the stored sync date
                // unchanged. The interrupt flag is checked only after the wait returns.
                String response = future.get(8000L, TimeUnit.MILLISECONDS);
                checkInterrupt();

                saveObjectsUsingOldMethod(response, selectedEventOid);

                // Save the latest message's creation date plus one second as the last sync date.
                EventSetting.saveSettingValueForName(getLastNotificationSyncDate(), "notificationLastSyncDate", true);

                // Runs only after the sync date has been saved; it receives null when no
                // EventNotification is stored.
                recoveryManager.checkForMissingPushNotifications(NotificationSync.getLatestEventMessage());
            } catch (InterruptedException e) {
                // Intentionally empty. We just needed to exit.
            } catch (ExecutionException e) {
                // ExecutionException wraps the error that the request delivered to the future;
                // only its message is logged, without the stack trace.
                final String errorMessage = String.format("Error trying to get notifications from server " +
                        ". Url = %s, Error message = %s", requestUrl, e.getMessage());
                CCLogger.error(TAG, "syncNotifications" ,errorMessage);
            } catch (InstantiationException | JSONException | IllegalAccessException | TimeoutException e) {
                final String errorMessage = String.format("Error trying to get notifications from server " +
                        ". Url = %s, Error message = %s", requestUrl, e.getLocalizedMessage());
                CCLogger.error(TAG, "syncNotifications" ,errorMessage, e);
            } finally {
                // Runs on every outcome, an interrupt included, so the caller gets exactly one
                // done message when an event is selected.
                SyncTaskHelper.sendDoneMessage(this, msgr);
            }
        }else{
            SyncTaskHelper.sendDoneMessage(this, msgr);
        }
    }

    /**
     * Turns the shared flag into an InterruptedException so that the save loop and sync unwind
     * through their normal exception paths; sync swallows it.
     */
    public void checkInterrupt() throws InterruptedException {
        if (interrupt.get()) {
            throw new InterruptedException();
        }
    }

    @Override
    public void interrupt() {
        interrupt.set(true);
    }

    private static boolean saveNotification(Notification notification) {
        // Each newly stored notification starts as UNREAD and is marked as updated by "C"; a
        // return of -1 from saveWithUpdatedAt counts as a failed save.
        notification.setNotificationState(Notification.NotificationState.UNREAD);
        notification.setUpdatedBy("C");
        return notification.saveWithUpdatedAt(new Date()) != -1;
    }


    /**
     * Computes the next since value as the creation time of the newest EventNotification plus one
     * second, so the message already held is not requested again. For example, a newest message
     * created at 10:15:30 UTC gives 10:15:31 UTC, formatted for the REST URL. When no Notification
     * rows exist or no message is found, the epoch is returned instead.
     */
    private static String getLastNotificationSyncDate() {
        String lastNotificationSyncDate = null;

        // Notifications will be sorted descending; top one is the last sent and will be retained.
        if (getEventMessagesCount() > 0) {
            EventNotification latestEventMessage = getLatestEventMessage();
            if (latestEventMessage != null) {
                Date createdAt = latestEventMessage.getCreatedAt();

                Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                mCal.setTime(createdAt);
                mCal.add(Calendar.SECOND, 1);
                lastNotificationSyncDate = DateUtility.formatDatetimeForRESTURL(mCal.getTime());
            }
        }

        if (StringUtility.isNullOrEmpty(lastNotificationSyncDate)) {
            lastNotificationSyncDate = DateUtility.formatDatetimeForRESTURL(new Date(0));
        }
        return lastNotificationSyncDate;
    }

    private static long getEventMessagesCount() {
        return SyncObject.getCount(Notification.class);
    }

    /**
     * Orders by received_at, newest first, and takes the first row; it returns null when the query
     * finds nothing.
     */
    public static EventNotification getLatestEventMessage() {
        EventNotification eventMessage = null;
        List messages = EventNotification.findByCriteria(EventNotification.class, null,
                String.format("%s DESC", "received_at"));
        if (!messages.isEmpty()) {
            eventMessage = (EventNotification) messages.get(0);
        }
        return eventMessage;
    }

    /**
     * Parses the response as a JSON array, so a malformed body throws JSONException up to sync,
     * which logs it. The deserialized result is handled as a list of Notification, as a single
     * Notification, or as anything else, which is only logged.
     */
    private void saveObjectsUsingOldMethod(final String response, @NonNull final String eventOid)
            throws JSONException, IllegalAccessException, InstantiationException, InterruptedException {
        final Object jsonObjs = ObjectJSONSerializer.deserializeJSONObject(new JSONArray(response));
        if (jsonObjs instanceof List) {
            List jsonList = (List) jsonObjs;
            // An empty list, or one whose first element is not a Notification, is ignored without
            // logging.
            if (!jsonList.isEmpty() && jsonList.get(0) instanceof Notification) {
                boolean allSaved = true;
                for (Notification notif : (List<Notification>) jsonList) {
                    // Checked before each item so an interrupt stops the loop partway through a
                    // list; items already saved stay saved, and no change is broadcast.
                    checkInterrupt();
                    try {
                        // A notification already stored under the same oid is skipped and counts
                        // as a success. A failed save or an exception clears allSaved, and the
                        // loop goes on with the next item.
                        if (!notificationExists(notif)) {
                            allSaved &= saveNotification(notif);
                        }
                    } catch (Exception e) {
                        final String errorMessage = String.format("Error in saving notification from response." +
                                " Response = %s, Error message = %s", jsonObjs, e.getLocalizedMessage());
                        CCLogger.error(TAG, "syncNotifications", errorMessage, e);
                        allSaved = false;
                    }
                }
                // Observers of the event's notifications URI are told of the change only when
                // every new item saved; a single failure suppresses the broadcast for the whole
                // batch.
                if (allSaved) {
                    Uri notificationsUri = EventContentProvider.buildEntityUri(eventOid, "notifications").build();
                    ApplicationDelegate.getContext().getContentResolver().notifyChange(notificationsUri, null);
                }
            }
        } else if (jsonObjs instanceof Notification) {
            // A single notification is saved the same way, but its result is ignored and no change
            // is broadcast.
            try {
                if (!notificationExists((Notification) jsonObjs)) {
                    saveNotification((Notification) jsonObjs);
                }
            } catch (Exception e) {
                final String errorMessage = String.format("Error in saving notification from response." +
                        " Response = %s, Error message = %s", jsonObjs, e.getLocalizedMessage());
                CCLogger.error(TAG, "syncNotifications", errorMessage, e);
            }
        } else {
            final String errorMessage = String.format("Unknown type of notification response. response = %s", jsonObjs);
            CCLogger.error(TAG, "syncNotifications", errorMessage);
        }
    }

    /**
     * Existence is decided by oid alone, so a newer copy of a stored notification is not written
     * over it.
     */
    private boolean notificationExists(@NonNull Notification notification){
        return SyncObject.findFirstByOid(Notification.class, notification.getOid()) != null;
    }
}

/*
 * Sends My Schedule item and invitee changes to the server through one static CompassHubHandler
 * shared by every method. Each URL comes from a CompassUriBuilder type plus encoded path segments:
 * the item OID for item updates and deletes, or the item OID, "schedule_item_invitees" and the
 * invitee OID for invitees. Most methods skip the network call when the user is not authenticated,
 * but addToSchedule always sends. deleteFromSchedule also removes the local record, whatever the
 * auth state or server result.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

/**
 * Sync My Schedule to and from the server.
 */
public class MyScheduleSyncHelper {
    private static final String TAG = MyScheduleSyncHelper.class.getSimpleName();
    /**
     * Created once when the class loads and reused by all static calls, so any state the handler
     * keeps is shared across them.
     */
    private static CompassHubHandler handler = new CompassHubHandler();

    public static void updateScheduleItem(ScheduleItem scheduleItem) {
        if (AuthenticationHelper.isAuthenticated()) {
            String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_UPDATE_ITEM_URL)
                    .appendEncodedPath(scheduleItem.getOid())
                    .toString();
            // Unlike updateInvitee, this discards the boolean that doUpdate returns, so callers
            // cannot tell whether the update was sent.
            handler.doUpdate(url, scheduleItem, null, true);
        }
    }

    public static void addToSchedule(ScheduleItem scheduleItem){
        // Passes a null callback, so the caller gets no result notification.
        addToSchedule(scheduleItem, null);
    }

    public static void addToSchedule(ScheduleItem scheduleItem, HttpClientResultCallback callback){
        // The URL carries no item OID; the item itself goes to doCreate. This path runs whether or
        // not the user is authenticated.
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_ADD_ITEM_URL).toString();
        handler.doCreate(url, scheduleItem, callback);
    }

    public static boolean updateInvitee(ScheduleItemInvitee invitee) {
        if (AuthenticationHelper.isAuthenticated()) {
            String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_ADD_INVITEE_URL)
                    .appendEncodedPath(invitee.getScheduleItemOID())
                    .appendEncodedPath("schedule_item_invitees")
                    .appendEncodedPath(invitee.getOid())
                    .toString();
            return handler.doUpdate(url, invitee, null, true);
        }
        // An unauthenticated call reports true even though nothing was sent.
        return true;
    }

    public static void addToInvitees(ScheduleItemInvitee invitee){
        if (AuthenticationHelper.isAuthenticated()) {
            String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_ADD_INVITEE_URL)
                    .appendEncodedPath(invitee.getScheduleItemOID())
                    .appendEncodedPath("schedule_item_invitees")
                    .toString();
            // Uses the two-argument doCreate, so no callback is given and nothing is returned.
            handler.doCreate(url, invitee);

        }
    }

    @WorkerThread
    public static boolean deleteFromSchedule(@NonNull ScheduleItem scheduleItem){
        // Starts as true, so an unauthenticated delete reports success without contacting the
        // server.
        boolean result = true;
        if (AuthenticationHelper.isAuthenticated()) {
            String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_MY_SCHEDULE_DELETE_ITEM_URL)
                    .appendEncodedPath(scheduleItem.getOid())
                    .toString();
            result = handler.doDelete(url, scheduleItem);
        }
        // Runs after the server call and regardless of its result, so the item is removed locally
        // even when doDelete returns false.
        scheduleItem.delete();
        return result;
    }

}

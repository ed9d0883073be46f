/*
 * Parcelable action that opens a push notification's target, carrying the event, its oid and an
 * optional nx url. openURLContent opens http and https urls as plain urls, routes other urls
 * in-app with the event selected, and sends an empty url to the home screen followed by the
 * notifications list. Before any built intent starts, an OpenedEvent for the event is saved and
 * the task is cleared.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.NavigationType;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.pollingsdk.client.SurveyPollingInitializer;
import com.cvent.pollingsdk.PollingSDK;

public class PushNotificationPostAction implements Parcelable {

    private Event pushEvent;

    private String eventOid;

    private String nxUrl;

    public PushNotificationPostAction(@Nullable Event pushEvent, @NonNull String eventOid, @Nullable String nxUrl) {
        this.pushEvent = pushEvent;
        this.eventOid = eventOid;
        this.nxUrl = nxUrl;
    }

    /** Open the content related to this push notification using the appropriate navigation protocol.
     *
     * @param context The context to open content.
     */
    public void openURLContent(@NonNull final Context context) {
        final Bundle pushExtraData = new Bundle();
        
        // The event goes into the shared extras only when it is known; a null event is not stored.
        if (pushEvent != null) {
            pushExtraData.putParcelable("com.pelnenix.activeEvent", pushEvent);
        }
        
        if (!TextUtils.isEmpty(nxUrl)) {
            IntentBuilder intentBuilder = new IntentBuilder();
            Intent mainIntent = null;

            // http:// and https:// urls are opened as-is instead of being routed as nx urls.
            if (URLUtil.isHttpUrl(nxUrl) || URLUtil.isHttpsUrl(nxUrl)) {
                try {
                    // Only this branch tolerates a failed build: mainIntent stays null, nothing is
                    // saved and nothing opens. The shared extras are not attached to these url
                    // intents.
                    mainIntent = intentBuilder.buildIntentFromUrl(context, nxUrl);
                } catch (NullIntentException exception) {
                    // No intent could be built; nothing is opened.
                }
            } else {
                // The in-app route needs the event selected first and receives the oid and event
                // in its extras.
                Event.setSelectedEvent(eventOid);
                mainIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, nxUrl);
                pushExtraData.putString("event_oid", eventOid);
                mainIntent.putExtras(pushExtraData);
            }
           
            if (mainIntent != null) {
                new OpenedEvent(pushEvent).save();
                // NEW_TASK lets the activity start from a non-activity context such as a broadcast
                // receiver, and CLEAR_TASK replaces any existing task.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                try {
                    // A survey url waits while the polling SDK is not yet initialized: the intent
                    // is parked with the initializer, which is started for this event, and the
                    // activity is not started here.
                    if (NavigationType.SURVEY == NavigationType.typeForUrl(nxUrl) && !PollingSDK.initialized()) {
                        SurveyPollingInitializer.getInstance().setSurveyWaitingToOpen(mainIntent);
                        SurveyPollingInitializer.getInstance().initializePollingSDK(eventOid);
                    } else {
                        context.startActivity(mainIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    //Fallback route to home activity in case intent link can't be invoked
                    Event.setSelectedEvent(eventOid);
                    // The fallback nests the extras under "com.pelnenix.extraData" rather than
                    // merging them into the intent.
                    Intent homeIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, "nx://home");
                    pushExtraData.putString("event_oid", eventOid);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    homeIntent.putExtra("com.pelnenix.extraData", pushExtraData);
                    context.startActivity(homeIntent);
                }
            }
        } else {
            // No nxUrl: open home, then the notifications list
            new OpenedEvent(pushEvent).save();

            Event.setSelectedEvent(eventOid);

            IntentBuilder intentBuilder = new IntentBuilder();
            Intent homeIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(context, "nx://home");
            pushExtraData.putString("event_oid", eventOid);
            // Home opens first and is told which nx url to open next, here the notifications list.
            homeIntent.putExtra("nx_url_to_open_next", "nx://sNotifications");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homeIntent.putExtra("eventOid", eventOid);
            homeIntent.putExtra("com.pelnenix.activeEvent", pushEvent);
            homeIntent.putExtra("com.pelnenix.extraData", pushExtraData);
            context.startActivity(homeIntent);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: event, oid, then url.
        dest.writeParcelable(pushEvent, flags);
        dest.writeString(this.eventOid);
        dest.writeString(this.nxUrl);
    }

    protected PushNotificationPostAction(Parcel in) {
        this.pushEvent = in.readParcelable(Event.class.getClassLoader());
        this.eventOid = in.readString();
        this.nxUrl = in.readString();
    }

    public static final Creator<PushNotificationPostAction> CREATOR = new Creator<PushNotificationPostAction>() {
        @Override
        public PushNotificationPostAction createFromParcel(Parcel source) {
            return new PushNotificationPostAction(source);
        }

        @Override
        public PushNotificationPostAction[] newArray(int size) {
            return new PushNotificationPostAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

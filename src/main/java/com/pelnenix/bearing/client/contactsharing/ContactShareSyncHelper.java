/*
 * Coordinates contact sharing for the selected event: it fetches contacts, sends share requests,
 * and accepts or ignores incoming ones through server calls, then reports the outcome. Send,
 * accept and ignore each return early unless the user is authenticated and an event is selected.
 * Otherwise they build a URL ending in a contact id and dispatch a retryable request keyed by the
 * selected event's id, naming a callback class to handle the result. The accept and ignore
 * callbacks send local broadcasts and notify observers of the event's contacts URI, and the
 * receiver from getBroadcastReceiver turns those broadcasts into toasts. The send callback deletes
 * the locally stored contact when its request fails.
 */
package com.pelnenix.bearing.client.contactsharing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ContactSync;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.IContact;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.httpclient.AsyncDispatchCallback;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ContactShareSyncHelper {

    private static final String TAG = ContactShareSyncHelper.class.getSimpleName();

    /**
     * Single shared instance, created lazily on the first getInstance call; the helper holds no
     * other state of its own.
     */
    private static ContactShareSyncHelper _instance;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create a
     * separate instance.
     */
    public static synchronized ContactShareSyncHelper getInstance() {
        if (_instance == null) {
            _instance = new ContactShareSyncHelper();
        }

        return _instance;
    }

    private ContactShareSyncHelper() {

    }

    /**
     * With no selected event this returns without running anything, so the callback is never
     * invoked in that case. Otherwise the fetch task runs asynchronously and receives
     * resultCallback, which may be null.
     */
    public void getAllContacts(@Nullable HttpClientResultCallback resultCallback) {
        if (Event.getSelectedEvent() == null) {
            return;
        }

        ContactSync.ContactsFetchAsync getContactsTask = new ContactSync.ContactsFetchAsync(resultCallback);
        AsyncTaskInstrumentation.execute(getContactsTask);
    }

    /**
     * requestedContact must be an Attendee, since it is cast to one twice below; any other
     * IContact implementation throws ClassCastException before any request is built.
     */
    protected void sendShareRequest(IContact requestedContact, Contact contact) {
        String selectedEventId = Event.getSelectedEventOid();

        // Without a login or a selected event nothing is dispatched, so no callback runs and no
        // local contact is removed.
        if (!AuthenticationHelper.isAuthenticated() || TextUtils.isEmpty(selectedEventId)) {
            return;
        }

        try {
            CompassUriBuilder uriBuilder =
                    new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_SHARE_CONTACT_URL);
            // appendEncodedPath adds the contact id without further encoding, so the id is used in
            // the path exactly as stored.
            uriBuilder.appendEncodedPath(((Attendee) requestedContact).getContactId());
            // SendShareAsyncDispatchCallback reads this key back from the request details' context
            // to find the local contact it deletes on failure; the two key strings must stay
            // identical.
            JSONObject context = new JSONObject();
            context.put("context_attendee_oid", ((Attendee) requestedContact).getContactId());
            // The callback is given as a class, not an instance. The event id passed to retryable
            // ties a retried request to the event that was selected when it was sent.
            CompassHttpClient.getInstance().post(uriBuilder.toString(), null, context)
                    .retryable(selectedEventId)
                    .dispatch(SendShareAsyncDispatchCallback.class);
        } catch (JSONException e) {
        }
    }

    /**
     * Sends a PUT with no JSON body to the accept URL, ending in the contact's oid. The callback
     * class must extend AcceptAsyncDispatchCallback so that the completion and error broadcasts
     * are sent.
     */
    protected void acceptShareRequest(Contact requestedContact, Class<? extends AcceptAsyncDispatchCallback> acceptCallback) {
        String selectedEventOid = Event.getSelectedEventOid();
        if (!AuthenticationHelper.isAuthenticated() || TextUtils.isEmpty(selectedEventOid)) {
            return;
        }

        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_ACCEPT_URL);
        uriBuilder.appendEncodedPath(requestedContact.getOid());
        CompassHttpClient.getInstance().put(uriBuilder.toString(), null, (JSONObject) null)
                .retryable(selectedEventOid).dispatch(acceptCallback);
    }

    /**
     * Works the same way as acceptShareRequest but uses the ignore URL and requires a subclass of
     * IgnoreAsyncDispatchCallback.
     */
    protected void ignoreShareRequest(Contact requestedContact,
                                      Class<? extends IgnoreAsyncDispatchCallback> ignoreCallback) {
        String selectedEventOid = Event.getSelectedEventOid();
        if (!AuthenticationHelper.isAuthenticated() || TextUtils.isEmpty(selectedEventOid)) {
            return;
        }

        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_IGNORE_URL);
        uriBuilder.appendEncodedPath(requestedContact.getOid());
        CompassHttpClient.getInstance().put(uriBuilder.toString(), null, (JSONObject) null)
                .retryable(selectedEventOid)
                .dispatch(ignoreCallback);
        // The local contact is deleted as soon as the request is dispatched, before the server
        // answers. The row is therefore gone even if the ignore callback later reports an error.
        requestedContact.delete();
    }

    /**
     * Each call returns a new receiver. The caller must register it with LocalBroadcastManager for
     * these four actions, because the callbacks below broadcast only locally. Both error actions
     * show the same message.
     */
    public BroadcastReceiver getBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, @SuppressWarnings("NullableProblems") Intent intent) {
                // Switching on a null String would throw NullPointerException, so intents without
                // an action are dropped here.
                if (intent.getAction() == null) {
                    return;
                }

                switch (intent.getAction()) {
                    case "com.pelnenix.contact.ignore.complete":
                        Toast.makeText(ApplicationDelegate.getContext(),
                                R.string.contacts_pending_contacts_ignored,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "com.pelnenix.contact.ignore.error":
                        Toast.makeText(ApplicationDelegate.getContext(),
                                R.string.contacts_pending_contacts_error_message,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "com.pelnenix.contact.accept.complete":
                        Toast.makeText(ApplicationDelegate.getContext(),
                                R.string.notification_pending_contact_accepted,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "com.pelnenix.contact.accept.error":
                        Toast.makeText(ApplicationDelegate.getContext(),
                                R.string.contacts_pending_contacts_error_message,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Async callback for share request; removes the local contact when the request fails
     */
    public static class SendShareAsyncDispatchCallback extends AsyncDispatchCallback {
        /**
         * Runs only when the share request fails. It looks up the Contact whose oid equals the
         * attendee id stored in the request context and deletes it if found. A missing key ends
         * the method through the catch without deleting anything.
         */
        @Override
        public void onBackgroundError(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result) {
            try {
                JSONObject context = details.context();
                if (context != null) {
                    Contact placeholder =
                            Contact.findFirstByOid(Contact.class, context.getString("context_attendee_oid"));
                    if (placeholder != null) {
                        placeholder.delete();
                    }
                }
            } catch (JSONException e) {
            }
        }

        /**
         * A successful share needs no local follow-up, so nothing is done here.
         */
        @Override
        public void onBackgroundComplete(@NonNull HttpRequestDetails details, @NonNull JsonHttpResult result) {
        }
    }

    /**
     * Both background hooks are empty; all of this callback's work happens in the post-execute
     * hooks.
     */
    public static class IgnoreAsyncDispatchCallback extends AsyncDispatchCallback {
        @Override
        public void onBackgroundComplete(@NonNull HttpRequestDetails details, @NonNull JsonHttpResult result) {
        }

        @Override
        public void onBackgroundError(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result) {
        }

        /**
         * Broadcasts the completion action and then notifies observers of the contacts URI so that
         * lists reload. The URI uses the event selected at completion time, which can differ from
         * the event the request was keyed to if the selection changed in between.
         */
        @Override
        public void onPostExecuteComplete(@NonNull HttpRequestDetails details, @NonNull JsonHttpResult result) {
            Intent ignoreBroadcast = new Intent("com.pelnenix.contact.ignore.complete");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(ignoreBroadcast);

            // Notify content resolver
            Uri uri = EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "contacts")
                    .build();
            ApplicationDelegate.getContext().getContentResolver().notifyChange(uri, null);
        }

        @Override
        public void onPostExecuteError(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result) {
            // The superclass handling runs first, and then the error action is broadcast for the
            // receiver to show its message.
            super.onPostExecuteError(details, result);
            Intent ignoreFailedBroadcast = new Intent("com.pelnenix.contact.ignore.error");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(ignoreFailedBroadcast);
        }
    }

    /**
     * Mirrors IgnoreAsyncDispatchCallback but uses the accept actions, and its completion hook
     * also calls the superclass first.
     */
    public static class AcceptAsyncDispatchCallback extends AsyncDispatchCallback {
        @Override
        public void onBackgroundComplete(@NonNull HttpRequestDetails details, @NonNull JsonHttpResult result) {
        }

        @Override
        public void onBackgroundError(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result) {
        }

        @Override
        public void onPostExecuteComplete(@NonNull HttpRequestDetails details, @NonNull JsonHttpResult result) {
            // Unlike the ignore callback, this calls the superclass completion handling before
            // broadcasting and notifying the contacts URI.
            super.onPostExecuteComplete(details, result);
            Intent acceptBroadcast = new Intent("com.pelnenix.contact.accept.complete");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(acceptBroadcast);

            // Notify content resolver
            Uri uri = EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "contacts")
                    .build();
            ApplicationDelegate.getContext().getContentResolver().notifyChange(uri, null);
        }

        @Override
        public void onPostExecuteError(@NonNull HttpRequestDetails details, @NonNull ErrorHttpResult result) {
            super.onPostExecuteError(details, result);
            Intent acceptFailedBroadcast = new Intent("com.pelnenix.contact.accept.error");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(acceptFailedBroadcast);
        }
    }
}

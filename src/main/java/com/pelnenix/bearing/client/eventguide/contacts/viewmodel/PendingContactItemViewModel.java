/*
 * Backs one pending-contact row. It holds the contact's id, opens the contact's detail screen, and
 * accepts or ignores the contact in the background through ContactSharingHandler.
 * viewContactDetail does nothing while the id is empty, so setContactOid has to be called first.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class PendingContactItemViewModel {
    private String contactOid;

    ContactSharingHandler handler = new ContactSharingHandler();

    public void setContactOid(String contactOid) {
        this.contactOid = contactOid;
    }

    public void viewContactDetail(View view) {
        if (!TextUtils.isEmpty(contactOid)) {
            String nxUrl = handler.getNxUrlForContact(contactOid);
            IntentBuilder builder = new IntentBuilder();
            Intent startIntent = builder.buildBaseActivityIntentFromNxUrl(view.getContext(), nxUrl);
            view.getContext().startActivity(startIntent);
        }
    }

    public void acceptContact() {
        // The id is passed as the task argument when this method runs, so a later setContactOid
        // cannot change a task that has already started. The thread-pool executor lets tasks run
        // in parallel instead of one after another.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... args) {
                Boolean success = true;
                for (String s : args) {
                    // && short-circuits, so after the first failed call any remaining ids are
                    // skipped and the result stays false.
                    success = success && handler.acceptContact(s);
                }
                return success;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactOid);
    }

    public void ignoreContact() {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... args) {
                Boolean success = true;
                for (String s : args) {
                    // Same rule as in acceptContact: the first failure stops any further calls.
                    success = success && handler.ignoreContact(s);
                }
                return success;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactOid);
    }
}

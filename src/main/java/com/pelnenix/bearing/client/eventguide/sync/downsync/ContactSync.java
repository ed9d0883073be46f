package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.contactsharing.DTOMapper;
import com.pelnenix.bearing.client.eventdirectory.event.AsyncSyncTask;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the downsync for contacts against V3 contact sharing service.
 * Also, used for fetching Contacts from server for the first time.
 */
public class ContactSync implements ISyncTask {
	/**
	 * Sync state is per instance: the callback, the last request error and the interrupt flag are
	 * all read back by ContactsFetchAsync after the run.
	 */
	private final static String TAG = ContactSync.class.getSimpleName();

	// Callback for letting the caller know that something happened.
	private HttpClientResultCallback callback;

	// Error from the last failed request, if any.
	private HubError error;

	private final AtomicBoolean interrupt;


	public ContactSync(HttpClientResultCallback callback, AtomicBoolean interrupt) {
		this.callback = callback;
		// A null flag is replaced by a fresh one, so checkInterrupt and interrupt never
		// dereference null. A shared flag lets another owner stop this sync.
		this.interrupt = interrupt == null ? new AtomicBoolean() : interrupt;
	}

	public HubError getError() {
		return this.error;
	}

	@Nullable
	public HttpClientResultCallback getCallback() {
		return this.callback;
	}

	/**
	 * Main entry method to send the different requests to fetch
	 * and filter contacts and db operations.
	 *
	 * @throws InterruptedException if interrupted during sync task.
	 */
	@Override
	public void sync(@Nullable final Messenger messenger) throws InterruptedException { // main entry method

		// fetch contacts from Contact Sharing
		final List<Contact> receivedContacts = refreshContactsList(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_LIST_RECIEVED_ALL_URL, callback);
		// The shared list is requested only if the received request left no error. Otherwise an
		// empty shared list is saved, and the shared request can still set error itself.
		final List<Contact> sharedContacts = (error == null) // don't proceed if there is an error.
			? refreshContactsList(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_LIST_SHARED_URL, callback)
			: new ArrayList<Contact>();

		// save to db.
		final DatabaseQueryHelper dbHelper = StorageManager.getInstance().getDatabaseQueryHelper();
		dbHelper.alterContactsTable();
		// Both lists are saved in one transaction even after a failed request. Empty lists save
		// nothing and send no change notification.
		dbHelper.executeInTransaction(DBContext.DBContextType.EVENT, new ContactsDBTransaction(receivedContacts, sharedContacts));

		// The done message is sent whether or not a request failed, so the receiver has to check
		// getError for the outcome.
		SyncTaskHelper.sendDoneMessage(this, messenger);
	}

	@Override
	public void sync() throws InterruptedException {
		sync(null);
	}

	/**
	 * Called once per parsed element. The exception leaves sync before the database step, so an
	 * interrupted run saves nothing.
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

	/**
	 * Fetches A List of all contacts information from the server.
	 * If an error occurs when retrieving contacts from the server,
	 * the delegate is notified on the main thread.
	 *
	 * @param delegate the delegate to notify of errors; may be null.
	 * @return a list of {@link Contact} objects.
	 */
	@NonNull
	@WorkerThread
	protected List<Contact> refreshContactsList(final CompassUriBuilder.UrlType urlType, @Nullable final HttpClientResultCallback delegate) throws InterruptedException {
		// Stays empty when not authenticated, with no selected event, with an empty URL, on a
		// request error, or when the result is not a JSON array. Only the request error sets
		// error.
		List<Contact> ret = new ArrayList<>();

		if (AuthenticationHelper.isAuthenticated() && (Event.getSelectedEventOid() != null)) {
			final String contactsRequestURL = new CompassUriBuilder(urlType).toString();

			if (TextUtils.isEmpty(contactsRequestURL)) {
				CCLogger.error(TAG, "refreshContactsList", String.format("Error - contact request url was null. contactListRequestURL = %s, delegate = %s", urlType, delegate));
				return ret;
			}

			final CompassHttpResult hubResults = CompassHttpClient.getInstance().synchronousGet(contactsRequestURL); // synchronous blocking request to server
			if (hubResults.getError() != null) { // Handle error during request
				error = hubResults.getError(); // Keep track of the error in this updater.
				if (delegate != null) {
					// This runs on a worker thread, so the delegate is notified on the main
					// thread.
					ThreadUtil.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							delegate.didFinishWithError(error);
						}
					});
				}
			} else { // No error during request.
				// parse out contacts.
				final com.pelnenix.net.response.Result result = hubResults.getResult();
				if (result != null && result.getObject() instanceof JSONArray) {
					// Only the SHARED URL type marks contacts as shared; every other URL type
					// marks them received.
					ret = processContactListResponse((JSONArray) result.getObject(),
						urlType == CompassUriBuilder.UrlType.V3_CONTACT_SHARING_LIST_SHARED_URL
							? Contact.SharedOrReceived.shared
							: Contact.SharedOrReceived.received);
				}
			}
		}

		return ret;
	}

	@NonNull
	protected List<Contact> processContactListResponse(JSONArray result, Contact.SharedOrReceived sharedOrReceived) throws InterruptedException {
		final List<Contact> ret = new ArrayList<>();
		if (result == null || sharedOrReceived == null) { return ret; }

		Contact newContact;
		for (int i = 0; i < result.length(); i++) {
			checkInterrupt();

			// A bad element is logged and skipped, so one malformed entry does not drop the rest
			// of the list.
			try {
				JSONObject contactJSON = result.getJSONObject(i);
				newContact = DTOMapper.getContact(contactJSON);
				newContact.setSharedOrReceived(sharedOrReceived); // seperate contact set to shared or received.

				// blank out the display name if it only repeats the first and last name
				cleanUpDisplayName(newContact);

				ret.add(newContact);
			} catch (JSONException e) {
				CCLogger.error(TAG, "processHubResult", String.format("error getting contact JSON before saving to database. result size = %s, i = %s, contact status = %s, error message = %s", result.length(), i, sharedOrReceived, e.getMessage()), e);
			} catch (Exception e) {
				CCLogger.error(TAG, "getAllContacts", String.format("error inserting contact to database. result size = %s, i = %s, contact status = %s, error message = %s", result.length(), i, sharedOrReceived, e.getMessage()), e);
			}
		}
		return ret;
	}

	/**
	 * Example: first "Ana", last "Ruiz", display "Ana Ruiz" gives a display name of "". A null
	 * part formats as the text "null", so it only matches a display name containing that text.
	 */
	private void cleanUpDisplayName(final Contact contact) {
		final String firstName = contact.getFirstName();
		final String lastName = contact.getLastName();
		final String preCombinedName = String.format("%s %s", firstName, lastName);
		final String displayName = contact.getDisplayName();
		if (!StringUtility.isNullOrEmpty(displayName)) {
			if (preCombinedName.equals(displayName)) { // display name and name are equal, blank out display name.
				contact.setDisplayName("");
			}
		}
	}

	/**
	 * Database transaction for saving the received and shared contacts.
	 */
	static class ContactsDBTransaction extends DBTransaction {
		private List<Contact> received;
		private List<Contact> shared;

		ContactsDBTransaction(@NonNull final List<Contact> received, @NonNull final List<Contact> shared) {
			super();

			this.received = received;
			this.shared = shared;
		}

		@Override
		public boolean runWithDb(@NonNull final SQLiteDatabaseHolder databaseHolder) {
			// save contacts.
			boolean shouldNotifyChange = saveSharedContacts(databaseHolder);
			// saveReceivedContacts is on the left of the OR so it always runs. With the operands
			// swapped, short-circuiting would skip it once shared contacts reported a change.
			shouldNotifyChange = saveReceivedContacts(databaseHolder) || shouldNotifyChange;

			if (shouldNotifyChange) { // notify that something has changed
				// One notification on the selected event's contacts URI covers both lists.
				final Uri uri = EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "contacts").build();
				final Context context = ApplicationDelegate.getContext();
				final ContentResolver resolver = context.getContentResolver();
				resolver.notifyChange(uri, null);
			}

			return true;
		}

		private boolean saveSharedContacts(@NonNull final SQLiteDatabaseHolder db) {
			boolean wasSaved = false;

			for (Contact c : shared) {
				if (c == null) { continue; }

				// if public, set accepted status.
				if (c.isPublic()) { c.setStatus(Contact.Status.accepted); }
				else { c.setStatus(Contact.Status.requested); }

				// saveContact is on the left of the OR so every contact is saved, not just those
				// before the first change.
				wasSaved = saveContact(db, c) || wasSaved;
			}

			return wasSaved;
		}

		private boolean saveReceivedContacts(@NonNull final SQLiteDatabaseHolder db) {
			boolean wasSaved = false;

			for (Contact contact : received) {
				if (contact == null) { continue; }

				wasSaved = saveContact(db, contact) || wasSaved;
			}

			return wasSaved;
		}

		private boolean saveContact(@NonNull final SQLiteDatabaseHolder db, @NonNull final Contact contact) {
			// Only changed contacts are written, and a save() result of 0 or more counts as saved.
			// Unchanged contacts give other threads a chance at the database if it is contended.
			if (contact.hasChanged()) {
				return contact.save() >= 0;
			}
			db.yieldIfContendedSafely();

			return false;
		}
	}

	/**
	 * Fetches contacts in the background and reports the outcome to the callback.
	 */
	public static class ContactsFetchAsync extends AsyncSyncTask {

		public ContactsFetchAsync(@Nullable final HttpClientResultCallback callback) {
			super(new ContactSync(callback, null));
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			final ContactSync sync = (ContactSync) getSyncTask();
			super.onPostExecute(aVoid);

			final HubError error = sync.getError();
			// The outcome is taken from the ContactSync run by this task. Success is reported as
			// didFinishRequest with 0 and nulls.
			if (error != null) { // error occurred.
				CCLogger.error(TAG, "onPostExecute: error has occurred.  contacts fetch did not complete.");
				if (sync.getCallback() != null) {
					sync.getCallback().didFinishWithError(error);
				}
			} else { // finish successfully.
				if (sync.getCallback() != null) {
					sync.getCallback().didFinishRequest(0, null, null);
				}
			}
		}
	}
}

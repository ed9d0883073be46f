package com.pelnenix.bearing.net.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.eventguide.sync.upsync.UpSyncHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.IUpSyncable;
import com.pelnenix.bearing.client.model.Rating;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CallbackRequestFactory;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is the centralized class to do CRUD against CompassHub end points.
 *
 * Requests are sent right away when the device is online, the user is authenticated
 * and the item is not blocked from sync; otherwise the item is enqueued for a later upsync.
 */
public class CompassHubHandler
{
	private static final String TAG = CompassHubHandler.class.getSimpleName();

	/**
	 * This is the generic, centralized method to execute all POST, PUT, DELETE
	 * requests against CompassHub.
	 * 
	 * @param httpMethod POST, PUT, DELETE request types
	 * @param url a url
	 * @param jsonParams json object that corresponds to what needs to get uploaded.  can be null
	 *
	 */
	private void doRequest(int httpMethod, String url, final HttpClientResultCallback searchResultCallback, JSONObject jsonParams)
	{
		// An empty header map keeps the five-argument overload as the only path that builds and
		// enqueues requests.
		doRequest(httpMethod, url, searchResultCallback, jsonParams, new HashMap<String, String>());
	}

	private void doRequest(int httpMethod, String url, final HttpClientResultCallback searchResultCallback, JSONObject jsonParams, Map<String, String> headers)
	{
		NetworkQueue.CallbackRequest request = CallbackRequestFactory.createRequest(httpMethod, url, searchResultCallback, jsonParams);
		request.addAllHeaders(headers);
		// Volley grows the timeout by timeout times the multiplier on each retry, so the first
		// attempt waits 8000 ms and the single retry waits 16000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));

		NetworkQueue.getInstance().addToRequestQueue(request);
	}

	public boolean doDelete(String urlString, SyncObject val)
	{
		// The deletion is recorded locally before the send-or-queue decision, so it is kept
		// whether the request goes out now or later.
		DeletedItem deletedItem = DeletedItem.from(val);
		try {
			deletedItem.save();
		}
		catch (Exception e) {
			CCLogger.error(TAG, "doDelete", String.format("Error saving deleted item [deletedItem=%s]. Error message = %s", deletedItem, e.getLocalizedMessage()), e);
		}

		QueuedShareItem queuedItem = new QueuedShareItem(QueuedShareItem.Method.DELETE, urlString, val);
		// Deletes pass no callback, so nothing is notified when the item is queued instead of
		// sent.
		if (handleLater(null, queuedItem)) {
			return false;
		}

		// The DELETE body is the queued item's route JSON, not the object's upload params.
		doRequest(Request.Method.DELETE, urlString, null, queuedItem.toJSON());
		return true;
	}

	public boolean doUpdate(String urlString, SyncObject val, HttpClientResultCallback httpClientResultCallback, boolean isPartial)
	{
		// Only IUpSyncable objects provide upload params
		JSONObject paramsForSyncObject = null;
		// Objects that are not IUpSyncable are sent with a null body.
		if (val instanceof IUpSyncable) {
			paramsForSyncObject = UpSyncHelper.getParamsForSyncObject((IUpSyncable) val, isPartial);
		}

		// The queued item holds only the route (oid, table, url), not the params built above.
		if (handleLater(httpClientResultCallback, new QueuedShareItem(QueuedShareItem.Method.PUT, urlString, val))) {
			return false;
		}

		doRequest(Request.Method.PUT, urlString, httpClientResultCallback, paramsForSyncObject);
		return true;
	}

	public void doCreate(String urlString, SyncObject val)
	{
		// This overload discards whether the item was sent now or queued.
		doCreate(urlString, val, null);
	}

	public boolean doCreate(String urlString, SyncObject val, HttpClientResultCallback httpClientResultCallback)
	{
		JSONObject paramsForSyncObject = null;
		if (val instanceof IUpSyncable) {
			paramsForSyncObject = UpSyncHelper.getParamsForSyncObject((IUpSyncable)val, false);
		}

		if (handleLater(httpClientResultCallback, new QueuedShareItem(QueuedShareItem.Method.POST, urlString, val))) {
			return false;
		}
		doRequest(Request.Method.POST, urlString, httpClientResultCallback, paramsForSyncObject);
		return true;
	}

	/**
	 * Store an item to be dealt with later.  Some exceptions are that if the user is blocked
	 * from posting Ratings to the event, then this will cause an error.
	 *
	 * @param httpClientResultCallback - A callback
	 * @param item - The item to be determined if we should hold or process it now
	 * @return true if the item was enqueued for later, false if it should be processed now
	 */
	protected boolean handleLater(@Nullable final HttpClientResultCallback httpClientResultCallback, @NonNull QueuedShareItem item)
	{
		boolean isNetworkAvailable = NetworkAvailabilityCheck.isNetworkAvailable();
		boolean isAuthenticated = AuthenticationHelper.isAuthenticated();
		boolean isBlockedFromSync = blockedFromSyncForType(item);

		if (isNetworkAvailable && isAuthenticated && !isBlockedFromSync) {
			return false;
		}

		// Error precedence is offline first, then unauthorized, then blocked.
		final HubError error = new HubError();
		if(!isNetworkAvailable) {
			error.setStatusCode(HubError.HubErrorCode.DEVICE_OFFLINE);
		}
		else if(!isAuthenticated) {
			error.setStatusCode(HubError.HubErrorCode.UNAUTHORIZED_REQUEST);
		}
		else {
			error.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
			error.setHubErrorMessage("Blocked from sync for this type of action.");
		}

		// The callback is posted to the main thread, so it may run after this method has already
		// returned true.
		ThreadUtil.runOnMainThread(new Runnable() {
			public void run() {
				if (httpClientResultCallback != null) {
					httpClientResultCallback.didFinishWithError(error);
				}
			}
		});

		// The item is queued in every failing case, including a blocked Rating.
		SynchronizationClient.getInstance().enqueueUpsyncItem(item);
		return true;
	}

	/**
	 * Certain datatypes are blocked from sync when the user is blocked from the selected event.
	 * For now, this only applies to Ratings.
	 *
	 * @param item - an upsync item that is considered for being blocked
	 *
	 * @return true if the instance is blocked from upload, false if it is allowed
	 */
	private boolean blockedFromSyncForType(QueuedShareItem item)
	{
		User currentUser = User.getInstance();
		// The event check runs first, so the item lookup happens only for a blocked user; a null
		// item is never treated as a Rating.
		return currentUser.isBlockedFromEvent(Event.getSelectedEventOid()) && item.getItem() instanceof Rating;
	}
}

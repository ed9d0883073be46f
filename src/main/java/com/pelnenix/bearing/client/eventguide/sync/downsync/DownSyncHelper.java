package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.debug.util.SyncLogger;
import com.pelnenix.bearing.client.eventguide.sync.AbstractSyncHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.bearing.client.model.sync.RestError;
import com.pelnenix.bearing.client.model.sync.SyncRowCount;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.net.response.Result;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownSyncHelper extends AbstractSyncHelper {
	public static final String TAG = DownSyncHelper.class.getSimpleName();

	private String databaseDownloadUrl = null;
	/**
	 * A null value means the server returned nothing usable; resetDownSyncRowCounts then tries
	 * databaseDownloadUrl.
	 */
	private List<SyncObject> syncRowCounts = new ArrayList<SyncObject>();
	private Date lastDownSync;





	public DownSyncHelper() {
		super();

		// Loads lastDownSync from the "lastDownSyncUTC" event setting. If that is null, every URL
		// built from it is null.
		resetLastDownSyncDate();
	}

	/**
	 * List of syncable object that have new and updated information or the
	 * URL to download the entire database.
	 * @return may be null. This is the set coming directly from the server, rather
	 * than calculated from the db.
	 */
	public List<SyncObject> getSyncRowCounts() {
		return syncRowCounts;
	}

	/**
	 * If the downsync is too big, then server will send back a URL
	 * for downloading the entire database file.
	 * @return a url or null
	 */
	public String getDatabaseDownloadUrl() {
		return databaseDownloadUrl;
	}





	protected Date getDateFromHeaders(HttpHeaders headers) {
		if (headers == null) {
			return null;
		}

		String value = null;
		String tmp = null;
		for (String key : headers.keySet()) {
			// Header names are matched case-insensitively, and Locale.US keeps the lowercasing
			// independent of the device locale. The first matching key wins.
			tmp = key.toLowerCase(Locale.US);
			if ("date".equals(tmp)) {
				value = headers.getFirst(key);
				break;
			}
		}

		if (value != null) {
			return DateUtility.stringToDate(value);
		} else {
			return null;
		}
	}

	@Nullable
	protected Object fetchObjectsFromUrl(String url) throws SyncException {
		if (TextUtils.isEmpty(url)) {
			CCLogger.warn(TAG, "fetchObjectsFromUrl: ", "url null while attempting to fetch objects");
			return null;
		}
		// Send the HTTP request out to the server and block until we get a response
		CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);

		Result hubResult = result.getResult();
		HubError error = result.getError();

		Object jsonObj = null;
		if (error != null) {
			// Log the error and report it to the caller.
			CCLogger.warn(TAG, "fetchObjectsFromUrl: failed with error="+error.getHubErrorMessage()+" statusCode="+error.getStatusCode());

			// Any HubError becomes a SyncException before the headers are read, so a failed
			// request never updates the last response date.
			throw new SyncException(result.getError());
		} else {
			// on success unwrap some deserialized objects from the service result.
			if (hubResult != null) {
				jsonObj = hubResult.getObject();

				if (jsonObj != null) {
					// log the raw json before it is deserialized
					if (jsonObj instanceof JSONArray) {
						SyncLogger logger = SyncLogger.getSyncLogger();

						if (logger != null) {
							logger.logResponse(url, (JSONArray) jsonObj);
						}

					}

					// deserialize the json into nested object graph
					try {
						// jsonObj now holds the deserialized object graph. Reflection and JSON
						// failures are wrapped in SyncException.
						jsonObj = ObjectJSONSerializer.deserializeJSONObject(jsonObj);
					} catch (InstantiationException e) {
						throw new SyncException(e);
					} catch (IllegalAccessException e) {
						throw new SyncException(e);
					} catch (JSONException e) {
						throw new SyncException(e);
					}
				}

			}
		}

		// The response date is recorded only on success and only when a Date header is present.
		final Date date = getDateFromHeaders(result.getHeaders());
		if (date != null) {
			setLastResponseDate(date);
		}

		return jsonObj;
	}

	protected void resetLastDownSyncDate() {
		lastDownSync = fetchSyncEventSetting("lastDownSyncUTC");
	}

	protected String fetchDatabaseDownloadUrl() {
		String downloadURL = null;

		// create an unfiltered URL down sync (no tableNames filter).
		final String url = findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(null, SyncRowCount.class, lastDownSync);
		try {
			final Object responseObj = fetchObjectsFromUrl(url);

			// A null response or one that is not a JSONObject yields null. A missing
			// "full_database" key throws, is logged below, and also yields null.
			if (responseObj == null) {
				// will return null
			} else if (JSONObject.class.isAssignableFrom(responseObj.getClass())) {
				final JSONObject obj = (JSONObject)responseObj;
				downloadURL = obj.getString("full_database");
			}
		} catch (Exception e) {
			SyncLogger.logError(TAG, "fetchDatabaseDownloadUrl", String.format("Problem fetching database download URL from %s, ", url), e);
		}

		return downloadURL;
	}

	protected void resetDownSyncRowCounts() throws SyncException {

		// The stored date is re-read first so the request uses the current basis date.
		resetLastDownSyncDate();

		// Reset lists of sync rows being acted on
		syncRowCounts = null;
		databaseDownloadUrl = null;

		// Find the sync row counts.
		syncRowCounts = findRemoteNewAndUpdatedForTableSinceUTCDate(null, SyncRowCount.class, lastDownSync);

		// No down sync rows result from find sync rows? Try to find database download url.
		if (syncRowCounts == null) {
			// The download URL is fetched only for a null result; an empty list does not trigger
			// it.
			databaseDownloadUrl = fetchDatabaseDownloadUrl();
		}

	}

	/**
	 * Calculates the total number of records to be downloaded from the server.
	 * @return the sum of all sync row counts, or 0 if there are none.
	 */
	protected int totalSyncRowCount() {
		if (syncRowCounts == null) {
			return 0;
		}

		int count = 0;

		SyncRowCount src = null;
		// Entries other than SyncRowCount are ignored. Example: counts of 3 and 5 give 8.
		for (SyncObject so : syncRowCounts) {
			if (so instanceof SyncRowCount) {
				src = (SyncRowCount)so;
				count += src.totalSyncCount();
			}
		}

		return count;
	}

	/**
	 * Creates the URL to check for all record updates since the lastDownSyncTime
	 * for all syncable tables or just those passed in.
	 * @param tableNames
	 * @param modelClass specifies what type of rows are desired (either sync row counts or the full table contents)
	 * @param lastDownSyncTime
	 * @return the URL, or null if it cannot be built.
	 */
	protected static String findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(String tableNames, Class<?> modelClass, Date lastDownSyncTime) {

		// validate parameters
		if ((modelClass == null) || (lastDownSyncTime == null))
		{
			// Null is returned, not thrown, for a missing class or date or an empty event sync
			// URL.
			return null;
		}

		// ensure that we can actually sync
		String pathString = (new OpenedEvent()).getSyncUrl();
		if (TextUtils.isEmpty(pathString)) {
			return null;
		}

		CompassUriBuilder builder = null;
		// SyncRowCount uses the event's sync URL plus schema_version and ignores tableNames.
		// DeletedItem uses V3_SYNC_DELETED, and every other class uses V3_SYNC_NEW_UPDATED
		// filtered by tableNames.
		if ((modelClass != null) && SyncRowCount.class.equals(modelClass)) {
			// add the schema version for determining which rows belong here
			builder = new CompassUriBuilder(pathString, lastDownSyncTime);

			builder.appendQueryParameter("schema_version", EventSetting.settingValueForName("schemaVersion"));
		} else if (DeletedItem.class.equals(modelClass)) {
			// find the urlType that this class can resolve to
			CompassUriBuilder.UrlType urlType = CompassUriBuilder.UrlType.V3_SYNC_DELETED;

			// use the table name passed in to decide which url to use
			builder = new CompassUriBuilder(urlType, tableNames, lastDownSyncTime);

		} else {
			// find the urlType that this class can resolve to
			CompassUriBuilder.UrlType urlType = CompassUriBuilder.UrlType.V3_SYNC_NEW_UPDATED;

			// use the table name passed in to decide which url to use
			builder = new CompassUriBuilder(urlType, tableNames, lastDownSyncTime);
		}

		return builder.toString();
	}

	@Nullable
	public List<SyncObject> findRemoteNewAndUpdatedForTableSinceUTCDate(String tableName, Class<?> modelClass, Date lastDownSyncTime) throws SyncException {
		// Compose a URL that represents a sync of rows since lastDownSyncTime
		String urlPathString = findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(tableName, modelClass, lastDownSyncTime);
		// An unbuildable URL is logged and returned as null rather than thrown.
		if (urlPathString == null) { // URL is null
			SyncLogger.logError(TAG, "findRemoteNewAndUpdatedForTableSinceUTCDate", "Failed to parse url for table name. Is sync supported for this table? table="+tableName);
			return null;
		}

		return findRemoteNewAndUpdatedForTableSinceUTCDate(urlPathString, modelClass);
	}

	public List<SyncObject> findRemoteNewAndUpdatedForTableSinceUTCDate(String urlPathString, Class<?> modelClass) throws SyncException {
		// Perform synchronous request to fetch data from server
		final Object responseObj = fetchObjectsFromUrl(urlPathString);

		Object objectArray = null;
		if (responseObj == null) {
			return null;
		}

		if (responseObj instanceof RestError) {
			final RestError e = (RestError) responseObj;
			SyncLogger.logError(TAG, "findRemoteNewAndUpdatedForTableSinceUTCDate", "RestError from server: " + e.toString());
			// A RestError escapes as an unchecked RuntimeException, not as SyncException.
			throw new RuntimeException("RestError from server: " + e.toString());

		} else if (List.class.isAssignableFrom(responseObj.getClass())) {
			objectArray = responseObj;

			// for SyncObject model classes, return a copy of the list
			if (SyncObject.class.isAssignableFrom(modelClass)) {
				final List retval = (List)objectArray;

				final List<SyncObject> retList = new ArrayList<SyncObject>(retval.size());

				retList.addAll(retval);

				objectArray = retList;
			}
		}


		// A response that is neither a list nor a RestError returns null.
		return (List<SyncObject>)objectArray;
	}




}

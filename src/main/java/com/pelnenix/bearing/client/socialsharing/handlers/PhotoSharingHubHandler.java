/*
 * Uploads a photo for a compass item in three chained network steps and records the outcome in the
 * item's attachment status. add checks the item, login and connectivity, then reserveSpot posts
 * the photo metadata; the response gives a photo oid, an upload form and a finish target, which
 * uploadPhoto hands to ImageUploadHandler. When the image upload succeeds, finalizePhoto PUTs the
 * item's data with the photo block to the finish target in a background task. Each step wraps the
 * caller's delegate, so its didFinishRequest fires only after the last step, and failures set
 * UPLOADING_FAILED. update edits an existing photo, and waitForThumbnail polls a thumbnail until
 * it is served as JPEG.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.SocialNetwork;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link PhotoSharingHubHandler} sends uploaded photos to the Compass Hub
 *
 */
@Instrumented
public class PhotoSharingHubHandler {
    public static final String TAG = PhotoSharingHubHandler.class.getSimpleName();

    /**
     * Used only by update; the upload chain calls CompassHttpClient and ImageUploadHandler
     * directly.
     */
    private CompassHubHandler handler = new CompassHubHandler();

    /**
     * Count of HEAD probes made by waitForThumbnail; it is never reset, so the retry limit covers
     * the whole life of this instance.
     */
    int attempts;
    /**
     * URL probed by waitForThumbnail, which must be set before that call; parseThumbnailUrl
     * returns its result without storing it here.
     */
    String thumbnailUrl;


    /**
     * The early exits log and, except for a null item, mark the item UPLOADING_FAILED, but never
     * call the delegate. actionContext is only passed through to the analytics event logged at the
     * finish step.
     */
    public void add(final CompassItem compassItem, final HttpClientResultCallback delegate, final String actionContext) {
        if (compassItem == null) {
            CCLogger.error(TAG, "add", "Could not add photo. compassItem is not defined.");
            return;
        } else if (AuthenticationHelper.isAuthenticated()) {
            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PHOTO_UPLOAD_URL);
            if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                CCLogger.warn(TAG, "add", "Could not add photo.  Device is not online! compassItem=" + compassItem);
            } else {
                reserveSpot(builder, compassItem, delegate, actionContext);
            }
        } else {
            compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
            CCLogger.warn(TAG, "add", "Could not add photo.  User is not logged in! compassItem=" + compassItem);
        }
    }

    @VisibleForTesting
    /*
    * Step 1: Reserve the spot by posting the photo data.
    */
    void reserveSpot(CompassUriBuilder builder, final CompassItem compassItem, final HttpClientResultCallback delegate, final String actionContext) {
        final String url = builder.toString();
        // A successful reservation goes on to the upload step instead of reporting success; only
        // start and error events pass straight to the caller.
        HttpClientResultCallback wrapperDelegate = new HttpClientResultCallback() {

            @Override
            public void didStartRequest() {
                if (delegate != null) {
                    delegate.didStartRequest();
                }
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object results) {
                uploadPhoto(results, compassItem, delegate, actionContext);
            }

            @Override
            public void didFinishWithError(HubError error) {
                compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                if(delegate != null) {
                    delegate.didFinishWithError(error);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        // If the metadata cannot be built, nothing is posted and no callback fires.
        if (getPhotoData(jsonObject, compassItem)) {
            CompassHttpClient.getInstance().post(url, jsonObject, wrapperDelegate);
        }
    }

    /**
     * Builds {"photo": {caption, entity_type, entity_oid}} inside jsonObject, turning the item's
     * table name into a model class name through EntityMetadata, and replaces any existing "photo"
     * key. Returns false only after logging a JSONException.
     */
    private static boolean getPhotoData(@NonNull JSONObject jsonObject, @NonNull CompassItem compassItem) {
        try {
            JSONObject photoData = new JSONObject();

            photoData.put("caption", compassItem.getMessage());
            String entityClassName = EntityMetadata.modelClassNameForTableName(compassItem.getEntityTableName());
            photoData.put("entity_type", entityClassName);
            photoData.put("entity_oid", compassItem.getEntityRecordOid());

            jsonObject.put("photo", photoData);

            return true;
        } catch (JSONException e) {
            CCLogger.error(TAG, "getPhotoData", String.format("Exception occurred while creating photo data, message : %s", e.getMessage()), e);
        }
        return false;
    }

    private void uploadPhoto(Object results, final CompassItem compassItem, final HttpClientResultCallback delegate, final String actionContext) {
        if (results == null) {
            CCLogger.error(TAG, "uploadPhoto", "Unable to upload photo, no results");
        } else {
            try {
                // Expects {"photo": {"oid": ...}, "_upload_form": {...}, "_finish_form":
                // {"target": ...}}; a missing key throws and is caught below.
                JSONObject jsonObject = new JSONObject(results.toString());
                String id = jsonObject.getJSONObject("photo").getString("oid");
                JSONObject attachmentJson = jsonObject.getJSONObject("_upload_form");
                String finishTarget = jsonObject.getJSONObject("_finish_form").getString("target");
                // A successful image upload moves on to finalizePhoto with the finish target and
                // photo oid; errors mark the item failed and pass through.
                HttpClientResultCallback networkDelegate = new HttpClientResultCallback() {
                    @Override
                    public void didStartRequest() {
                        if (delegate != null) {
                            delegate.didStartRequest();
                        }
                    }

                    @Override
                    public void didFinishWithError(HubError error) {
                        compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                        if(delegate != null) {
                            delegate.didFinishWithError(error);
                        }
                    }

                    @Override
                    public void didFinishRequest(int statusCode, HttpHeaders headers, Object results) {
                        finalizePhoto(finishTarget, id, compassItem, delegate, actionContext);
                    }
                };

                if (compassItem != null) {
                    ImageUploadHandler.upload(attachmentJson, compassItem.getAttachmentPath(), networkDelegate);
                }
            } catch (Exception e) {
                CCLogger.error(TAG, "uploadPhoto", String.format("Exception occurred while uploading photo, message : %s", e.getMessage()), e);
            }
        }
    }

    /**
     * Records one share action on the COMPASS network, with the photo oid as the record id and the
     * caller's action context. It is called before the finish PUT is sent, so the event is logged
     * even if that request fails.
     */
    private static void logPhotoSocialShareMetrics(String oid, String actionContext) {
        // Log Social Photo Share Action for Analytics and Badging
        TrackedParameterMap trackedParameters = new TrackedParameterMap();
        trackedParameters.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
        trackedParameters.put(TrackedParameterType.NETWORK, SocialNetwork.COMPASS.name());
        trackedParameters.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
        trackedParameters.put(TrackedParameterType.ENTITY_TABLE_NAME, TrackedParameterValue.SOCIAL_SHARE_PHOTO);
        trackedParameters.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, trackedParameters);

    }

    /**
     * Sends the item's syncable JSON, or an empty object if there is none, with the photo block
     * added, as a blocking PUT; this is why it runs inside finalizePhoto's background task. If the
     * photo data cannot be built, it returns null without sending anything or logging analytics.
     */
    @VisibleForTesting
    static CompassHttpResult linkPhotoWithCompassItem(String url, String oid, CompassItem compassItem, String actionContext) {
        JSONObject jsonObject = compassItem.getSyncable();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        if(!getPhotoData(jsonObject, compassItem)) {
            return null;
        } else {
            logPhotoSocialShareMetrics(oid, actionContext);

            return CompassHttpClient.getInstance().synchronousPut(url, jsonObject);
        }
    }

    private void finalizePhoto(final String finishTarget, final String oid, final CompassItem compassItem, final HttpClientResultCallback delegate, final String actionContext) {
        // doInBackground does the blocking PUT and may set UPLOADING_SUCCESSFUL; onPostExecute
        // then reports to the delegate on the main thread.
        AsyncTask<Void, Void, CompassHttpResult> finishUpload = new AsyncTask<Void, Void, CompassHttpResult>() {
            @Override
            protected CompassHttpResult doInBackground(Void... params) {
                // This is another didStartRequest for the same post, made from the worker thread.
                if (delegate != null) {
                    delegate.didStartRequest();
                }
                //Mark the item as finished uploading when successful. This does not necessarily mean that the image will be there
                CompassHttpResult result = linkPhotoWithCompassItem(finishTarget, oid, compassItem, actionContext);
                if (result == null) {
                    return null;
                }
                //Update the compass item as finished if successful
                if (!result.isTimeout() && result.getException() == null) {
                    compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_SUCCESSFUL);
                }
                return result;
            }

            @Override
            protected void onPostExecute(CompassHttpResult result) {
                // A null result means the photo data could not be built, and the delegate receives
                // a null HubError.
                if (result == null) {
                    compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                    if(delegate != null) {
                        delegate.didFinishWithError(null);
                    }
                } else if (result.getException() != null) {
                    compassItem.setAttachmentStatus(CompassItem.AttachmentStatus.UPLOADING_FAILED);
                    if(delegate != null) {
                        delegate.didFinishWithError(result.getError());
                    }
                } else {
                    if(delegate != null) {
                        delegate.didFinishRequest(result.getStatusCode(), result.getHeaders(), result.getResponseBody());
                    }
                }
            }
        };

        //Run on the thread pool instead of the default single serial executor
        AsyncTaskInstrumentation.executeOnExecutor(finishUpload, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads photo.asset_thumb_url and passes it through BucketUtil.parseThumbBucketFlag; a missing
     * key is logged and yields null.
     */
    final String parseThumbnailUrl(JSONObject photoData) {
        String thumbnailUrl = null;
        try {
            photoData = photoData.getJSONObject("photo");
            thumbnailUrl = BucketUtil.parseThumbBucketFlag(photoData.getString("asset_thumb_url"));
        } catch (JSONException e) {
            CCLogger.error(TAG, "parseThumbnailUrl", String.format("Exception occurred while parsing thumbnail url, message: %s", e.getMessage()), e);
        }

        return thumbnailUrl;
    }

    /**
     * Exact, case-sensitive match, so "image/jpeg; charset=binary" is not treated as JPEG.
     */
    public static boolean isJPEG(String contentType) {
        return (contentType != null && contentType.equals("image/jpeg"));
    }

    /**
     * Sends a HEAD request with the app's user agent, release header and, when known, the device
     * id, and returns the Content-Type header, which may be null.
     */
    private static String getContentType(String url) throws IOException {
        URL obj = new URL(url);

        HttpURLConnection httpCon = (HttpURLConnection) URLConnectionInstrumentation.openConnection(obj.openConnection());
        httpCon.setRequestMethod("HEAD");
        String userAgent = WebServiceClientHelper.getInstance().userAgent();
        httpCon.setRequestProperty("User-Agent", userAgent);
        httpCon.setRequestProperty("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
        String deviceUdid = WebServiceClientHelper.getInstance().getDeviceUdid();
        if (deviceUdid != null) {
            httpCon.setRequestProperty("Udid", deviceUdid);
        }
        httpCon.connect();

        return httpCon.getContentType();
    }

    /**
     * Blocks the calling thread. Each pass sends one probe; while the type is not JPEG and
     * attempts was below 6, it sleeps 5 seconds and recurses. Starting from 0, that is at most 7
     * probes and 30 seconds of sleep. A failed probe counts as not ready, and an interrupt ends
     * polling.
     */
    final void waitForThumbnail() {
        String contentType = null;
        try {
            contentType = getContentType(this.thumbnailUrl);
        } catch (MalformedURLException e) {
            CCLogger.error(TAG, "waitForThumbnail", "Malformed url: " + e.getMessage(), e);
        } catch (IOException e) {
            CCLogger.error(TAG, "waitForThumbnail", "IOException: %e" + e.getMessage(), e);
        }

        if (attempts++ < 6 && !isJPEG(contentType)) {
            try {
                Thread.sleep(5000);
                waitForThumbnail();
            } catch (InterruptedException e) { //do nothing
            }
        }
    }

    /**
     * Appends the item's oid as a path segment to the photo url and passes the item to doUpdate; a
     * null item or a missing login sends nothing.
     */
    public void update(CompassItem compassItem, HttpClientResultCallback delegate) {
        if (AuthenticationHelper.isAuthenticated() && compassItem != null) {
            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PHOTO_UPLOAD_URL);
            builder.appendEncodedPath(compassItem.getOid());
            handler.doUpdate(builder.toString(), compassItem, delegate, false);
        } else if (compassItem != null) {
            CCLogger.warn(TAG, "update", "could not update compass item.  user is not logged in! compassItem=" + compassItem);
        }
    }
}

package com.pelnenix.bearing.client.util.photouploading;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.socialsharing.handlers.ImageUploadHandler;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * This class handles:
 * 1. getting info about "reserving a spot"
 * 2. actual uploading image by HTTP request handler
 * 3. finalizing the photo upload
 *
 */
public class PhotoSharingHandler
{
    public static final String TAG = "PhotoSharingHandler";

    /**
     * upload photo to server by handling 3 different steps
     *
     * @param url url used to reserve a spot
     * @param postParams post params
     * @param imagePath image path
     * @param delegate callback notified about each stage
     */
    public void uploadPhoto(String url, JSONObject postParams, final String imagePath, final PhotoSharingCallback delegate)
    {
        //1. reserve a spot
        HttpClientResultCallback callback = new HttpClientResultCallback()
        {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result)
            {
                // Any statusCode reaching this callback is treated as success, and the upload
                // starts from the same result. A null delegate only skips the notifications.
                if (delegate != null)
                {
                    delegate.didFinishRequest(statusCode, headers, result, PhotoSharingCallback.PhotoSharingStage.RESERVE_SPOT);
                }

                //2. upload the image onto S3 based on the result
                uploadPhotoUsingUploadForm(result, imagePath, delegate);
            }

            @Override
            public void didFinishWithError(HubError error)
            {
                if (delegate != null)
                {
                    // A reservation failure ends the chain, so no upload or finalize follows.
                    delegate.didFinishWithError(error, PhotoSharingCallback.PhotoSharingStage.RESERVE_SPOT);
                }
            }

            @Override
            public void didStartRequest()
            {
                //do nothing
            }
        };

        // Starts the chain. Each later stage begins only from the previous stage's success
        // callback.
        CompassHttpClient.getInstance().post(url, postParams, callback);
    }


    /**
     * this method handles "upload image" information
     *
     * @param result image upload information returned from core. It has information about where to upload the image
     * and finishing up the image uploading
     * @param imagePath image path
     * @param delegate callback notified about each stage
     */
    protected void uploadPhotoUsingUploadForm(Object result, String imagePath, final PhotoSharingCallback delegate)
    {
        // A missing reservation result is reported as UPLOAD_TO_S3, not RESERVE_SPOT.
        if (result == null)
        {
            CCLogger.error(TAG, "uploadPhoto", "Unable to upload photo, no results");
            sendGenericError(delegate, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
            return;
        }

        try
        {
            // The result is parsed from its string form, so either a JSONObject or raw JSON text
            // works. Expected shape: {"_upload_form": {...}, "_finish_form": {"target": ...,
            // "params": {...}, "method": ...}}.
            JSONObject jsonObject = new JSONObject(result.toString());
            // Both forms are required. getJSONObject throws if either is absent, which lands in
            // the catch below before any upload starts.
            final JSONObject uploadForm = jsonObject.getJSONObject("_upload_form");
            final JSONObject finishForm = jsonObject.getJSONObject("_finish_form");

            //2. upload the image onto S3
            ImageUploadHandler.upload(uploadForm, imagePath, new HttpClientResultCallback()
            {
                @Override
                public void didFinishWithError(HubError error)
                {
                    if (delegate != null)
                    {
                        // An upload failure ends the chain, so finalizePhoto is not called.
                        delegate.didFinishWithError(error, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
                    }
                }

                @Override
                public void didFinishRequest(int statusCode, HttpHeaders headers, Object result)
                {
                    if (delegate != null)
                    {
                        delegate.didFinishRequest(statusCode, headers, result, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
                    }

                    //3. finalize the photo uploading
                    String target = finishForm.optString("target");
                    // Missing keys do not throw here. A missing target or method becomes "",
                    // missing params become null, and both are passed on unchecked.
                    JSONObject params = finishForm.optJSONObject("params");
                    String method = finishForm.optString("method");
                    finalizePhoto(target, params, method, delegate);
                }

                @Override
                public void didStartRequest()
                {
                    //do nothing
                }
            });
        }
        catch (Exception e)
        {
            // Exceptions thrown synchronously by ImageUploadHandler.upload also end up here,
            // reported as UPLOAD_TO_S3.
            CCLogger.error(TAG, "uploadPhoto", String.format("Exception occurred while uploading photo, message : %s", e.getMessage()), e);
            sendGenericError(delegate, PhotoSharingCallback.PhotoSharingStage.UPLOAD_TO_S3);
        }
    }

    /**
     * finalize the photo uploading
     *
     * @param target finalize target location
     * @param postParams http request parameters
     * @param method  http request method
     * @param delegate callback notified about each stage
     */
    protected void finalizePhoto(String target, JSONObject postParams, String method, final PhotoSharingCallback delegate)
    {
        HttpClientResultCallback callback = new HttpClientResultCallback()
        {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result)
            {
                if (delegate != null)
                {
                    delegate.didFinishRequest(statusCode, headers, result, PhotoSharingCallback.PhotoSharingStage.FINALIZE_PHOTO_UPLOAD);
                }
            }

            @Override
            public void didFinishWithError(HubError error)
            {
                if (delegate != null)
                {
                    delegate.didFinishWithError(error, PhotoSharingCallback.PhotoSharingStage.FINALIZE_PHOTO_UPLOAD);
                }
            }

            @Override
            public void didStartRequest()
            {
                //do nothing
            }
        };

        // Any method other than PUT (case-insensitive), including "" or null, falls back to POST.
        if (method != null && method.equalsIgnoreCase("PUT"))
        {
            CompassHttpClient.getInstance().put(target, postParams, callback);
        }
        else
        {
            CompassHttpClient.getInstance().post(target, postParams, callback);
        }
    }

    /**
     * send generic error when the reserve spot result is missing or invalid
     */
    private void sendGenericError(PhotoSharingCallback delegate, PhotoSharingCallback.PhotoSharingStage state)
    {
        // With no delegate the error is dropped, as in every other stage.
        if (delegate == null)
        {
            return;
        }
        HubError error = new HubError();
        error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
        // This same message is sent whatever stage is passed in.
        error.setHubErrorMessage("the result is missing or invalid when reserving a spot");
        delegate.didFinishWithError(error, state);
    }

}

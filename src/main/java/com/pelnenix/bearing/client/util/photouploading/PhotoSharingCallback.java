package com.pelnenix.bearing.client.util.photouploading;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

/**
 * this is class is place holder for photo sharing,
 * 1. reserve a spot in core
 * 2. upload the image to server
 * 3. finish up the photo uploading
 *
 */
public interface PhotoSharingCallback
{
    /**
     * enum is used for sharing different states
     */
    enum   PhotoSharingStage
    {
        /**
         * Stages run in this order. Each callback names the stage it reports.
         */
        RESERVE_SPOT ("reserveSpot"),
        UPLOAD_TO_S3 ("uploadToS3"),
        FINALIZE_PHOTO_UPLOAD("finalizePhotoUpload");

        private PhotoSharingStage(String name)
        {
            this.name = name;
        }

        String name;
    };

    /**
     * called when the request of a photo sharing stage finishes
     */
    public void didFinishRequest(int statusCode, HttpHeaders headers, Object result, PhotoSharingStage state);

    /**
     * called when a photo sharing stage fails
     */
    public void didFinishWithError(HubError error, PhotoSharingStage state);
}

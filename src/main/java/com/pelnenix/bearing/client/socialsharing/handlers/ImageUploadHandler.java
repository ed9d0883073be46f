/*
 * Compresses an image file and uploads it to a target given by a server-supplied form, reporting
 * the outcome to a callback. upload starts a task on AsyncTask's shared thread pool that decodes
 * the file, compresses it with compressBitmap, and hands the bytes and the form's "form" object to
 * CompassHttpClient.upload at the form's "target". Every delegate callback runs on that worker
 * thread.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

@Instrumented
public class ImageUploadHandler {

    static final String TAG = ImageUploadHandler.class.getSimpleName();

    /**
     * A null form or empty path returns at once and never calls the delegate, unlike failures
     * inside the task, which report GENERIC_EXCEPTION.
     */
    public static void upload(final JSONObject form, final String attachmentPath, final HttpClientResultCallback delegate) {
        if(form == null || TextUtils.isEmpty(attachmentPath)) {
            return;
        }

        AsyncTask<String, Void, Void> upload = new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                String imagePath = params[0];
                if(TextUtils.isEmpty(imagePath)) {
                    return null;
                }

                String upload = form.optString("target");
                String fileName = "attachment.jpg";
                byte[] bytes = null;

                Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // An undecodable file gives a null bitmap, and a failed compress leaves bytes
                // null; both reach the GENERIC_EXCEPTION branch below.
                if (originalBitmap != null && compressBitmap(originalBitmap, bos)) {
                    bytes = bos.toByteArray();
                }

                if (bytes != null && upload != null)
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    CompassHttpResult result = CompassHttpClient.getInstance().upload(upload, form.optJSONObject("form"), bais, fileName);
                    if (delegate != null) {
                        // A result carrying an exception counts as failure whatever its status
                        // code.
                        if (result.getException() != null) {
                            delegate.didFinishWithError(result.getError());
                        } else {
                            delegate.didFinishRequest(result.getStatusCode(), result.getHeaders(), result.getResponseBody());
                        }
                    }
                }
                else if (delegate != null)
                {
                    HubError error = new HubError();
                    error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
                    delegate.didFinishWithError(error);
                }
                return null;
            }
        };

        AsyncTaskInstrumentation.executeOnExecutor(upload, AsyncTask.THREAD_POOL_EXECUTOR, attachmentPath);
    }

    /**
     * Chooses the format by the decoded bitmap's in-memory size, not the file size: above 1048576
     * bytes it writes JPEG at quality 70, otherwise lossless PNG. A 1000x1000 ARGB_8888 bitmap is
     * 4,000,000 bytes, so JPEG; 400x400 is 640,000, so PNG.
     */
    static boolean compressBitmap(Bitmap bitmap, ByteArrayOutputStream bos) {
        if (bitmap.getByteCount() > 1048576) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        } else {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        }
    }
}

/*
 * Uploads a photo as the user's avatar and closes the progress dialog through a local broadcast.
 * uploadPhotoForResult starts the work on a new UploaderProgressDialogFragment and returns it. A
 * background task decodes the file URI into PNG bytes, then the bytes are posted to the avatar
 * URL. Decode failure, success and error each send DISMISS_PROGRESS_DIALOG, which the receiver
 * from register() handles by dismissing the fragment tagged themed_progress_dialog_fragment.
 * register and unregister must be called on the same instance, because unregister uses the cached
 * receiver.
 */
package com.pelnenix.bearing.client.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.ThreadSafeToast;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Uploads a profile photo for the user, showing toasts and dismissing the
 * progress dialog when the upload is done.
 */
public class ProfilePhotoUploader  {

    private static final String TAG = ProfilePhotoUploader.class.getSimpleName();

    @Instrumented
    public static class UploaderProgressDialogFragment extends ThemedProgressDialogFragment {
        private void showUploadFailureToast() {
            new ThreadSafeToast(R.string.picture_upload_failure, Toast.LENGTH_LONG).show();
        }

        public void doUpload(final Activity activity, final Uri fileUri) {
            if (!NetworkAvailabilityCheck.isOnline()) {
                showUploadFailureToast();
            }

            // Decoding and compression happen in doInBackground; onPostExecute then starts the
            // network upload with the resulting bytes.
            CustomAsyncTask<Void, Void, byte[]> asyncTask = new CustomAsyncTask<Void, Void, byte[]>(activity) {
                @Override
                protected byte[] doInBackground(Void ... params) {
                    Bitmap bitmap = CameraHandler.openCameraFileAsBitmap(fileUri);
                    if (bitmap == null) {
                        return null;
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 100 is passed, though PNG is lossless and ignores the quality
                    // argument; a false return means encoding failed, so the task yields null.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)) {
                        return null;
                    }

                    return byteArrayOutputStream.toByteArray();
                }

                @Override
                protected void onPostExecute(byte[] uploadBytes) {
                    super.onPostExecute(uploadBytes);
                    // Null means the file could not be opened as a bitmap or encoded, so the
                    // dialog is dismissed here because no request will be sent.
                    if (uploadBytes == null) {
                        showUploadFailureToast();
                        final Intent intent = new Intent(DISMISS_PROGRESS_DIALOG);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        return;
                    }

                    final Uri imageUrl = getImageUploadUrl();
                    CompassHttpClient.getInstance().uploadJpeg(imageUrl.toString(), uploadBytes, new JSONObject(), new HttpClientResultCallback() {
                        @Override
                        public void didStartRequest() { }

                        @Override
                        public void didFinishRequest(int httpResponseCode, final HttpHeaders headers, Object responseObject) {
                            // Toast.makeText needs a Looper on the calling thread, and
                            // Looper.prepare sets one up for this thread.
                            Looper.prepare();
                            BitmapHandler bitmapHandler = new BitmapHandlerFactory(getActivity()).getBitmapHandler();
                            // Refreshes the user's cached avatar through the user model once the
                            // request finishes.
                            User.getInstance().updateAvatar(bitmapHandler);
                            Toast.makeText(getActivity(), "Photo Updated", Toast.LENGTH_LONG).show();
                            final Intent intent = new Intent(DISMISS_PROGRESS_DIALOG);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }

                        @Override
                        public void didFinishWithError(HubError error) {
                            showUploadFailureToast();
                            final Intent intent = new Intent(DISMISS_PROGRESS_DIALOG);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    });
                }
            };

            asyncTask.execute();
        }
    }

    /**
     * Action string shared by the senders in the upload callbacks and the IntentFilter from
     * getFilter; both must match for the dialog to close.
     */
    private static final String DISMISS_PROGRESS_DIALOG = "com.pelnenix.dismissDialog";

    private BroadcastReceiver receiver;

    public void register(FragmentActivity activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(getReceiver(activity.getSupportFragmentManager()), getFilter());
    }

    private IntentFilter getFilter() {
        return new IntentFilter(DISMISS_PROGRESS_DIALOG);
    }

    protected static Uri getImageUploadUrl() {
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_USER_AVATAR_URL).build();
    }

    /**
     * Creates the receiver once and then reuses it, so the FragmentManager from the first call is
     * the one searched on every later broadcast, even if a later register passes a different
     * activity.
     */
    public BroadcastReceiver getReceiver(final FragmentManager fm) {
        if (receiver ==  null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (DISMISS_PROGRESS_DIALOG.equals(intent.getAction())) {
                        // Only a fragment added under this exact tag can be dismissed; if none is
                        // found, for example because the dialog was never shown under that tag, a
                        // warning is logged instead.
                        ThemedProgressDialogFragment dialogFragment = (ThemedProgressDialogFragment) fm.findFragmentByTag("themed_progress_dialog_fragment");
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        } else {
                            CCLogger.warn(TAG, "onReceive: ", "failed to dismiss dialog");
                        }
                    }
                }
            };
        }

        return receiver;
    }

    /**
     * Starts the upload before returning, so the caller must show the returned dialog under the
     * tag the receiver searches for, or the dismiss broadcast cannot close it.
     */
    public UploaderProgressDialogFragment uploadPhotoForResult(@Nullable final Uri fileUri, final Activity activity) {
        final String uploadingPhotoTitle = activity.getString(R.string.uploading_photo);
        final UploaderProgressDialogFragment dialog = new UploaderProgressDialogFragment();
        dialog.setTitle(uploadingPhotoTitle);
        dialog.doUpload(activity, fileUri);
        return dialog;
    }

    /**
     * Uses the receiver cached by getReceiver, so it pairs with a prior register call on this same
     * instance.
     */
    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}

/*
 * The take-photo button asks CameraHandler for a capture intent. The result is turned into a file
 * path in photoPath, copied into the cache when another app supplies it. photoPath survives
 * recreation through the saved state and feeds the preview. Submitting reads photoPath and the
 * caption, builds the contest URL and body, and hands them to PhotoSharingHandler. Its callbacks
 * go through showOutcome, which updates the status line and the button on the main thread.
 */
package com.pelnenix.bearing.client.eventguide.click;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cvent.oss.android.util.ThreadUtil;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.photouploading.PhotoSharingCallback;
import com.pelnenix.bearing.client.util.photouploading.PhotoSharingHandler;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo for the event's photo contest (the {@code clickShortName} argument): the user takes it with the camera,
 * captions it and submits it. The submission goes in PhotoSharingHandler's three stages: a place is reserved at
 * {@code <click>/api/events/<event>/contests/<shortName>/submissions} (with the caption), the photo is uploaded
 * to the upload form's target, and the submission is finished.
 */
public class ClickPhotoSubmissionFragment extends Fragment {

    private static final String TAG = ClickPhotoSubmissionFragment.class.getSimpleName();
    /**
     * The request code that onActivityResult checks to pick out the camera's answer.
     */
    private static final int TAKE_PHOTO = 300;
    /**
     * The saved-state key under which photoPath survives recreation.
     */
    private static final String KEY_PHOTO = "photoPath";

    /** The taken photo, copied to the app's cache. */
    @Nullable
    private String photoPath;
    private ImageView preview;
    private EditText caption;
    private TextView status;
    private View submit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.click_photo_submission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preview = view.findViewById(R.id.click_photo_preview);
        caption = view.findViewById(R.id.click_photo_caption);
        status = view.findViewById(R.id.click_photo_status);
        submit = view.findViewById(R.id.click_photo_submit);
        submit.setOnClickListener(new ClickPhotoSubmissionFragmentClosure(this));
        view.findViewById(R.id.click_photo_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CameraHandler resolves no intent, nothing is started and the screen stays
                // as it was.
                CameraHandler.openCamera(requireActivity(), new CameraHandler.CameraIntentListener() {
                    @Override
                    public void onIntentResolved(@Nullable Intent imageCaptureIntent) {
                        if (imageCaptureIntent != null) {
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult.
                            startActivityForResult(imageCaptureIntent, TAKE_PHOTO);
                        }
                    }
                });
            }
        });
        // After recreation the saved path is restored and the preview redrawn. On a fresh start
        // photoPath is null and showPhoto leaves the preview empty.
        photoPath = savedInstanceState == null ? null : savedInstanceState.getString(KEY_PHOTO);
        showPhoto();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO, photoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results that arrive while detached, give null, so photoPath
        // stays unchanged.
        Uri image = requestCode == TAKE_PHOTO && getActivity() != null ? CameraHandler.getImage(getActivity(), resultCode, data) : null;
        if (image != null) {
            // the camera's own file is a path (CameraHandler); a photo another app hands over is copied
            photoPath = image.getScheme() == null ? image.getPath() : copy(image);
            showPhoto();
        }
    }

    private void showPhoto() {
        if (photoPath != null) {
            // Decodes the whole file. If it cannot be decoded, the bitmap is null and the preview
            // is cleared.
            preview.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        }
    }

    /** @return the path of a copy of the image in the app's cache, or null when it could not be read */
    @Nullable
    private String copy(@NonNull Uri image) {
        // The millisecond timestamp in the name keeps each copy separate from earlier ones.
        File copy = new File(requireContext().getCacheDir(), "click-" + System.currentTimeMillis() + ".jpg");
        // openInputStream can return null; the read then throws a NullPointerException, which the
        // catch below turns into a null result.
        try (InputStream in = requireContext().getContentResolver().openInputStream(image);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return copy.getPath();
        } catch (IOException | NullPointerException e) {
            CCLogger.error(TAG, "copy", "Could not read the photo " + image, e);
            return null;
        }
    }

    /** Sends the photo with its caption to the contest; the status line tells how it went. */
    void submitPhoto() {
        // Without a photo only the status line changes, and the button stays enabled.
        if (photoPath == null) {
            status.setText(R.string.click_photo_required);
            return;
        }
        // The button stays disabled until showOutcome runs, and only a failure enables it again.
        submit.setEnabled(false);
        status.setText(R.string.click_submitting);
        // Example: <click>/api/events/<event oid>/contests/<shortName>/submissions, with the oid
        // and short name encoded by appendPath. Without arguments, null is passed as the short
        // name.
        String url = new CompassUriBuilder("<click>/api/events").appendPath(Event.getSelectedEventOid())
                .appendEncodedPath("contests").appendPath(getArguments() == null ? null : getArguments().getString("clickShortName"))
                .appendEncodedPath("submissions").toString();
        JSONObject params = new JSONObject();
        try {
            // The body is {"submission":{"caption":"…"}}. If building it throws, params is sent as
            // far as it was built.
            params.put("submission", new JSONObject().put("caption", caption.getText().toString()));
        } catch (JSONException e) {
            CCLogger.error(TAG, "submitPhoto", "Could not build the submission", e);
        }
        new PhotoSharingHandler().uploadPhoto(url, params, photoPath, new PhotoSharingCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result, PhotoSharingStage state) {
                // Successes of the earlier stages are ignored; only the finishing stage counts as
                // submitted.
                if (state == PhotoSharingStage.FINALIZE_PHOTO_UPLOAD) {
                    showOutcome(true);
                }
            }

            @Override
            public void didFinishWithError(HubError error, PhotoSharingStage state) {
                // An error at any stage ends the submission as failed, and the stage is logged.
                CCLogger.warn(TAG, "submitPhoto", "Submission failed at " + state + ": " + (error == null ? null : error.getHubErrorMessage()));
                showOutcome(false);
            }
        });
    }

    private void showOutcome(final boolean submitted) {
        // The callbacks may arrive off the main thread, so the views are only touched from a
        // posted runnable.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If the view is gone by then, nothing is updated.
                if (getView() == null) {
                    return;
                }
                status.setText(submitted ? R.string.click_submitted : R.string.click_submission_failed);
                // After success the button stays disabled; after failure it is enabled for another
                // try.
                submit.setEnabled(!submitted);
                if (submitted && getActivity() != null) {
                    // Tells the activity's caller that a photo was submitted.
                    getActivity().setResult(Activity.RESULT_OK);
                }
            }
        });
    }
}

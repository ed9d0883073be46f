/*
 * Shows the current user's name and photo and lets the user replace the photo: the edit button, or
 * an anchor extra of "photo" on first creation, asks CameraHandler for a capture intent, starts it
 * for a result, and hands the returned image to the uploader, whose progress dialog is then shown.
 * The uploader is registered in onCreate and unregistered in onDestroy.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.user.ProfilePhotoUploader;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CameraHandler;

/**
 * The user's account (nx://userEdit, nx://compassProfile; IntentBuilder.showProfileSettings): the user's photo and
 * name, and the button that takes a new profile photo with the camera, which {@link ProfilePhotoUploader} uploads.
 * Opened with {@code anchor=photo} (the drawer's "Edit profile photo"), it takes the photo at once.
 */
public class MyAccountController extends BaseToolbarActivity {

    /**
     * Request code that marks camera results in onActivityResult; results with other codes are
     * ignored.
     */
    private static final int TAKE_PHOTO = 100;

    private final ProfilePhotoUploader uploader = new ProfilePhotoUploader();

    @Override
    protected int specifyContentViewId() {
        return R.layout.my_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.my_account_title);
        uploader.register(this);
        User user = User.getInstance();
        ((TextView) findViewById(R.id.my_account_name)).setText(user.getDisplayName());
        // The photo is loaded only when an icon URL is set; an empty or null URL leaves the image
        // view untouched.
        if (!TextUtils.isEmpty(user.getUserIconUrl())) {
            ImageLoader.loadImage((ImageView) findViewById(R.id.my_account_photo), user.getUserIconUrl());
        }
        findViewById(R.id.my_account_edit_photo).setOnClickListener(button -> takePhoto());
        // Checking savedInstanceState keeps a recreated activity, such as after rotation, from
        // opening the camera a second time.
        if (savedInstanceState == null && "photo".equals(getIntent().getStringExtra("anchor"))) {
            takePhoto();
        }
    }

    private void takePhoto() {
        CameraHandler.openCamera(this, new CameraHandler.CameraIntentListener() {
            @Override
            public void onIntentResolved(@Nullable Intent imageCaptureIntent) {
                // When no capture intent is resolved, nothing is started.
                if (imageCaptureIntent != null) {
                    startActivityForResult(imageCaptureIntent, TAKE_PHOTO);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code yields null; for camera results, CameraHandler.getImage turns the
        // result code and data into the photo's Uri, and null means no photo.
        Uri photo = requestCode == TAKE_PHOTO ? CameraHandler.getImage(this, resultCode, data) : null;
        if (photo != null) {
            uploader.uploadPhotoForResult(photo, this).show(getSupportFragmentManager(), "themed_progress_dialog_fragment");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing the register call in onCreate.
        uploader.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

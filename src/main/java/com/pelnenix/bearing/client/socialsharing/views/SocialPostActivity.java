/*
 * Hosts the post composer screen. It builds the view model from intent extras and event settings,
 * binds the layout to it, and forwards text edits and photo fragment state into it. The view model
 * decides whether posting is allowed and performs the share. The activity only feeds it input and
 * routes permission results to one lazily created PermissionManager.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.util.SimpleTextWatcher;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.databinding.SocialPostActivityBinding;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.analytics.TrackedParameterType;

/**
 * Activity to allow users to post content to various social sites.
 */
public class SocialPostActivity extends BaseToolbarActivity implements SocialPostPhotoFragment.StateListener, ManagedPermissionActivity {
    private SocialPostActivityViewModel viewModel;
    private PermissionManager permissionsManager;

    @Override
    protected int specifyContentViewId() {
        // content view is set through data binding
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the view model must exist before the binding attaches it, and the layout
        // set in initDataBinding must be in place before initEditText looks up the edit box.
        super.onCreate(savedInstanceState);
        initViewModel();
        initDataBinding();
        initToolbar();
        initEditText();
    }

    private void initEditText() {
        EditText editBox = (EditText) findViewById(R.id.social_post_edit_box);
        editBox.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String charSequence) {
                // Each keystroke pushes the full text into the view model, which refreshes the
                // counter and submit button only when the text differs.
                viewModel.setText(charSequence);
            }
        });
    }

    private void initToolbar() {
        initActionBar();
        setTitle(R.string.universal_post);
        showCancelButton();
    }

    private void initDataBinding() {
        SocialPostActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.social_post_activity);
        binding.setViewModel(viewModel);
    }

    @Override
    public PermissionManager getPermissionManager() {
        // Created on first use and reused for later calls, including the permission results
        // forwarded below.
        if (permissionsManager == null) {
            permissionsManager = new PermissionManager(this);
        }

        return permissionsManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStateChanged(SocialPostPhotoFragmentViewModel socialPostPhotoFragmentViewModel) {
        // Called by the photo fragment when its state changes. Passing in its view model lets the
        // submit button react to a photo being added.
        viewModel.setFragmentViewModel(socialPostPhotoFragmentViewModel);
    }

    private void initViewModel() {
        String hashtags = EventSetting.settingValueForName("hashtags");
        String metricsContext = getIntent().getStringExtra(TrackedParameterType.ACTION_CONTEXT.toString());
        int charCountLimit = getResources().getInteger(R.integer.social_sharing_comment_char_limit);
        viewModel = new SocialPostActivityViewModel(charCountLimit, metricsContext);
        // The event's hashtag setting prefills the post text, so it counts against the character
        // limit from the start. Missing entity extras leave the entity fields null.
        viewModel.setText(hashtags);
        viewModel.setEntityTableName(getIntent().getStringExtra("entity_table_name"));
        viewModel.setEntityOid(getIntent().getStringExtra("entity_oid"));
    }
}

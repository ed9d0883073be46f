package com.pelnenix.bearing.client.eventguide.click;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The event's photo contest ({@code nx://click/<shortName>}): the submission of a photo to it
 * (ClickPhotoSubmissionFragment).
 */
public class ClickGameController extends GuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.click_title);
        if (savedInstanceState == null) {
            // the navigation's intent has the short name as an extra, a plain nx:// intent in the URL's path
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            if (args.getString("clickShortName") == null && getIntent().getData() != null) {
                args.putString("clickShortName", getIntent().getData().getLastPathSegment());
            }
            ClickPhotoSubmissionFragment fragment = new ClickPhotoSubmissionFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

package com.pelnenix.bearing.client.eventguide.click;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The event's photo contest ({@code nx://click/<shortName>}; the navigation hands the short name on as the
 * {@code clickShortName} extra): the submission of a photo to it (ClickPhotoSubmissionFragment).
 */
public class ClickGameController extends GuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.click_title);
        if (savedInstanceState == null) {
            ClickPhotoSubmissionFragment fragment = new ClickPhotoSubmissionFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

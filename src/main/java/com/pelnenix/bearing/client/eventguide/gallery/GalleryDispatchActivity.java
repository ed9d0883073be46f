package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The host of a record's photo gallery ({@code nx://gallery?galleryMode=&tableName=&oid=}): the grid of all its
 * photos for {@link GalleryMode#GRID}, else one photo full screen ({@code currentPhoto}) among the others.
 */
public class GalleryDispatchActivity extends GuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.gallery_title);
        if (savedInstanceState == null) {
            Fragment fragment = GalleryMode.GRID == GalleryMode.fromString(getIntent().getStringExtra("galleryMode"))
                    ? new GalleryGridFragment() : new GalleryDetailFragment();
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

/*
 * Click listener that forwards every tap on the view it is attached to to the fragment's
 * submitPhoto method.
 */
package com.pelnenix.bearing.client.eventguide.click;

import android.view.View;

class ClickPhotoSubmissionFragmentClosure implements View.OnClickListener  {
    final ClickPhotoSubmissionFragment fragment;

    ClickPhotoSubmissionFragmentClosure(ClickPhotoSubmissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitPhoto();
    }
}

/*
 * Screen that hosts the appointments fragment and shows an up button only when
 * Event.isNAXEventSelected() is false.
 */
package com.pelnenix.bearing.client.eventguide.guide.view;

import android.os.Bundle;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * Activity which wraps Appointments section.
 */
public class AppointmentsActivity extends GuideActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Event.isNAXEventSelected()) {
            showUpButton();
        }

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, and a second replace would swap it for a fresh one.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container,
                            new AppointmentsFragment(),
                            "invitations_fragment_tag")
                    .commit();
        }
    }
}

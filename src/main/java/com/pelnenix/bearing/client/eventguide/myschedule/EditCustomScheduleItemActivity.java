/*
 * Hosts the screen for editing a custom schedule item inside a plain toolbar layout. The fragment
 * is added only on a fresh start, and it receives the launching intent's extras as its arguments.
 * The activity also holds the active event: it is saved into the state bundle through the
 * active-event helper and exposed through the getter and setter that the helper's context
 * interface requires.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

public class EditCustomScheduleItemActivity extends BaseToolbarActivity implements ActiveEventHelper.IActiveEventContext {

    /**
     * Holds the event reached through IActiveEventContext; it stays null until setActiveEvent is
     * called.
     */
    private Event event;

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_simple_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment that is already attached, so
        // adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            showMyScheduleAddFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Persists the active event so it can be recovered when the activity is recreated.
        ActiveEventHelper.saveActiveEvent(savedInstanceState, this);
    }

    private void showMyScheduleAddFragment() {
        // No transaction is started while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = new EditCustomScheduleItemFragment();
        // Intent extras, such as the item oid or start time, are passed straight through as the
        // fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        ft.replace(R.id.container, fragment);
        ft.commit();
        showUpButton();
    }

    @Override
    public Event getActiveEvent() {
        return event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }
}

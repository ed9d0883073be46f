package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * The schedule's filter screen. Started for result by {@link ScheduleListFragment} with the extra
 * "filterQueryString" (the current {@link ScheduleFilter#getFilterQueryString() filter query}), it hosts a
 * {@link ScheduleFilterCategoryFragment} (given the intent's extras as arguments) where the user picks the filters;
 * {@link #applySelectedFilter(ScheduleFilter)} hands the chosen filter back as the result's "filterQueryString".
 * Closing the screen with its cancel button or back leaves the filter as it was.
 */
public class ScheduleFilterActivity extends BaseToolbarActivity {

    @Override
    protected int specifyContentViewId() {
        return R.layout.schedule_filter_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.schedule_filter_activity_title);
        if (savedInstanceState == null) {
            showScheduleFilterCategoryFragment();
        }
        showCancelButton();
    }

    private void showScheduleFilterCategoryFragment() {
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = new ScheduleFilterCategoryFragment();
        fragment.setArguments(getIntent().getExtras());
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the selected filter to the screen that started this one, and closes this screen.
     *
     * @param scheduleFilter the filter the user selected
     */
    public void applySelectedFilter(@NonNull ScheduleFilter scheduleFilter) {
        Intent data = new Intent();
        data.putExtra("filterQueryString", scheduleFilter.getFilterQueryString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}

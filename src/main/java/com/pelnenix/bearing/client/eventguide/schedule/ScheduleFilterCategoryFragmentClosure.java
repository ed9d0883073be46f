/*
 * Click listener that passes the fragment's current schedule filter to applySelectedFilter on its
 * host activity. The fragment must be attached to a ScheduleFilterActivity.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.view.View;

class ScheduleFilterCategoryFragmentClosure implements View.OnClickListener {

    final ScheduleFilterCategoryFragment fragment;

    ScheduleFilterCategoryFragmentClosure(ScheduleFilterCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ScheduleFilterActivity activity = (ScheduleFilterActivity) fragment.getActivity();
        activity.applySelectedFilter(fragment.scheduleFilter);
    }

}

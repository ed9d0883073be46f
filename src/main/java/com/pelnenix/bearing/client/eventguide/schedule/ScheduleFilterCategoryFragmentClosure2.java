/*
 * Click listener that clears every choice in the fragment's schedule filter, then has the recycler
 * view's adapter redraw all rows to show the cleared state.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.view.View;

class ScheduleFilterCategoryFragmentClosure2 implements View.OnClickListener {

    final ScheduleFilterCategoryFragment fragment;

    ScheduleFilterCategoryFragmentClosure2(ScheduleFilterCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.scheduleFilter.clearAllFilter();
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }

}

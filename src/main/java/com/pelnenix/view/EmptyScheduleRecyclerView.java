package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pelnenix.bearing.R;

/**
 * The schedule's list: an {@link EmptyRecyclerView} whose "empty" view says why the list is empty. The schedule
 * screens set the empty-view mode (the whole schedule, a filtered or searched schedule, or the user's own schedule)
 * and the empty view's icon, title and description follow it. The empty view is the {@code @android:id/empty}
 * sibling with the {@link EmptyListViewHolder} views ({@code empty_state_icon}, {@code empty_state_title},
 * {@code empty_state_description}, {@code empty_state_action_button}); without them it is only shown and hidden.
 */
public class EmptyScheduleRecyclerView extends EmptyRecyclerView {

    /** The event's schedule has no sessions */
    public static final int EMPTY_VIEW_MODE_SCHEDULE = 0;
    /** No session matches the schedule's filters */
    public static final int EMPTY_VIEW_MODE_FILTERED = 1;
    /** No session matches the search */
    public static final int EMPTY_VIEW_MODE_SEARCH = 2;
    /** The user's schedule is empty and they can add sessions to it */
    public static final int EMPTY_VIEW_MODE_MY_SCHEDULE = 3;
    /** The user's schedule is empty and sessions come from their registration (scheduling is off) */
    public static final int EMPTY_VIEW_MODE_MY_SCHEDULE_REGISTERED = 4;

    private int emptyViewMode = EMPTY_VIEW_MODE_SCHEDULE;

    @Nullable
    private EmptyListViewHolder emptyStateHolder;

    public EmptyScheduleRecyclerView(Context context) {
        super(context);
    }

    public EmptyScheduleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyScheduleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** @param emptyViewMode one of the {@code EMPTY_VIEW_MODE_*} values */
    public void setEmptyViewMode(int emptyViewMode) {
        this.emptyViewMode = emptyViewMode;
        updateEmptyStateView();
    }

    public int getEmptyViewMode() {
        return emptyViewMode;
    }

    @Override
    protected void setupOtherEmptyStateView(View parent) {
        super.setupOtherEmptyStateView(parent);
        emptyStateHolder = hasEmptyStateViews(emptyView) ? new EmptyListViewHolder(emptyView) : null;
        updateEmptyStateView();
    }

    private static boolean hasEmptyStateViews(@Nullable View view) {
        return view != null
                && view.findViewById(R.id.empty_state_icon) != null
                && view.findViewById(R.id.empty_state_title) != null
                && view.findViewById(R.id.empty_state_description) != null
                && view.findViewById(R.id.empty_state_action_button) != null;
    }

    private void updateEmptyStateView() {
        if (emptyStateHolder == null) {
            return;
        }
        @StringRes int title;
        @StringRes int description;
        @DrawableRes int icon = R.drawable.view_ic_empty_schedule;
        switch (emptyViewMode) {
            case EMPTY_VIEW_MODE_FILTERED:
                title = R.string.view_schedule_empty_filtered_title;
                description = R.string.view_schedule_empty_filtered_description;
                break;
            case EMPTY_VIEW_MODE_SEARCH:
                title = R.string.view_schedule_empty_search_title;
                description = R.string.view_schedule_empty_search_description;
                break;
            case EMPTY_VIEW_MODE_MY_SCHEDULE:
                title = R.string.view_my_schedule_empty_title;
                description = R.string.view_my_schedule_empty_description;
                break;
            case EMPTY_VIEW_MODE_MY_SCHEDULE_REGISTERED:
                title = R.string.view_my_schedule_empty_title;
                description = R.string.view_my_schedule_empty_registered_description;
                break;
            case EMPTY_VIEW_MODE_SCHEDULE:
            default:
                title = R.string.view_schedule_empty_title;
                description = R.string.view_schedule_empty_description;
                break;
        }
        emptyStateHolder.hideAllElements();
        emptyStateHolder.setIconDrawableRes(icon);
        emptyStateHolder.setTitleText(getResources().getString(title));
        emptyStateHolder.setDescriptionText(getResources().getString(description));
    }
}

/*
 * Extends RecyclerView's default animator so that a schedule row changing in place can keep its
 * pending-reservation spinner up for a minimum time before switching to its new toggle and pill
 * state. ScheduleToggleInfo snapshots toggle selection, visibilities, pill state and spinner start
 * time. animateChange compares these snapshots, and a timer-only ValueAnimator replays them. Each
 * running timer is kept in animatorMap under its view holder, so isRunning, endAnimation and
 * endAnimations account for it alongside the superclass's own animations.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.view.PillView;

public class ScheduleItemAnimator extends DefaultItemAnimator {

    /**
     * Holds at most one delay timer per view holder; an entry is removed when its animator ends.
     */
    private ArrayMap<RecyclerView.ViewHolder, Animator> animatorMap = new ArrayMap<>();

    @Override
    public boolean animateChange(@NonNull final RecyclerView.ViewHolder oldHolder,
                                 @NonNull final RecyclerView.ViewHolder newHolder,
                                 @NonNull final ItemHolderInfo preInfo,
                                 @NonNull final ItemHolderInfo postInfo) {

        // Changes between two different holders get the default handling; only in-place updates,
        // which canReuseUpdatedViewHolder allows by returning true, get custom handling.
        if (oldHolder != newHolder) {
            return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
        }

        // These casts assume every in-place change comes from a ScheduleListItemViewHolder, and
        // that both infos were created by obtainHolderInfo.
        final ScheduleListItemViewHolder viewHolder = (ScheduleListItemViewHolder) newHolder;

        final boolean previouslySelected = ((ScheduleToggleInfo) preInfo).isSelected;
        final boolean newState = ((ScheduleToggleInfo) postInfo).isSelected;
        // True only when the spinner was visible before the change and is hidden after it.
        boolean showSpinnerForSessionTransition =
                (((ScheduleToggleInfo) preInfo).visibilityOfPendingSpinner == View.VISIBLE) &&
                (((ScheduleToggleInfo) postInfo).visibilityOfPendingSpinner != View.VISIBLE);

        if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
            // Cancelling an earlier timer for this holder fires its end callback first, so that
            // callback's post state is applied before a new timer starts.
            if (animatorMap.get(viewHolder) != null) {
                animatorMap.get(viewHolder).cancel();
            }
            if (showSpinnerForSessionTransition) {
                // The animator drives no values; only its duration and its start and end callbacks
                // are used.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1);	// dummy ValueAnimator
                long sessionAnimationDuration = 700L;
                long elapsedTime = System.currentTimeMillis() -
                        ((ScheduleToggleInfo) preInfo).pendingSpinnerAnimationStartTime;
                // The spinner stays up for 700 ms in total, counted from when it started. For
                // example, a spinner started 250 ms ago gives a 450 ms delay, and one started 900
                // ms ago clamps to 0, so the end state applies at once.
                valueAnimator.setDuration(Math.max(sessionAnimationDuration - elapsedTime, 0));
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The start callback restores the pre-change state so the row keeps
                        // showing the spinner during the delay, because the holder already shows
                        // the new data by the time animateChange runs.
                        viewHolder.scheduleToggle.setVisibility(((ScheduleToggleInfo) preInfo).visibilityOfToggle);
                        viewHolder.scheduleToggle.setState(((ScheduleToggleInfo) preInfo).isSelected);

                        viewHolder.pendingReservation.setVisibility(((ScheduleToggleInfo) preInfo).visibilityOfPendingSpinner);
                        viewHolder.scheduleItemPill.setPillState(((ScheduleToggleInfo) preInfo).pillState);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewHolder.scheduleToggle.setVisibility(((ScheduleToggleInfo) postInfo).visibilityOfToggle);
                        viewHolder.pendingReservation.setVisibility(((ScheduleToggleInfo) postInfo).visibilityOfPendingSpinner);
                        viewHolder.scheduleToggle.setState(((ScheduleToggleInfo) postInfo).isSelected, true);
                        viewHolder.scheduleItemPill.setPillState(((ScheduleToggleInfo) postInfo).pillState);
                        // Returning true below obliges this call, which tells RecyclerView the
                        // change animation has finished.
                        dispatchAnimationFinished(viewHolder);
                        animatorMap.remove(viewHolder);
                    }
                });
                animatorMap.put(viewHolder, valueAnimator);
                valueAnimator.start();
                return true;
            }
        }

        // Animates the toggle only for an off-to-on switch; other transitions go straight to the
        // superclass.
        if (!previouslySelected && newState) {
            viewHolder.scheduleToggle.setState(newState, true);
        }
        return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
    }

    @Override
    public boolean isRunning() {
        // Counts the waiting delay timers, so RecyclerView does not treat animations as finished
        // while one is pending.
        return super.isRunning() || !animatorMap.isEmpty();
    }

    @Override
    public ItemHolderInfo obtainHolderInfo() {
        return new ScheduleToggleInfo();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        super.endAnimation(item);
        // On Android, cancel also fires onAnimationEnd, which applies the final state and removes
        // the map entry.
        Animator animator = animatorMap.get(item);
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void endAnimations() {
        super.endAnimations();
        if (!animatorMap.isEmpty()) {
            // Iterates backwards because each cancel removes its entry through onAnimationEnd,
            // which shifts the indices of later entries.
            for (int i = animatorMap.size() - 1; i >= 0; i--) {
                if (animatorMap.valueAt(i) != null) {
                    animatorMap.valueAt(i).cancel();
                }
            }
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    private class ScheduleToggleInfo extends ItemHolderInfo {

        PillView.PillState pillState;
        boolean isSelected;
        int visibilityOfToggle;
        int visibilityOfPendingSpinner;
        long pendingSpinnerAnimationStartTime;

        @Override
        public ItemHolderInfo setFrom(RecyclerView.ViewHolder holder, int flags) {
            // Other holder types keep the default field values of false, 0 and null.
            if (holder instanceof ScheduleListItemViewHolder) {
                ScheduleListItemViewHolder vh = (ScheduleListItemViewHolder) holder;
                pillState = vh.scheduleItemPill.getPillState();
                isSelected = vh.scheduleToggle.isSelected();
                visibilityOfToggle = vh.scheduleToggle.getVisibility();
                visibilityOfPendingSpinner = vh.pendingReservation.getVisibility();
                // animateChange subtracts this from System.currentTimeMillis to find how long the
                // spinner has been shown.
                pendingSpinnerAnimationStartTime = vh.pendingReservation.getAnimationStartTime();
            }
            return super.setFrom(holder, flags);
        }
    }
}

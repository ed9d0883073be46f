/*
 * Receives broadcasts for a session detail fragment and routes each by its action string to an
 * update on that fragment. Schedule changes for the session on screen update the schedule action,
 * button state and capacity status held in the view model's related main data, then redraw adapter
 * row 0. Photo share and fetch results are passed to the fragment's photo methods, and user or
 * messaging changes redraw the whole list. Actions not listed fall to the default branch and do
 * nothing.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.Collections;
import java.util.List;

class SessionDetailFragmentClosure3 extends BroadcastReceiver {
    final SessionDetailFragment sessionDetailFragment;

    SessionDetailFragmentClosure3(final SessionDetailFragment sessionDetailFragment) {
        this.sessionDetailFragment = sessionDetailFragment;
    }

    public void onReceive(final Context context, final Intent intent) {
        // Read once up front; only the schedule branch uses it, for the capacity feature flag.
        final Event selectedEvent = Event.getSelectedEvent();
        final String action = intent.getAction();
        switch(action) {
            default: {
                break;
            }

            case "com.pelnenix.session.detail.liveQAStateChanged": {
                this.sessionDetailFragment.updateLiveQAState(intent.getStringExtra("liveQAStateData"));
                break;
            }

            case "com.pelnenix.schedule.scheduleItemsChanged": {
                final String changedOid = intent.getStringExtra("changedOid");

                // changedOid is the receiver, so when the fragment has no data model the
                // comparison is against null, equals returns false, and broadcasts about other
                // sessions are ignored.
                if (changedOid.equals(this.sessionDetailFragment.getDataModel() != null ? this.sessionDetailFragment.getDataModel().getOid() : null)) {
                    final String changeType = intent.getStringExtra("changeType");

                    // Change types other than the three below, including "sessionsPending", leave
                    // the schedule action unchanged here.
                    switch (changeType) {
                        // Marking the state "full" makes later added or removed broadcasts leave
                        // the action at NO_AVAILABLE_ACTION.
                        case "sessionsFull": {
                            this.sessionDetailFragment.sessionViewModel.getRelatedMainData().setAvailableScheduleAction(AvailableAction.NO_AVAILABLE_ACTION);
                            this.sessionDetailFragment.getDataModel().setSessionState("full");
                            break;
                        }
                        case "sessionsRemoved": {
                            // For example, a removal on a session whose state is "open" offers
                            // ADD_TO_SCHEDULE again, while one whose state is "full" keeps the
                            // current action.
                            if (!"full".equals(this.sessionDetailFragment.getDataModel().getSessionState())) this.sessionDetailFragment.sessionViewModel.getRelatedMainData().setAvailableScheduleAction(AvailableAction.ADD_TO_SCHEDULE);
                            break;
                        }
                        case "sessionsAdded": {
                            if (!"full".equals(this.sessionDetailFragment.getDataModel().getSessionState())) this.sessionDetailFragment.sessionViewModel.getRelatedMainData().setAvailableScheduleAction(AvailableAction.REMOVE_FROM_SCHEDULE);
                            break;
                        }
                    }

                    boolean isSessionStateChangeToPending = "sessionsPending".equals(changeType);
                    // Reads the capacity status before it is recomputed below, so this tests the
                    // previous value, status 4 or 7.
                    boolean isSessionFull = this.sessionDetailFragment.sessionViewModel.getRelatedMainData().getCapacityStatus() == 4 || this.sessionDetailFragment.sessionViewModel.getRelatedMainData().getCapacityStatus() == 7;
                    // For example, previous status 4 with change "sessionsAdded" gives true and a
                    // delayed redraw; the same status with "sessionsPending" gives false and an
                    // immediate one.
                    boolean refreshAnimation = isSessionFull && !isSessionStateChangeToPending;

                    // The button is disabled only while the change is pending and enabled for
                    // every other change type.
                    this.sessionDetailFragment.sessionViewModel.getRelatedMainData().setIsScheduleButtonEnabled(!isSessionStateChangeToPending);

                    boolean isSessionCapacityFeatureEnabled = selectedEvent != null && selectedEvent.getSessionCapacityIntegrationEnabled();
                    // Must run after the switch above, because it passes whether the action just
                    // set is REMOVE_FROM_SCHEDULE; the pending flag, the event's capacity feature
                    // flag and the current user also feed the result.
                    this.sessionDetailFragment.sessionViewModel.getRelatedMainData().setCapacityStatus(this.sessionDetailFragment.getDataModel().getCapacityStatus(this.sessionDetailFragment.sessionViewModel.getRelatedMainData().getAvailableScheduleAction() == AvailableAction.REMOVE_FROM_SCHEDULE, isSessionStateChangeToPending, isSessionCapacityFeatureEnabled, User.getInstance()));

                    // Row 0 is redrawn after 700 ms when the session was at status 4 or 7,
                    // otherwise at once.
                    if (refreshAnimation)
                        ThreadUtil.runOnMainThreadDelayed(() -> this.sessionDetailFragment.adapter.notifyItemChanged(0), 700);
                    else this.sessionDetailFragment.adapter.notifyItemChanged(0);
                }
                break;
            }

            case "com.pelnenix.photo.shareFinished": {
                this.sessionDetailFragment.fetchUserGeneratedPhotos(true);
                break;
            }

            case "com.pelnenix.userUpdated":
            case "com.pelnenix.messagingChange":
            case "com.pelnenix.userAddedToAttendeeList": {
                // The adapter may not exist yet if the broadcast arrives before the list is built.
                if (this.sessionDetailFragment.adapter != null) {
                    this.sessionDetailFragment.adapter.notifyDataSetChanged();
                }
                break;
            }

            case "com.pelnenix.userChanged": {
                // Clears the "photosDialog" one-time preference for the selected event when the
                // user changes; with no selected event only the list is redrawn.
                final Event selectedEv = Event.getSelectedEvent();
                if (selectedEv != null) {
                    PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(selectedEv.getOid(),
                            "photosDialog",
                            false);
                }

                if (this.sessionDetailFragment.adapter != null) {
                    this.sessionDetailFragment.adapter.notifyDataSetChanged();
                }
                break;
            }

            case "com.pelnenix.fetchPhotosFinished": {
                List userGeneratedPhotos = intent.getParcelableArrayListExtra("com.pelnenix.fetchPhotosAssets");
                // A missing extra becomes an empty list, so the fragment always gets a non-null
                // list.
                if (userGeneratedPhotos == null) {
                    userGeneratedPhotos = Collections.emptyList();
                }
                this.sessionDetailFragment.photosFinishedDownloading(userGeneratedPhotos);
                break;
            }

            case "com.pelnenix.fetchPhotosFailed": {
                final String error = intent.getStringExtra("com.pelnenix.fetchPhotosError");
                this.sessionDetailFragment.photosFinishedDownloadingWithError(error);
                break;
            }
        }
    }
}

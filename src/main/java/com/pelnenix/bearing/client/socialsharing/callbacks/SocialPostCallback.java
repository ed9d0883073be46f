package com.pelnenix.bearing.client.socialsharing.callbacks;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callback that presents the appropriate status to the user at different stages of the process
 * for posting something to the activity feed.
 */
public class SocialPostCallback implements HttpClientResultCallback {

    private static final String TAG = SocialPostCallback.class.getSimpleName();

    /**
     * {@link AtomicBoolean} that tracks whether the {@link #THRESHOLD} time has been exceeded. If it has been, we
     * want to wait before showing the success message so that it doesn't appear before the
     * "Posting" message goes away.
     */
    private AtomicBoolean hasExceededThreshold = new AtomicBoolean(false);

    /**
     * Whether this post has a photo or not -- used to trigger the player action completion
     */
    private boolean hasPhoto;

    /**
     * Amount of time to wait before letting the user know that the activity feed post is pending.
     */
    private static final int THRESHOLD = ApplicationDelegate.getContext().getResources().getInteger(R.integer.social_post_callback_threshold);

    /**
     * Amount of time to wait before the success message is displayed and the post can be fetched.
     */
    private static final int WAIT_FOR_POST_TO_APPEAR = ApplicationDelegate.getContext().getResources().getInteger(R.integer.social_post_callback_wait_for_post_to_appear);

    /**
     * Construct an {@link SocialPostCallback} with a boolean that tells it what is being posted so it can display the
     * correct information.
     *
     * @param hasPhoto {@code true} iff this post has a photo
     */
    public SocialPostCallback(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    /**
     * In the photo flow this can be called several times per post and from a background thread.
     * Each call schedules another delayed check, but the shared flag lets at most one pending
     * toast appear.
     */
    @Override
    public void didStartRequest() {
        displayInProgressStatus();
    }

    @Override
    public void didFinishRequest(int status, HttpHeaders headers, Object result) {
        // Must run before anything else sets the flag, because it reads the flag to choose its
        // delay.
        displaySuccessfulStatus();
        refreshActivityFeed();
        triggerAchievement();
    }

    @Override
    public void didFinishWithError(HubError error) {
        displayErrorStatus(error);
    }

    private void displayInProgressStatus() {
        ThreadUtil.runOnMainThreadDelayed(() -> {
                    // Success and an upload timeout also set the flag, so a request that ends
                    // within THRESHOLD never shows the pending toast.
                    if (!hasExceededThreshold.get()) {
                        Toast.makeText(ApplicationDelegate.getContext(), R.string.activity_feed_notifications_post_pending, Toast.LENGTH_SHORT).show();
                        hasExceededThreshold.set(true);
                    }
                },
                THRESHOLD);
    }

    private void displayErrorStatus(HubError error) {
        CCLogger.error(TAG, "didFinishWithError", "Photo upload failed " + error);

        // Only an upload timeout shows a toast; every other error is just logged. Setting the flag
        // stops a later pending toast from appearing after the failure message.
        if (error.getStatusCode() == HubError.HubErrorCode.IMAGE_UPLOAD_TIMEOUT) {
            hasExceededThreshold.set(true);
            //Toast has to be called on main thread or will throw an exception
            ThreadUtil.runOnMainThread(() ->
                    Toast.makeText(ApplicationDelegate.getContext(), R.string.compass_hub_handler_message_image_upload_failed, Toast.LENGTH_SHORT).show()
            );
        }
    }

    private void displaySuccessfulStatus() {
        // The delay is read from the flag before the next line sets it. If the pending toast
        // already showed, the success toast waits WAIT_FOR_POST_TO_APPEAR; otherwise it shows at
        // once.
        ThreadUtil.runOnMainThreadDelayed(() -> Toast.makeText(ApplicationDelegate.getContext(), R.string.activity_feed_notifications_post_shared, Toast.LENGTH_SHORT).show(), hasExceededThreshold.get() ? WAIT_FOR_POST_TO_APPEAR : 0);
        hasExceededThreshold.set(true);
    }

    /**
     * Posts a broadcast indicating to whoever is listening that a social post has been shared to the activity feed.
     */
    private void refreshActivityFeed() {
        // Receivers must register for this exact action string on the local broadcast manager to
        // be told of the new post.
        Intent intent = new Intent("com.pelnenix.socialPostShared");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    /**
     * If the activity feed post has a photo, trigger the player action completion for the achievement
     */
    private void triggerAchievement() {
        // Only photo posts count toward this achievement; posts without a photo send no broadcast.
        if(hasPhoto) {
            BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.ACTIVITY_FEED_POST_PHOTO);
        }
    }
}

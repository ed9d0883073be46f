/*
 * Shows an achievement's points, title and tip as a bottom-anchored toast that is shown again on a
 * timer. The text comes from AchievementSnackbarBuilder, so toast and snackbar read the same. On
 * phones the toast spans the full width, and on tablets it keeps its own width.
 */
package com.pelnenix.bearing.game.widget;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;

public class AchievementCustomToast extends Toast {
    private Achievement achievement;
    private CountDownTimer timer;

    public AchievementCustomToast(Achievement achievement) {
        super(ApplicationDelegate.getContext());
        this.achievement = achievement;
        initView();
    }

    private void initView() {
        TextView achievementToastView = (TextView)
                LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.achievement_toast_layout, null, false);
        populate(achievementToastView);

        if (ApplicationDelegate.isTablet()) {
            this.setGravity(Gravity.BOTTOM, 0, 0);
        } else {
            this.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        }
        this.setView(achievementToastView);
    }

    public Toast showForDuration() {
        final long ms = achievement.getDisplayTime();

        // Keep re-showing the toast periodically so it stays visible for the achievement's display time.
        show();
        // The timer length is the display time less 2000 ms, floored at 500 ms, with a tick every
        // 500 ms. 5000 ms gives 3000 ms of ticks, while anything up to 2500 ms gives 500 ms.
        timer = new CountDownTimer(Math.max(ms - 2000, 500), 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                show();
            }
            @Override
            public void onFinish() {
                cancel();
            }
        };
        timer.start();
        return this;
    }

    @Override
    public void cancel() {
        // Stops the repeating ticks before hiding the toast, so a later tick cannot show it again.
        timer.cancel();
        super.cancel();
    }

    private void populate(TextView achievementToastView) {
        AchievementSnackbarBuilder snackbarBuilder = new AchievementSnackbarBuilder(achievement);
        achievementToastView.setText(snackbarBuilder.getSnackbarText(achievementToastView));
    }
}

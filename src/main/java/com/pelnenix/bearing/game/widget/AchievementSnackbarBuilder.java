/*
 * Builds the styled text for an awarded achievement and can show it in a dismissible snackbar that
 * lasts for the achievement's display time. AchievementCustomToast also calls getSnackbarText
 * directly, so changes to the text affect both.
 */
package com.pelnenix.bearing.game.widget;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;
import com.google.android.material.snackbar.Snackbar;

public class AchievementSnackbarBuilder {
    private Snackbar snackbar;
    private Achievement achievement;

    public AchievementSnackbarBuilder(@NonNull Achievement achievement) {
        this.achievement = achievement;
    }

    public Snackbar show(@NonNull View view) {
        // The dismiss action reads the snackbar field, which this same statement assigns before
        // any click can arrive.
        snackbar = Snackbar.make(view, getSnackbarText(view), Snackbar.LENGTH_LONG).setAction(ApplicationDelegate.getContext().getString(R.string.universal_dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AchievementSnackbarBuilder.this.snackbar != null) {
                    AchievementSnackbarBuilder.this.snackbar.dismiss();
                }
            }
        });

        View requestSnackBar = snackbar.getView();
        TextView text = requestSnackBar.findViewById(com.google.android.material.R.id.snackbar_text);
        text.setMaxLines(3);
        requestSnackBar.setBackgroundColor(view.getResources().getColor(R.color.list_section_header_base));
        // The display time is cast to int for setDuration, which replaces the LENGTH_LONG given to
        // make, so the snackbar stays up for that many milliseconds.
        int ms = (int) (achievement).getDisplayTime();
        int textColor = view.getResources().getColor(R.color.list_section_header_text);
        snackbar.setActionTextColor(textColor);
        snackbar.setDuration(ms);
        snackbar.show();
        return snackbar;
    }

    @NonNull
    public SpannableStringBuilder getSnackbarText(@NonNull View view) {
        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        // The first segment is the points and then the localised points word, e.g. "50 points",
        // and it is coloured and bolded over its whole length.
        snackbarText.append((achievement).getDisplayPoints()).append(" ").append(ApplicationDelegate.getContext().getString(R.string.points));
        snackbarText.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.list_section_header_text)),
                0, snackbarText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        snackbarText.setSpan(new StyleSpan(Typeface.BOLD), 0, snackbarText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Recording the length here makes the second colour span cover only the appended title and
        // tip, which stay regular weight.
        int length = snackbarText.length();
        snackbarText.append("   ").append((achievement).getTitle()).append(" ").append((achievement).getTip());
        snackbarText.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.list_section_header_text)),
                length, snackbarText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return snackbarText;
    }
}

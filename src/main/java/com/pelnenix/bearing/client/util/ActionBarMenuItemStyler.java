/*
 * Builds a bold, all-caps, centered TextView for use as an action bar action view. It has a
 * pressed/unpressed background, horizontal padding and a click listener, and it cuts any text set
 * on it to ten characters plus an ellipsis.
 */
package com.pelnenix.bearing.client.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

public class ActionBarMenuItemStyler {
    public static TextView getStyledTextActionView(final Activity activity,
            @ColorInt int foregroundColor,
            @ColorRes int pressedStateBackgroundColorId,
            @ColorRes int unpressedStateBackgroundColorId,
            View.OnClickListener onClickListener) {
        TextView textView = new TextView(activity);
        textView.setTextColor(foregroundColor);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setAllCaps(true);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the pressed entry must come
        // before the empty state set, which matches every state.
        drawable.addState(new int[] {android.R.attr.state_pressed},
                new ColorDrawable(activity.getResources().getColor(pressedStateBackgroundColorId)));
        drawable.addState(new int[] {},
                new ColorDrawable(activity.getResources().getColor(unpressedStateBackgroundColorId)));
        textView.setBackground(drawable);
        // Converts 10dp to pixels with rounding: density 2.0 gives 20.5, which becomes 20px, and
        // density 1.5 gives 15.5, which becomes 15px.
        int horizontalPadding = (int) (10 * activity.getResources().getDisplayMetrics().density + 0.5f);
        textView.setPadding(horizontalPadding, textView.getPaddingTop(), horizontalPadding, textView.getPaddingBottom());
        textView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(onClickListener);
        textView.setFilters(new InputFilter[]{ new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int maxLength = 10;
                // Checks the whole source length, then keeps ten characters from start and appends
                // an ellipsis, so "NOTIFICATIONS" (13 characters) becomes "NOTIFICATI…".
                if (source.length() > maxLength) {
                    return source.subSequence(start, start + maxLength) + "\u2026";
                } else {
                    return source;
                }
            }
        }});
        return textView;
    }
}

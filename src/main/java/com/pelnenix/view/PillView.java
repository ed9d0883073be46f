package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A small rounded label beside a schedule item, e.g. a session's capacity ("Full", "Reserved") or an appointment's
 * status. What it shows is a {@link PillState}: a text, an optional icon, text colour and background; a state without
 * text hides the pill. Colours and background the state doesn't set come from the view's theme (the
 * {@link StyledTextView} attributes) or its layout.
 */
public class PillView extends StyledTextView {

    @NonNull
    private PillState pillState = new PillState();

    @Nullable
    private ColorStateList defaultTextColors;

    @Nullable
    private Drawable defaultBackground;

    public PillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTextColors = getTextColors();
        defaultBackground = getBackground() != null ? getBackground() : getContext().getDrawable(R.drawable.view_bkg_pill);
        applyPillState();
    }

    /** @return the state the pill shows (never null; an empty state when the pill is hidden) */
    @NonNull
    public PillState getPillState() {
        return pillState;
    }

    /** Shows the state; null or a state without text hides the pill. */
    public void setPillState(@Nullable PillState pillState) {
        this.pillState = pillState == null ? new PillState() : pillState;
        applyPillState();
    }

    @Override
    public void refreshThemeValues() {
        super.refreshThemeValues();
        applyPillState();
    }

    private void applyPillState() {
        if (pillState.getTextId() == 0) {
            setText(null);
            setVisibility(View.GONE);
            return;
        }
        setText(pillState.getTextId());
        setCompoundDrawablesRelativeWithIntrinsicBounds(pillState.getIconId(), 0, 0, 0);

        if (pillState.getTextColorId() != 0) {
            setTextColor(getResources().getColor(pillState.getTextColorId()));
        } else if (styleValues != null && styleValues.get(StyleConstants.TEXT_COLOR) != null) {
            setTextColor(getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
        } else if (defaultTextColors != null) {
            setTextColor(defaultTextColors);
        }

        // setting the background resets the padding
        int left = getPaddingLeft(), top = getPaddingTop(), right = getPaddingRight(), bottom = getPaddingBottom();
        if (pillState.getBackgroundId() != 0) {
            setBackgroundResource(pillState.getBackgroundId());
        } else if (styleValues != null && styleValues.get(StyleConstants.BACKGROUND) != null) {
            StyleManager.refreshBackgroundForView(this, styleValues);
        } else {
            setBackground(defaultBackground);
        }
        setPadding(left, top, right, bottom);

        setVisibility(View.VISIBLE);
    }

    /**
     * What a {@link PillView} shows: a text, and optionally an icon before it, a text colour and a background.
     * The setters return the state, so that it can be built in one expression.
     */
    public static class PillState {

        /**
         * Capacity statuses, as {@code Session.getCapacityStatus} gives them to its callers, which pass "on my schedule"
         * where it names a check-in and "reservation pending" where it names the user scheduled: CHECKED_IN_LIMITED is
         * reserved, CHECKED_IN on my schedule, RESERVED and SCHEDULED pending.
         */
        public static final int SESSION_CAPACITY_NONE = 0;
        public static final int SESSION_CAPACITY_FULL = 1;
        public static final int SESSION_CAPACITY_CHECKED_IN_LIMITED = 2;
        public static final int SESSION_CAPACITY_LIMITED = 3;
        public static final int SESSION_CAPACITY_RESERVED = 4;
        public static final int SESSION_CAPACITY_UNAVAILABLE = 5;
        public static final int SESSION_CAPACITY_CHECKED_IN = 6;
        public static final int SESSION_CAPACITY_SCHEDULED = 7;

        @StringRes
        private int textId;
        @DrawableRes
        private int iconId;
        @ColorRes
        private int textColorId;
        @DrawableRes
        private int backgroundId;

        /** An empty state: the pill is hidden. */
        public PillState() {
        }

        /**
         * @param capacityStatus the session's capacity status (the {@code SESSION_CAPACITY_*} values)
         * @return the state showing it: full, limited seats, pending, reserved, on my schedule or unavailable; an
         * empty state for a session without capacity limits that isn't on my schedule
         */
        @NonNull
        public static PillState newInstanceWithSessionCapacity(int capacityStatus) {
            PillState state = new PillState();
            switch (capacityStatus) {
                case SESSION_CAPACITY_FULL:
                    state.textId(R.string.view_pill_session_full).textColorId(R.color.view_pill_alert_text_color);
                    break;
                case SESSION_CAPACITY_LIMITED:
                    state.textId(R.string.view_pill_session_limited);
                    break;
                case SESSION_CAPACITY_RESERVED:
                case SESSION_CAPACITY_SCHEDULED:
                    state.textId(R.string.view_pill_session_pending);
                    break;
                case SESSION_CAPACITY_CHECKED_IN_LIMITED:
                    state.textId(R.string.view_pill_session_reserved);
                    break;
                case SESSION_CAPACITY_CHECKED_IN:
                    state.textId(R.string.view_pill_session_on_my_schedule);
                    break;
                case SESSION_CAPACITY_UNAVAILABLE:
                    state.textId(R.string.view_pill_session_unavailable).textColorId(R.color.view_pill_alert_text_color);
                    break;
                case SESSION_CAPACITY_NONE:
                default:
                    break;
            }
            return state;
        }

        public PillState textId(@StringRes int textId) {
            this.textId = textId;
            return this;
        }

        public PillState iconId(@DrawableRes int iconId) {
            this.iconId = iconId;
            return this;
        }

        public PillState textColorId(@ColorRes int textColorId) {
            this.textColorId = textColorId;
            return this;
        }

        public PillState backgroundId(@DrawableRes int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        @StringRes
        public int getTextId() {
            return textId;
        }

        @DrawableRes
        public int getIconId() {
            return iconId;
        }

        @ColorRes
        public int getTextColorId() {
            return textColorId;
        }

        @DrawableRes
        public int getBackgroundId() {
            return backgroundId;
        }

        /** @return whether the state shows the pill */
        public boolean isVisible() {
            return textId != 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PillState)) {
                return false;
            }
            PillState other = (PillState) o;
            return textId == other.textId && iconId == other.iconId && textColorId == other.textColorId
                    && backgroundId == other.backgroundId;
        }

        @Override
        public int hashCode() {
            int result = textId;
            result = 31 * result + iconId;
            result = 31 * result + textColorId;
            result = 31 * result + backgroundId;
            return result;
        }

        @Override
        public String toString() {
            return "PillState{textId=" + textId + ", iconId=" + iconId + ", textColorId=" + textColorId
                    + ", backgroundId=" + backgroundId + '}';
        }
    }
}

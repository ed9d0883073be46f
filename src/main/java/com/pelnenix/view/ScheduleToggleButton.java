package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ImageViewCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * The add-to-schedule button of a schedule row. Its state is whether the item is in the user's schedule: the
 * button is then selected, so a selector image shows the "added" image, and it says so to accessibility. The image
 * is tinted with the theme's colour ({@code styled_tint_color}).
 */
public class ScheduleToggleButton extends AppCompatImageButton implements IThemeable {

    private static final long POP_DURATION_MS = 150L;
    private static final float POP_SCALE = 1.3f;

    protected SparseArray<Integer> styleValues;

    public ScheduleToggleButton(Context context) {
        super(context);
        init(context, null);
    }

    public ScheduleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScheduleToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        SparseArray<Integer> attrMap = new SparseArray<>();
        attrMap.put(R.styleable.ScheduleToggleButton_styled_tint_color, StyleConstants.TINT_COLOR);
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.ScheduleToggleButton);
        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);
        styles.recycle();
        updateContentDescription();
        refreshThemeValues();
    }

    /** Shows whether the item is in the user's schedule, without animation. */
    public void setState(boolean isScheduled) {
        setState(isScheduled, false);
    }

    /**
     * Shows whether the item is in the user's schedule.
     *
     * @param animate whether to pop the button when the item is added
     */
    public void setState(boolean isScheduled, boolean animate) {
        boolean changed = isSelected() != isScheduled;
        setSelected(isScheduled);
        updateContentDescription();
        animate().cancel();
        if (animate && changed && isScheduled && isAttachedToWindow()) {
            setScaleX(1f);
            setScaleY(1f);
            animate().scaleX(POP_SCALE).scaleY(POP_SCALE).setDuration(POP_DURATION_MS)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animate().scaleX(1f).scaleY(1f).setDuration(POP_DURATION_MS)
                                    .setInterpolator(new OvershootInterpolator()).start();
                        }
                    }).start();
        } else {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    /** @return whether the button shows the item as in the user's schedule */
    public boolean getState() {
        return isSelected();
    }

    private void updateContentDescription() {
        setContentDescription(getResources().getString(
                isSelected() ? R.string.view_schedule_toggle_remove : R.string.view_schedule_toggle_add));
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode() || styleValues == null) {
            return;
        }
        if (styleValues.get(StyleConstants.TINT_COLOR) != null) {
            ImageViewCompat.setImageTintList(this,
                    ColorStateList.valueOf(getResources().getColor(styleValues.get(StyleConstants.TINT_COLOR))));
        }
    }

    @Override
    public Drawable getThemedImage() {
        return getDrawable();
    }

    @Override
    public void setThemedImage(Drawable image) {
        setImageDrawable(image);
    }
}

package com.pelnenix.view.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class MenuStyleHelper {
    /**
     * SRC_ATOP keeps the drawable's own alpha shape and paints it in the given color. Null
     * drawables are skipped.
     */
    public static void tintIcon(@Nullable
                                final Drawable toBeTinted,
                                @ColorInt
                                final int color) {
        if (toBeTinted == null) {
            return;
        }
        toBeTinted.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints drawer up button
     * @param toolbarBar bar the drawer up button is attached to
     * @param color the tint color
     */
    public static void tintDrawerUpButton(@NonNull Toolbar toolbarBar, @ColorInt int color) {
        ImageButton imageButton = getDrawerUpButton(toolbarBar);
        if (imageButton != null) {
            tintIcon(imageButton.getDrawable(), color);
        }
    }

    /**
     * Returns the first ImageButton child of the toolbar, or null if there is none.
     */
    @Nullable
    public static ImageButton getDrawerUpButton(@NonNull Toolbar toolbarBar) {
        for (int i = 0; i < toolbarBar.getChildCount(); i++) {
            View view = toolbarBar.getChildAt(i);
            if (view instanceof ImageButton) {
                return (ImageButton) view;
            }
        }
        return null;
    }

    /**
     * Tint menu items, title, and back button to solid color and set the background color
     * Note: Make sure you used a tinting safe drawable, aka not png or jpg
     * @param toolbarView The toolbar to colorize
     * @param tintColor The color you want to tint the icons with
     * @param background The background color of the toolbar
     * @param parentContainer Activity hosting the toolbar, used to find the overflow button
     */
    public static void colorizeToolbar(
            @NonNull final Toolbar toolbarView,
            @ColorInt final int tintColor,
            @ColorInt final int background,
            final Activity parentContainer)
    {
        // Built once so the overflow button can reuse it after layout.
        final PorterDuffColorFilter colorFilter
                = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        toolbarView.setTitleTextColor(tintColor);
        toolbarView.setSubtitleTextColor(tintColor);
        // Text and background colors apply at once. Child views may not exist or be populated yet,
        // so they are handled on a posted message.
        toolbarView.setBackgroundColor(background);

        //Tint the children from the front of the message queue
        new Handler().postAtFrontOfQueue(new Runnable() {
            // Runs on the calling thread's Looper after the current message finishes, ahead of
            // anything already queued. The caller must be on a thread with a Looper.
            @Override
            public void run() {
                //Iterate through the children and tint them
                for(int i = 0; i < toolbarView.getChildCount(); i++) {
                    View v = toolbarView.getChildAt(i);
                    //If the current child is an ImageButton
                    if(v instanceof ImageButton) {
                        //Change its drawable
                        tintIcon(((ImageButton) v).getDrawable(), tintColor);
                        //Redraw it
                        v.invalidate();
                    }

                    // Menu items sit inside an ActionMenuView. Only its direct children are
                    // touched, so entries inside the overflow popup are left alone.
                    if (v instanceof ActionMenuView) {
                        for(int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {

                            //Iterate through the top level menu items
                            View innerV = ((ActionMenuView) v).getChildAt(j);

                            // An item can show an icon, text or both, so both are recolored.
                            if (innerV instanceof ActionMenuItemView) {
                                //Iterate through the compound drawables and tint all the drawables that are not null
                                for (int k = 0; k < ((ActionMenuItemView) innerV).getCompoundDrawables().length; k++) {
                                    // getCompoundDrawables returns left, top, right and bottom;
                                    // empty slots are null.
                                    if (((ActionMenuItemView) innerV).getCompoundDrawables()[k] != null) {
                                        //Tint the drawable
                                        tintIcon(((ActionMenuItemView) innerV).getCompoundDrawables()[k], tintColor);
                                        //Avoid visual glitches
                                        innerV.invalidate();
                                    }
                                }
                                //Set text color, if menu item has it
                                ((ActionMenuItemView) innerV).setTextColor(tintColor);
                            } else if (innerV instanceof TextView) {
                                ((TextView) innerV).setTextColor(tintColor);
                            }
                        }
                    }
                }
                // The overflow button may not be attached yet, so a layout listener finds it
                // later.
                setOverflowButtonColor(parentContainer, colorFilter);
            }
        });
    }

    // Finds the overflow button by its content description once laid out and applies the filter
    private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        // Matches AppCompat's default overflow description. An overflow button with a different
        // description is never found.
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // The listener stays registered and re-checks on every layout pass until a match appears,
        // then removes itself.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<>();
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }
                // The first match is cast to AppCompatImageView; any other view type here throws
                // ClassCastException.
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setColorFilter(colorFilter);
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

}

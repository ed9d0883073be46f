/*
 * Supplies data-binding adapters for the imageBitmap, enabled, backgroundColor and textColor
 * attributes; the color adapters resolve color resource ids through the view's context.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.databinding.BindingAdapter;

import com.pelnenix.view.StyledMaterialButton;

public class DataBindingAdapters {
    @BindingAdapter("imageBitmap")
    public static void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @BindingAdapter("enabled")
    public static void setButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
    }

    @BindingAdapter("backgroundColor")
    public static void setTextViewBackgroundColor(StyledMaterialButton styledMaterialButton, @ColorRes int colorRes) {
        // The cast makes Java choose the TextView overload; without it, the call resolves to this
        // same method and recurses endlessly.
        setTextViewBackgroundColor((TextView) styledMaterialButton, colorRes);
    }

    @BindingAdapter("backgroundColor")
    public static void setTextViewBackgroundColor(TextView textView, @ColorRes int colorRes) {
        Context context = textView.getContext();
        // Without a context the resource id cannot be resolved, so the view is left unchanged.
        if (context == null) {
            return;
        }
        // colorRes is a resource id, not a color value; getResources().getColor turns it into the
        // ARGB int that setBackgroundColor expects.
        textView.setBackgroundColor(context.getResources().getColor(colorRes));
    }

    @BindingAdapter("textColor")
    public static void setTextViewTextColor(StyledMaterialButton styledMaterialButton, @ColorRes int colorRes) {
        // Uses the same cast as the background adapter, so the call reaches the TextView overload
        // rather than this method.
        setTextViewTextColor((TextView) styledMaterialButton, colorRes);
    }

    @BindingAdapter("textColor")
    public static void setTextViewTextColor(TextView textView, @ColorRes int colorRes) {
        Context context = textView.getContext();
        if (context == null) {
            return;
        }
        textView.setTextColor(context.getResources().getColor(colorRes));
    }
}

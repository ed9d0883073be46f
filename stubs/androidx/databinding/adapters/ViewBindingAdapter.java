/*
 * Stand-in for androidx.databinding.adapters.ViewBindingAdapter, part of the AndroidX data-binding runtime
 * (not served). Written from its callers: the "android:onClick" + "android:clickable" adapter.
 */
package androidx.databinding.adapters;

import android.view.View;

import androidx.databinding.BindingAdapter;

public class ViewBindingAdapter {

    @BindingAdapter({"android:onClick", "android:clickable"})
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}

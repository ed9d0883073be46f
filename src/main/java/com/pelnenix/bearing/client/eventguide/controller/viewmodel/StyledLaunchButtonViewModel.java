/*
 * Exposes one launch item to a data-bound button. Name and tag are read straight from the item,
 * the image source is rebuilt from its icon name on each read, and the click listener is set later
 * by whoever owns the button. The loadImage binding adapter hands the themed image source and the
 * item's fallback loadable to the button together.
 */
package com.pelnenix.bearing.client.eventguide.controller.viewmodel;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.StyledLaunchButton;
import com.pelnenix.view.util.ImageSource;

/**
 * A launch item as its button (view_launch_button) shows it: its name, its icon (the themed icon, else the
 * generated fallback) and the click listener; the item itself is the button's tag.
 */
public class StyledLaunchButtonViewModel extends BaseObservable {

    private final LaunchItem launchItem;
    private View.OnClickListener onClickListener;

    public StyledLaunchButtonViewModel(LaunchItem launchItem) {
        this.launchItem = launchItem;
    }

    @Bindable
    public String getText() {
        return launchItem.getDisplayName();
    }

    @Bindable
    public Object getTag() {
        return launchItem;
    }

    @Bindable
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        notifyPropertyChanged(17);
    }

    @Bindable
    public ImageSource getImageSource() {
        // Builds a new ImageSource on each call, holding only the item's icon name.
        return new ImageSource.Builder().iconName(launchItem.getIconName()).build();
    }

    @Nullable
    public ILoadable getFallbackLoadable(Context context) {
        return launchItem.getLoadable(context.getResources());
    }

    /**
     * Both attributes are required by default, so this adapter applies only where a layout sets
     * both.
     */
    @BindingAdapter({"imageSource", "fallbackLoadable"})
    public static void loadImage(StyledLaunchButton button, @Nullable ImageSource source, @Nullable ILoadable fallback) {
        button.loadImage(source, fallback);
    }
}

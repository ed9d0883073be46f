package com.pelnenix.bearing.client.eventguide.eventextras;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.controller.list.binder.JSONViewBinder;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONObject;

/**
 * Binds side navigation rows: adds an optional badge and tints icons for items that are not launch
 * items.
 */
public class NavigationItemViewBinder extends JSONViewBinder {

    /**
     * The color setter that should be used on each view binding.
     */
    private ColorSetter colorSetter;

    /**
     * Constructor
     *
     * @param layoutId      the id of the layout that will show items
     * @param keys          the keys that are on the managed JSON objects
     * @param idMaps        an array of ids that match the keys
     * @param imageBinder   the binder to use with the JSON keys for the image view
     * @throws RuntimeException on error
     */
    NavigationItemViewBinder(int layoutId, String[] keys, int[] idMaps, ImageBinder imageBinder)
            throws RuntimeException {
        super(layoutId, keys, idMaps, imageBinder);
    }

    // A view holder that caches the badge view so we don't have to call findViewById every update.
    private static class ViewHolder extends JSONViewBinder.ViewHolder {
        TextView badgeView;
    }

    /**
     * An empty or missing badge text hides the badge entirely.
     */
    private void setBadgeViewText(ViewHolder viewHolder, String s) {
        if (TextUtils.isEmpty(s)) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setText(s);
        }
    }

    @Override
    public void loadView(JSONViewBinder.ViewHolder viewHolder, JSONObject object) {
        // Nothing is bound when either the holder or the data is null.
        if (viewHolder == null || object == null) {
            return;
        }
        super.loadView(viewHolder, object);
        // Relies on bindViewHolder below always creating this subclass holder.
        ViewHolder vh = (ViewHolder) viewHolder;

        // Layouts without list_item_badge leave badgeView null, so the badge step is skipped.
        if (vh.badgeView == null) {
            return;
        }

        setBadgeViewText(vh, object.optString("badge_text"));
    }

    @Override
    protected ViewHolder bindViewHolder(View view) {
        ViewHolder viewHolder = (ViewHolder) super.bindViewHolder(view, new ViewHolder());
        viewHolder.badgeView = (TextView) view.findViewById(R.id.list_item_badge);
        return viewHolder;
    }

    @Override
    protected void loadThumbnail(LoadableImageView loadableView, JSONObject data) {
        ILoadable loadable = getLoadable(data);
        // Only entries without a "launch_item" key are tinted. White is used when no color setter
        // has been set.
        if (loadable != null && isMyItem(data)){
            if(colorSetter != null) {
                loadable.setThemedTintColor(colorSetter.getIconLabelColor());
            } else {
                loadable.setThemedTintColor(Color.WHITE);
            }
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
        if (loadable == null || !loadableView.load(loadable)) {
            // We are unable to load the loadableView because of bad data or some other field. Compensate for it in the list
            // so it appears the image is missing.
            loadableView.setVisibility(View.INVISIBLE);
        } else {
            loadableView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isMyItem(JSONObject data) {
        return !data.has("launch_item");
    }

    void setColorSetter(ColorSetter colorSetter){
        this.colorSetter = colorSetter;
    }
}

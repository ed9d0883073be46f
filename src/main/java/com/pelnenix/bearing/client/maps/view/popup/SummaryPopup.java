/*
 * Turns a map location into a summary popup. setItem derives a title, subtitle, extra text and
 * navigation URL from the location, and show inflates a single view under the map view and copies
 * those strings into it. dismiss fades that view out and then hides it. The URL is stored as the
 * view's tag, where PopupHelper reads it for clicks and detail navigation. setItem has to run
 * before show, or the view shows the previous values.
 */
package com.pelnenix.bearing.client.maps.view.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("DefaultLocale")
public class SummaryPopup implements IMapPopup {
    private static final String TAG = "SummaryPopup";

    /**
     * The context is held weakly, so getContext returns null once the context has been collected.
     */
    WeakReference<Context> _context;
    View _popupView;
    Animator _runningAnimation;

    final AtomicBoolean _isAnimating = new AtomicBoolean();
    final String _mapOid;

    ILocationItem _item;

    String title;
    String subtitle;
    String extraText;
    String urlString;

    public SummaryPopup(Context context, String mapOid) {
        setContext(context);
        _mapOid = mapOid;
    }

    protected void setContext(Context context) {
        _context = new WeakReference<>(context);
    }

    public Context getContext() {
        return (_context == null ? null : _context.get());
    }

    public View getPopupView() {
        return _popupView;
    }

    /**
     * The view is inflated only on the first call with a non-null root, and later calls return the
     * cached view. Inflating against root without attaching it gives the view layout params
     * generated by root, which getParams then sets again.
     */
    protected View getPopupView(@Nullable ViewGroup root) {
        if (_popupView == null && root != null) {
            Context context = root.getContext();
            if (context == null) return null;

            _popupView = LayoutInflater.from(context).inflate(R.layout.view_marker_info_window, root, false);
            _popupView.setLayoutParams(getParams(_popupView));
        }

        return _popupView;
    }

    private ViewGroup.LayoutParams getParams(View v) {
        ViewGroup.LayoutParams layoutParams = null;

        layoutParams = getGeomapDefaultLayoutParams(v);

        return layoutParams;
    }

    private ViewGroup.LayoutParams getGeomapDefaultLayoutParams(View v) {
        return v.getLayoutParams();
    }

    public void setItem(ILocationItem item) {
        CCLogger.log(getClass(), "setItem", "");
        _item = item;
        LocationWrapperFactory.BaseLocation location = item.getLocation();
        initDetailUrlAndTitle(location);
    }

    public View show(View mapView) {
        // mapView must be a ViewGroup, because it serves as the inflation root.
        View popupView = getPopupView((ViewGroup)mapView);
        fillView(popupView);

        return popupView;
    }


    public void dismiss() {
        // Returns at once when no view exists yet or the view is already hidden.
        if (_popupView == null
                || _popupView.getVisibility() == View.GONE)
            return;

        CCLogger.log(getClass(), "dismiss", null);

        // Cancels any fade still in progress so that only one animation drives the view's alpha.
        if (_runningAnimation != null) {
            _runningAnimation.cancel();
            _runningAnimation = null;
        }

        _runningAnimation = getOutPopupAnimation(_popupView);

        _runningAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view is hidden only once the fade ends and stays visible at falling alpha
                // until then.
                _popupView.setVisibility(View.GONE);
                _isAnimating.set(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        _runningAnimation.start();
    }

    protected ObjectAnimator getOutPopupAnimation(View popup) {
        float startAlpha = 1f;
        // Fades from opaque to transparent over the platform's short animation duration, which
        // needs getContext to still return a context.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(popup, "alpha", startAlpha, 0);
        alphaAnimation.setDuration(getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime));

        return alphaAnimation;
    }

    void fillView(View root) {
        TextView titleView = (TextView) root.findViewById(R.id.list_item_title);
        titleView.setText(title);
        //No need to show the title row if we don't have one.
        titleView.setVisibility(StringUtility.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);

        TextView subtitleView = (TextView) root.findViewById(R.id.list_item_subtitle);
        subtitleView.setText(subtitle);
        // Each row is hidden when its text is null or empty, so MapMarkerView measures and lays
        // out only the rows that have text.
        subtitleView.setVisibility(StringUtility.isNullOrEmpty(subtitle) ? View.GONE : View.VISIBLE);

        TextView extraTextView = (TextView) root.findViewById(R.id.list_item_extra_text);
        extraTextView.setText(extraText);
        extraTextView.setVisibility(StringUtility.isNullOrEmpty(extraText) ? View.GONE : View.VISIBLE);

        // PopupHelper checks this tag to decide on clickability, and navigateToDetail opens it.
        root.setTag(urlString);
    }

    /**
     * Nx URL is different depending on if there are multiple, or just one item
     * in a location. This also sets the title, subtitle and extra text.
     * @param location
     */
    protected void initDetailUrlAndTitle(LocationWrapperFactory.BaseLocation location) {
        // A null location leaves the title, subtitle, extra text and URL as the previous item set
        // them.
        if (location == null)
            return;

        // Reset here because only the single-item branch fills it.
        extraText = "";

        if (location.hasMergedLocations()) {
            title = "";
            subtitle = location.tallyMergedLocations();
            String list_oids = StringUtility.componentsJoinedByString(new ArrayList<>(location.getMergedLocationOids()), ",");
            urlString = String.format("nx://itemsAtLocation?location_oids=%s&map_oid=%s", list_oids, _mapOid );

        } else {
            boolean multipleItemsBool = location.hasManyThings();
            boolean similarLocationBool = location.shouldUseListUrl();

            // With many things at the location, the location name is the title and a tally is the
            // subtitle. With one thing, the entity name, its start-end date and the location name
            // are shown.
            if (multipleItemsBool) {
                title = location.getName();
                subtitle = location.tallyThingsAtLocation();
            } else {
                title = location.getEntityName();
                subtitle = location.getStartEndDate();
                extraText = location.getName();
            }

            if (similarLocationBool) {
                urlString = String.format("nx://itemsAtLocation?location_oid=%s&map_oid=%s",
                        location.getLocationOid(), _mapOid);
            } else {
                urlString = NavigatorUrl.detailUrlWithTableNameAndOid(
                        location.getEntityTableName(), location.getEntityOid());
            }
        }
    }
}//end SummaryPopup

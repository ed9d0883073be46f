package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONObject;

/**
 * The user's badge for the active event (nx://myBadge, side menu "My Badge"): the badge image cached in
 * {@link MyBadgeCache} under the event's oid (its "image_url") above the user's name; without a cached badge, a
 * message that the badge isn't available.
 */
@Instrumented
public class MyBadgeDialogFragment extends DialogFragment implements TraceFieldInterface {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        JSONObject badge = new MyBadgeCache().getBadgeInfo(ActiveEventHelper.getActiveEvent(this).getOid());
        String imageUrl = badge.optString("image_url");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_menu_my_badge)
                .setPositiveButton(R.string.universal_close, null);
        if (TextUtils.isEmpty(imageUrl)) {
            builder.setMessage(R.string.my_badge_unavailable);
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_badge_dialog, null);
            ImageLoader.loadImage((ImageView) view.findViewById(R.id.my_badge_image), imageUrl);
            ((TextView) view.findViewById(R.id.my_badge_name)).setText(User.getInstance().getDisplayName());
            builder.setView(view);
        }
        return builder.create();
    }
}

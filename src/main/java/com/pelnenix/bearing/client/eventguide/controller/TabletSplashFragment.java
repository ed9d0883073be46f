package com.pelnenix.bearing.client.eventguide.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * The event guide's home on tablets (nx://home): the event's lockup (icon and name) above the launch area's grid of
 * launch buttons, laid out for the larger screen ({@code R.layout.tablet_splash}).
 */
@Instrumented
public class TabletSplashFragment extends LaunchAreaFragment {

    @Override
    protected int getContentId() {
        return R.layout.tablet_splash;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Event event = ActiveEventHelper.getActiveEvent(this);
        ImageLoader.loadImage((ImageView) view.findViewById(R.id.event_lockup_icon), event.getEventThumbUrl());
        ((TextView) view.findViewById(R.id.event_lockup_title)).setText(event.getName());
    }
}

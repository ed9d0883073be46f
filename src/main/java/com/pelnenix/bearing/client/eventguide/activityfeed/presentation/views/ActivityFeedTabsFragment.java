package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;

/**
 * The activity feed's home (nx://eventCompass; the event guide's home page when the event's default home is the
 * activity feed): the host of the feed's tabs ({@code R.layout.activity_feed_tabs}). The feed screens that go in it
 * are not written yet, so the host is empty.
 */
public class ActivityFeedTabsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_feed_tabs, container, false);
    }
}

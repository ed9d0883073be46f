/*
 * Supplies a location's values to the getters that BasicMainSectionDataBinder declares, reading
 * the name, URL, note, bookmark and callback from one LocationDetailMainSection, while the link
 * text comes from a string resource and the subtitle and detail are always null.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.LocationDetailMainSection;

/**
 * A location's main section: its name and a link to it on its map.
 */
public class LocationDetailMainSectionDataBinder extends BasicMainSectionDataBinder {

    private final LocationDetailMainSection data;

    public LocationDetailMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, LocationDetailMainSection data) {
        super(adapter);
        this.data = data;
    }

    @Override
    protected String getName() {
        return data.getName();
    }

    @Override
    protected String getSubtitle() {
        // A location has no subtitle line, so null is returned for every location.
        return null;
    }

    @Override
    protected String getDetail() {
        return null;
    }

    @Override
    protected String getLinkText() {
        // Read through the application context, so the same string resource is used whichever
        // screen shows the location.
        return ApplicationDelegate.getContext().getString(R.string.location_detail_view_on_map);
    }

    @Override
    protected String getLinkUrl() {
        return data.getUrl();
    }

    @Override
    protected boolean hasNote() {
        return data.hasNote();
    }

    @Override
    protected boolean isBookmarked() {
        return data.isBookmarked();
    }

    @Override
    protected BasicDetailMainCallback getCallback() {
        // Clicks go to whatever callback the section data carries, so that object must be set on
        // the section before the buttons are used.
        return data.getDetailMainCallback();
    }
}

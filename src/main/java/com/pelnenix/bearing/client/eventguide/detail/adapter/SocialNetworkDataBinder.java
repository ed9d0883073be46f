/*
 * Builds the rows once, in the constructor, from the location's three URLs, and hands them to
 * TextRowDataBinder, which shows each row's text and passes the tapped row to onClick. Each row is
 * a two-element array holding the network's name at index 0 and its URL at index 1.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A location's social network pages (Twitter, Facebook, LinkedIn), each opened in the browser.
 */
public class SocialNetworkDataBinder extends TextRowDataBinder<String[]> {

    public SocialNetworkDataBinder(RecyclerViewDataBindAdapter adapter, Location location) {
        super(adapter, networks(location));
    }

    /**
     * The order is fixed as Twitter, Facebook, LinkedIn. A network whose URL is null or empty is
     * left out, so a location with none of the three gives an empty list and no rows.
     */
    private static List<String[]> networks(Location location) {
        List<String[]> networks = new ArrayList<>();
        String[][] all = {{"Twitter", location.getTwitterUrl()}, {"Facebook", location.getFacebookUrl()},
                {"LinkedIn", location.getLinkedinUrl()}};
        for (String[] network : all) {
            if (!TextUtils.isEmpty(network[1])) {
                networks.add(network);
            }
        }
        return networks;
    }

    @Override
    protected String getLabel(int position, String[] network) {
        // No row has a label.
        return null;
    }

    @Override
    protected String getText(String[] network) {
        return network[0];
    }

    @Override
    protected void onClick(View view, String[] network) {
        try {
            // A view intent for the parsed URL lets the system choose which app opens it.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(network[1])));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the URI, the tap is only logged; without the catch the
            // exception would propagate out of the click handler.
            CCLogger.warn("SocialNetworkDataBinder", "onClick", "no app opens " + network[1]);
        }
    }
}

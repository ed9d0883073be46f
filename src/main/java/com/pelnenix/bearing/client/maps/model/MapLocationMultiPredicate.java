/*
 * Accepts a map location when any one of several filter words is found in it, stopping at the
 * first word that matches.
 */
package com.pelnenix.bearing.client.maps.model;

import com.pelnenix.bearing.client.maps.model.location.VMapLocation;
import com.pelnenix.util.CollectionUtility;

public class MapLocationMultiPredicate implements CollectionUtility.Predicate<VMapLocation> {

    final String[] filter;

    public MapLocationMultiPredicate(String[] filter){
        this.filter = filter;

    }
    @Override
    public boolean apply(VMapLocation input) {
        // An empty filter array matches nothing and returns false; a null array throws on
        // iteration.
        for (String filter_word : filter) {
            if (input.containsString(filter_word)) {
                return true;
            }
        }
        return false;
    }
}

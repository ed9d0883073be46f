/*
 * Decides which location markers the map shows and relays results to whoever draws them. Three
 * footer buttons pick a filter mode, which is applied to a lazily created data source before it
 * loads. The data source calls back into this manager, which forwards each callback to a weakly
 * held delegate that adds or removes markers. The selected button's id is kept in _selected and
 * parcelled with the map and data source. initViews must run before any of the show or
 * selectDefaultButton methods, because those dereference the button fields it fills in.
 */
package com.pelnenix.bearing.client.maps.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.model.Map;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class MapMarkerManager implements Parcelable, CCMapConstants, MapMarkerDataSource.MapMarkerDataSourceDelegate {

    private static final String TAG = "MapMarkerManager";
    Map _map;
    /**
     * Weak, so this manager does not keep the delegate alive; getDelegate returns null once it is
     * collected, and most callers check for that.
     */
    WeakReference<MapMarkerManagerDelegate> _delegate;
    MapMarkerDataSource _dataSource;
    /**
     * View id of the active footer button, or 0 when none is active; it survives a parcel round
     * trip.
     */
    int _selected;
    LocationWrapperFactory.BaseLocation currentCalloutLocation;
    /**
     * Refilled on each initViews call, so click handling and deselection only reach the views
     * found in the latest root view.
     */
    final Set<View> _buttons;

    View _allLocations;
    View _bookmarks;
    View _reminders;

    public MapMarkerManager(Map map, MapMarkerManagerDelegate delegate) {
        _map = map;
        _buttons = new HashSet<View>();
        setDelegate(delegate);
    }

    /**
     * The data-source delegate link is not parcelled, so it is reattached here; if the parcel held
     * no data source, getDataSource builds a fresh one. The manager's own delegate and views are
     * not restored, so setDelegate and initViews are still needed.
     */
    public MapMarkerManager(Parcel parcel) {
        readFromParcel(parcel);
        getDataSource().setDelegate(this);
        _buttons = new HashSet<View>();
    }

    //MapMarkerManager is responsible for creating a MapMarkerDataSource and setting itself as the delegate
    public MapMarkerDataSource getDataSource() {
        // Created on first use, so the data source is only built once something asks for markers.
        if (_dataSource == null) {
            _dataSource = new MapMarkerDataSource(_map);
            _dataSource.setDelegate(this);
        }
        return _dataSource;
    }

    public void setDelegate(MapMarkerManagerDelegate delegate) {
        _delegate = new WeakReference<MapMarkerManagerDelegate>(delegate);
    }

    public MapMarkerManagerDelegate getDelegate() {
        return _delegate != null ? _delegate.get() : null;
    }


    @Override
    public void onReceiveResults(LocationWrapperFactory.BaseLocation... locations) {
        if (getDelegate() != null) {
            getDelegate().showMarkersAtLocations(locations);
        }
    }

    @Override
    public void onNoMoreResults(boolean endOfBatch) {
        if (getDelegate() != null) {
            getDelegate().onNoMoreResults(endOfBatch);
        }
    }

    @Override
    public void onNoResults() {
        if (getDelegate() != null) {
            getDelegate().onNoResultsForSearch();
        }
    }

    @Override
    public void setCurrentCalloutLocation(LocationWrapperFactory.BaseLocation currentCalloutLn) {
        currentCalloutLocation = currentCalloutLn;
    }

    public LocationWrapperFactory.BaseLocation getCurrentCalloutLocation() {
        return currentCalloutLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_map, flags);
        dest.writeParcelable(_dataSource, flags);
        dest.writeInt(_selected);
    }

    void readFromParcel(Parcel parcel) {
        _map = parcel.readParcelable(Map.class.getClassLoader());
        _dataSource = parcel.readParcelable(MapMarkerDataSource.class.getClassLoader());
        _selected = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * After the buttons are looked up, the one whose id equals _selected is highlighted again, for
     * example after a restore from a parcel. Click listeners are attached only after the set is
     * rebuilt.
     */
    public void initViews(View rootView) {
        if (rootView == null) {
            return;
        }
        _buttons.clear();
        _allLocations = rootView.findViewById(R.id.cc_event_map_footer_location);
        _bookmarks = rootView.findViewById(R.id.cc_event_map_footer_bookmark);
        _reminders = rootView.findViewById(R.id.cc_event_map_footer_reminder);
        _buttons.add(_allLocations);
        _buttons.add(_bookmarks);
        _buttons.add(_reminders);
        for (View button : _buttons) {
            if (button.getId() == _selected) {
                button.setSelected(true);
            }
        }
        initButtonClickAction(rootView);
    }


    /**
     * Clicking the active button turns it off: _selected returns to 0 and only the NONE filter is
     * loaded. Otherwise the search is cleared and the button's String tag picks the filter. For
     * example, clicking bookmarks while all-locations is active sets _selected to the bookmarks
     * id, clears markers, calls showBookmarkedMarkers, and the loop then deselects all-locations.
     */
    protected synchronized void updateSelectedState(View button) {
        _selected = button.getId();
        clearMarkers();
        if (button.isSelected()) {
            button.setSelected(false);
            _selected = 0;
            showPersistentOnly();
        } else {
            getDelegate().clearSearch(button);
            String tag = (String) button.getTag();
            showMarkersForView(tag);
            for (View otherButton : _buttons) {
                if (otherButton.getId() != _selected) {
                    otherButton.setSelected(false);
                }
            }
        }
    }

    protected void initButtonClickAction(View rootView) {
        if (rootView == null) {
            return;
        }


        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelectedState(view);
            }
        };

        for (View button : _buttons) {
            button.setOnClickListener(buttonClick);
        }


    }

    /**
     * An unrecognised or null tag loads nothing, and _selected keeps the id its caller already
     * set.
     */
    protected void showMarkersForView(String buttonTag) {
        if ("allLocations".equals(buttonTag)) {
            showAllMarkers();
        } else if ("bookmarks".equals(buttonTag)) {
            showBookmarkedMarkers();
        } else if ("reminders".equals(buttonTag)) {
            showReminderMarkers();
        }
    }

    /**
     * Used before searches, so no filter button looks active while search results are on the map.
     */
    public void clearButtonStates() {
        for (View button : _buttons) {
            button.setSelected(false);
        }
        _selected = 0;
    }

    /**
     * Loads with filter NONE and changes no button state.
     */
    public void showPersistentOnly() {
        getDataSource().applyFilter(MapFilterMode.NONE).load();
    }

    /**
     * The data source is told to load before the button is highlighted; the highlight and
     * _selected do not depend on whether results arrive.
     */
    public void showAllMarkers() {
        getDataSource().applyFilter(MapFilterMode.ALL).load();
        _allLocations.setSelected(true);
        _selected = _allLocations.getId();
    }

    /**
     * Markers are cleared first, so the delegate starts from an empty map before reloaded results
     * come in.
     */
    public void reload() {
        clearMarkers();
        getDataSource().reload();
    }

    public void showBookmarkedMarkers() {
        getDataSource().applyFilter(MapFilterMode.BOOKMARKS).load();
        _bookmarks.setSelected(true);
        _selected = _bookmarks.getId();
    }

    public void showReminderMarkers() {
        getDataSource().applyFilter(MapFilterMode.REMINDERS).load();
        _reminders.setSelected(true);
        _selected = _reminders.getId();
    }

    public void searchForMarkers(String searchTerm){
        clearMarkers();
        clearButtonStates();
        getDataSource().search(searchTerm);
    }

    /**
     * A null or empty id array is ignored entirely, leaving the current markers and button states
     * untouched.
     */
    public void searchForMarkers(Object[] location_ids){
        if (location_ids != null && location_ids.length > 0) {
            clearMarkers();
            clearButtonStates();
            getDataSource().search(location_ids);
        }
    }


    public void clearMarkers() {
        if (getDelegate() != null) {
            getDelegate().removeAllMarkers();
        }
    }

    /**
     * An existing selection is kept in _selected, but the all-locations button is highlighted
     * anyway, and no markers are loaded. With bookmarks stored, _selected stays the bookmarks id.
     */
    public void selectDefaultButton() {
        if (_selected == 0) {
            _selected = _allLocations.getId();
        }
        _allLocations.setSelected(true);
    }

    /**
     * Receives marker batches and empty-result signals, and is asked to wipe markers or the search
     * when a filter button is clicked.
     */
    public interface MapMarkerManagerDelegate {
        void showMarkersAtLocations(LocationWrapperFactory.BaseLocation... locations);
        void removeAllMarkers();
        void clearSearch(View clickedButton);
        void onNoResultsForSearch();
        void onNoMoreResults(boolean endOfBatch);
    }


    /**
     * Restores through the parcel constructor, so the same state rules apply.
     */
    public static final Parcelable.Creator<MapMarkerManager> CREATOR = new Parcelable.Creator<MapMarkerManager>() {
        @Override
        public MapMarkerManager createFromParcel(Parcel source) {
            return new MapMarkerManager(source);
        }

        @Override
        public MapMarkerManager[] newArray(int size) {
            return new MapMarkerManager[size];
        }
    };

}

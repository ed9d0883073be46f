package com.pelnenix.bearing.client.maps.model;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.model.location.VMapLocation;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CollectionUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The locations of a map that its screen shows as markers, from the event database's view v_map_locations (each
 * location of the map, and the sessions and organizations at it). {@link #applyFilter} chooses them: all
 * ({@link MapFilterMode#ALL}), those with something the user bookmarked or has a reminder for, or, with
 * {@link MapFilterMode#NONE}, only the locations that always show (is_persisted); {@link #search(String)} finds those
 * whose names, things or times hold one of the words, {@link #search(Object[])} those of the location oids. Each
 * location gives one marker, and locations at the same point merge into one.
 * <p>
 * {@link #load()} reads them off the main thread and hands them to the delegate on it: the locations, then, for a
 * search that finds a single location, that location as the one to call out, then the end of the results. A newer
 * load drops the results of an older one.
 */
public class MapMarkerDataSource implements Parcelable, CCMapConstants {

    private final Map map;
    private MapFilterMode filterMode = MapFilterMode.NONE;
    /** The words or location oids of the current search; null while a filter applies */
    private String[] searchTerms;
    private WeakReference<MapMarkerDataSourceDelegate> delegate;
    private int generation;

    public MapMarkerDataSource(Map map) {
        this.map = map;
    }

    protected MapMarkerDataSource(Parcel in) {
        map = in.readParcelable(Map.class.getClassLoader());
        filterMode = MapFilterMode.values()[in.readInt()];
        searchTerms = in.createStringArray();
    }

    public void setDelegate(MapMarkerDataSourceDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public MapMarkerDataSource applyFilter(MapFilterMode mode) {
        filterMode = mode;
        searchTerms = null;
        return this;
    }

    public void search(String searchTerm) {
        searchTerms = searchTerm == null ? new String[0] : searchTerm.trim().split("\\s+");
        load();
    }

    public void search(Object[] locationOids) {
        searchTerms = new String[locationOids.length];
        for (int i = 0; i < locationOids.length; i++) {
            searchTerms[i] = String.valueOf(locationOids[i]);
        }
        load();
    }

    /** Loads the markers again, as last filtered or searched. */
    public void reload() {
        load();
    }

    public void load() {
        final int thisLoad = ++generation;
        final String[] terms = searchTerms;
        final MapFilterMode mode = filterMode;
        new AsyncTask<Void, Void, List<LocationWrapperFactory.BaseLocation>>() {
            @Override
            protected List<LocationWrapperFactory.BaseLocation> doInBackground(Void... voids) {
                return locations(mode, terms);
            }

            @Override
            protected void onPostExecute(List<LocationWrapperFactory.BaseLocation> locations) {
                MapMarkerDataSourceDelegate receiver = delegate != null ? delegate.get() : null;
                if (thisLoad != generation || receiver == null) {
                    return;
                }
                if (!locations.isEmpty()) {
                    receiver.onReceiveResults(locations.toArray(new LocationWrapperFactory.BaseLocation[0]));
                } else if (terms != null) {
                    receiver.onNoResults();
                }
                receiver.setCurrentCalloutLocation(terms != null && locations.size() == 1 ? locations.get(0) : null);
                receiver.onNoMoreResults(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @return the markers' locations: the rows of the map's locations that the filter or the search keep, one per
     * location, merged by point
     */
    List<LocationWrapperFactory.BaseLocation> locations(MapFilterMode mode, String[] terms) {
        Map.MapType type = map.getType();
        String sql = "SELECT * FROM v_map_locations v WHERE map_oid = ? AND "
                + (type == Map.MapType.GEO ? "latitude IS NOT NULL AND longitude IS NOT NULL" : "coordinates IS NOT NULL");
        if (terms == null && mode == MapFilterMode.NONE) {
            sql += " AND location_oid IN (SELECT oid FROM locations WHERE is_persisted = 1)";
        } else if (terms == null && mode != MapFilterMode.ALL) {
            sql += " AND EXISTS (SELECT 1 FROM " + (mode == MapFilterMode.BOOKMARKS ? "bookmarks" : "reminders")
                    + " t WHERE t.entity_table_name = v.entity_table_name AND t.entity_record_oid = v.entity_record_oid)";
        }
        sql += " ORDER BY location_name, location_oid, entity_table_name <> 'locations'";
        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper()
                .resultsForQuery(sql, new String[]{map.getOid()}, DBContext.DBContextType.EVENT);

        CollectionUtility.Predicate<VMapLocation> found = terms == null ? null : new MapLocationMultiPredicate(terms);
        java.util.Map<String, VMapLocation> byLocation = new LinkedHashMap<>();
        for (ContentValues row : rows) {
            if (byLocation.containsKey(row.getAsString("location_oid"))) {
                continue;
            }
            VMapLocation location = new VMapLocation(row);
            if (found == null || found.apply(location)) {
                byLocation.put(location.getLocationOid(), location);
            }
        }
        java.util.Map<Object, LocationWrapperFactory.BaseLocation> byPoint = new LinkedHashMap<>();
        for (VMapLocation location : byLocation.values()) {
            Object point = type == Map.MapType.GEO ? new LatLng(location.getLatitude(), location.getLongitude()) : location.getPoint();
            LocationWrapperFactory.BaseLocation marker = byPoint.get(point);
            if (marker == null) {
                byPoint.put(point, LocationWrapperFactory.initWithLocation(location, type));
            } else {
                marker.addMergedLocation(location);
            }
        }
        return new ArrayList<>(byPoint.values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(map, flags);
        dest.writeInt(filterMode.ordinal());
        dest.writeStringArray(searchTerms);
    }

    public static final Parcelable.Creator<MapMarkerDataSource> CREATOR = new Parcelable.Creator<MapMarkerDataSource>() {
        @Override
        public MapMarkerDataSource createFromParcel(Parcel source) {
            return new MapMarkerDataSource(source);
        }

        @Override
        public MapMarkerDataSource[] newArray(int size) {
            return new MapMarkerDataSource[size];
        }
    };

    public interface MapMarkerDataSourceDelegate {
        void onReceiveResults(LocationWrapperFactory.BaseLocation... locations);

        void onNoMoreResults(boolean endOfBatch);

        void onNoResults();

        void setCurrentCalloutLocation(LocationWrapperFactory.BaseLocation location);
    }
}

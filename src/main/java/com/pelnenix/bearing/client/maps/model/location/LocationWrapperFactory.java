/*
 * Builds marker models from raw map location rows. initWithLocation chooses GeoLocation for GEO
 * maps, which use latitude and longitude, and ImageLocation otherwise, which places the centre of
 * the row's bounds rectangle through mapPointToLatLng. A BaseLocation groups merged rows that
 * share one marker. On first use it loads the records at its location oid from the database, drops
 * those the user may not view, and takes its name from the record for the location itself. The
 * static tile helpers turn image coordinates into map latitude and longitude.
 */
package com.pelnenix.bearing.client.maps.model.location;

import android.content.ContentValues;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.MapPoint;
import com.pelnenix.bearing.client.model.GroupRestriction;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ItemTally;
import com.pelnenix.util.date.DateUtility;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LocationWrapperFactory implements CCMapConstants {

    private static final String TAG  = LocationWrapperFactory.class.getSimpleName();

    /**
     * Returns null when either argument is null. The source row is added as the first merged
     * location, so a new marker counts one child.
     */
    public static BaseLocation initWithLocation(VMapLocation mapLocation, Map.MapType mapType){
        if (mapLocation != null && mapType != null) {
            BaseLocation location;
            if (Map.MapType.GEO.equals(mapType)) {
                location = new GeoLocation(mapLocation.getLocationName(), mapLocation.getLocationOid(), mapLocation.getLatitude(),  mapLocation.getLongitude(), mapLocation.getName());
            } else {
                location = new ImageLocation(mapLocation.getLocationName(), mapLocation.getLocationOid(), mapLocation.getName(), mapLocation.getBounds());
            }
            location.addMergedLocation(mapLocation);
            return location;
        }
        return null;
    }

    public static abstract class BaseLocation{

        private String _locationName;
        final String _locationOid;
        private String _title;
        /**
         * Rows shown by this marker. Only their oids are counted, through the cached set below.
         */
        final List<VMapLocation> _mergedLocations;
        /**
         * Null until getThingsAtLocation first runs, and then cached for the life of the object.
         */
        private List<ContentValues> _thingsAtLocation;
        /**
         * Cache of distinct merged oids, cleared by every addMergedLocation so it is rebuilt on
         * the next read.
         */
        private HashSet<String> _locationOids;


        public BaseLocation(String locationName, String locationOid, String title) {
            _locationName = locationName;
            _locationOid = locationOid;
            _mergedLocations = new ArrayList<>();
            _thingsAtLocation = null;
            _title = title;
        }

        /**
         * The base type has no position; both subclasses override this.
         */
        public LatLng getPoint() {
            return null;
        }

        public String getLocationOid() {
            return _locationOid;
        }

        public String getName(){
            return _locationName;
        }

        /**
         * _locationName may be replaced by the location's own record once getThingsAtLocation has
         * run, so the title can change after that.
         */
        public String getTitle() {
            return !TextUtils.isEmpty(_locationName) ? _locationName : _title;
        }

        /**
         * Markers are equal when their location oids are equal, whatever their titles or merged
         * rows.
         */
        public boolean equals(Object other_loc) {
            if (other_loc instanceof BaseLocation) {
                BaseLocation other_location = (BaseLocation)other_loc;
                return getLocationOid().equals(other_location.getLocationOid());
            }
            return super.equals(other_loc);
        }

        public void addMergedLocation(VMapLocation ccMapLocation){
            _mergedLocations.add(ccMapLocation);
            _locationOids = null;
        }

        /**
         * Duplicate oids count once. Two merged rows with the same oid give a set of size 1, so
         * hasMergedLocations stays false.
         */
        public synchronized Set<String> getMergedLocationOids(){
            if (_locationOids == null) {
                _locationOids = new HashSet<String>(_mergedLocations.size());
                for (VMapLocation ccMapLocation : _mergedLocations) {
                    _locationOids.add(ccMapLocation.getLocationOid());
                }
            }
            return _locationOids;
        }


        public boolean hasMergedLocations(){
            return countChildren() > 1;
        }

        public boolean hasManyThings(){
            return countThingsAtLocation() > 1;
        }

        public boolean shouldUseListUrl(){
            return hasManyThings();
        }

        public String tallyMergedLocations(){
            return getMergedLocationTally().toString();
        }

        public String tallyThingsAtLocation(){
            return getItemTally().toString();
        }



        /**
         * Both fields come from the first visible record at the location. With neither present,
         * the result is "".
         */
        public String getStartEndDate(){
            String start_datetime = getEntityField("start_datetime");
            String end_datetime = getEntityField("end_datetime");
            return formatStartEndDate(start_datetime, end_datetime);
        }

        /**
         * "locations" marks a bare location with nothing else at it; getEntityOid then falls back
         * to the location's own oid.
         */
        public String  getEntityTableName(){
            if (getThingsAtLocation().isEmpty()) {
                return "locations";
            } else {
                return getEntityField("entity_table_name");
            }
        }

        public String getEntityOid(){
            if (getThingsAtLocation().isEmpty()) {
                return getLocationOid();
            } else {
                return getEntityField("entity_record_oid");
            }
        }

        public String getEntityName(){
            return getEntityField("entity_name");
        }

        protected ItemTally getItemTally(){
            ItemTally ttl = new ItemTally();
            for (ContentValues thing_at_location : getThingsAtLocation()) {
                ttl.increment(thing_at_location.getAsString("entity_table_name"));
            }
            return ttl;
        }

        /**
         * A one-key tally, for example {"locations": 3} for three distinct merged oids.
         */
        protected ItemTally getMergedLocationTally(){
            java.util.Map<String, Integer> tally = new HashMap<String, Integer>();
            tally.put("locations", countChildren());
            return new ItemTally(tally);
        }



        @NonNull
        protected synchronized List<ContentValues> getThingsAtLocation (){
            if (_thingsAtLocation == null) {
                Location loc = Location.findFirstByOid(Location.class, _locationOid);
                _thingsAtLocation = loc != null ? loc.getChildRelatedRecords() : new ArrayList<ContentValues>();
                if (_thingsAtLocation != null && !_thingsAtLocation.isEmpty()) {
                    //Drop records the user is not allowed to view.
                    for(int i=_thingsAtLocation.size()-1;i >= 0;i--){
                        if(!GroupRestriction.isUserAllowedToViewEntity(_thingsAtLocation.get(i).getAsString("entity_table_name"), _thingsAtLocation.get(i).getAsString("entity_record_oid"))){
                            _thingsAtLocation.remove(i);
                        }
                    }
                    // Only the first self-record is removed.
                    ContentValues to_remove = null;
                    for (ContentValues child_record : _thingsAtLocation) {
                        if (_locationOid.equals(child_record.getAsString("entity_record_oid"))) {
                            _locationName = child_record.getAsString("entity_name");
                            to_remove = child_record;
                            break;
                        }
                    }
                    if (to_remove != null) {
                        _thingsAtLocation.remove(to_remove);
                    }
                }
            }
            return _thingsAtLocation;
        }

        protected int countThingsAtLocation(){
            return getThingsAtLocation().size();
        }

        private int countChildren(){
            return getMergedLocationOids().size();
        }

        /**
         * The warning is logged and null returned when nothing is visible at the location;
         * otherwise the field is read from the first record.
         */
        private String getEntityField(String field_name) {
            if (getThingsAtLocation().isEmpty()) {
                CCLogger.warn(TAG, "getEntityField: location is empty.  Does it still exist?");
                return null;
            }
            return getThingsAtLocation().get(0).getAsString(field_name);
        }


        String formatStartEndDate (String startDatetime, String endDatetime){
            return startDatetime != null || endDatetime != null ? DateUtility.formatDisplayableStartAndEndDate(startDatetime, endDatetime) : "";
        }




    }

    public static class GeoLocation extends BaseLocation {

        LatLng _point;

        public GeoLocation(String locationName, String locationOid, Double latitude, Double longitude, String title) {
            super(locationName, locationOid, title);
            _point = new LatLng(latitude, longitude);
        }

        public LatLng getPoint(){
            return _point;
        }

        /**
         * With exactly one thing present, the list URL is used unless that thing is a location
         * record; otherwise the base rule applies (more than one thing). One event gives true;
         * zero things gives false.
         */
        public boolean shouldUseListUrl(){
            if (countThingsAtLocation() == 1) {
                return !getEntityTableName().equals("locations");
            } else {
                return super.shouldUseListUrl();
            }
        }
    }

    public static class ImageLocation extends BaseLocation {
        MapPoint _point;

        /**
         * Private, so image markers are created only inside this factory. The position is the
         * integer centre of the row's bounds.
         */
        private ImageLocation(String locationName, String locationOid, String title, Rect bounds) {
            super(locationName, locationOid, title);
            _point = new MapPoint(bounds.centerX(), bounds.centerY());
        }

        public LatLng getPoint(){
            return mapPointToLatLng(_point);
        }


        /**
         * A bare location reports a null table name on image maps rather than "locations".
         */
        public String getEntityTableName(){
            String entityTableName = super.getEntityTableName();
            if("locations".equals(entityTableName)){
                return null;
            }
            return entityTableName;
        }
    }


    private static LatLngBounds boundsOfTile(final int nXTile, final int nYTile, final int zoomLevel) {
        // v is the number of tiles per side at this zoom; at zoom 19 it is 524288.
        final int v = 1 << zoomLevel;


        // West edge of the column. Tile x = 0 gives -180, and each column adds 360/v degrees.
        final double lng = ((360.0 / (double) v) * (double)nXTile) + -180.0;

        final double _v = 180.0 - (((double)nYTile / (double) v) * 360.0);


        final double lat = toLatitude(_v);

        // The southwest corner uses the next row (y + 1) for its latitude; the northeast corner
        // uses row y and the next column's longitude.
        return new LatLngBounds(new LatLng(toLatitude(180.0 - ((((double)nYTile + 1.0) / (double) v) * 360.0)), lng), new LatLng(lat, lng + (360.0 / (double) v)));
    }

    /**
     * Height in degrees of tile row 1 at zoom 19, near the top edge, recomputed on every call.
     */
    private static double distanceOfTile() {
        final LatLngBounds bounds = boundsOfTile(0, 1, 19);
        return bounds.northeast.latitude - bounds.southwest.latitude;
    }

    /**
     * Inverse Mercator. For example, n = 0 gives exp(0) = 1 and atan(1) = π/4, doubled to π/2,
     * which is 90°, minus 90 = 0.
     */
    public static double toLatitude(final double n){
        return Math.toDegrees(Math.atan(Math.exp(Math.toRadians(n))) * 2.0) - 90.0;

    }

    public static LatLng mapPointToLatLng(final MapPoint point){
        //extent of the map point space, used to normalize coordinates
        final double x_max = 5.35E08;
        //get longitude value
        final double longitude = ((point.getX() * 360.0) / x_max) - 180.0;

        final double y = (point.getY() * (Math.PI * 2)) / x_max;
        final double expY = Math.exp(Math.PI - y);
        // 0.5·(e^a − e^−a) is sinh(π − y), so atan of it is the inverse Mercator latitude. y =
        // 2.675E08 gives y′ = π and latitude 0 before the offset.
        final double atanY = Math.atan(0.5 * (expY - Math.exp(-1 * (Math.PI - y))));

        // Every result is shifted south by 30 heights of the reference tile.
        final double latitude = ((atanY) * (180 / Math.PI)) - (distanceOfTile() * 30);


        final LatLng latlng = new LatLng(latitude, longitude);
        return latlng;


    }

}

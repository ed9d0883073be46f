/*
 * Wraps one raw location row and copies its fields out at construction. Only the raw row is
 * parcelled, and reading it back reruns init, so every derived field is rebuilt. The copied fields
 * serve search matching through containsString and marker building, and the coordinates string
 * gives the image bounds and centre.
 */
package com.pelnenix.bearing.client.maps.model.location;

import android.content.ContentValues;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.MapPoint;
import com.pelnenix.util.GeometryUtility;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

public class VMapLocation implements Parcelable, CCMapConstants {
    /**
     * The only state written to a parcel; all other fields are derived from it.
     */
    ContentValues _contentValues;
    String _entityName;
    String _locationName;
    String _locationOid;
    String _coordinates;
    String _startEndDate;
    Double _latitude;
    Double _longitude;
    String _tableName;
    String _entityRecordOid;

    public VMapLocation(ContentValues rawLocation) {
        _contentValues = rawLocation;
        init(rawLocation);
    }
    public VMapLocation(Parcel in) {
        _contentValues = in.readParcelable(null);
        init(_contentValues);
    }
    /**
     * The display name falls back to activity_name when entity_name is missing. Latitude and
     * longitude stay null when the row lacks them.
     */
    void init(ContentValues rawLocation) {
        _entityName = rawLocation.getAsString("entity_name");
        if (_entityName == null) {
            _entityName = rawLocation.getAsString("activity_name");
        }
        _locationName = rawLocation.getAsString("location_name");
        _locationOid = rawLocation.getAsString("location_oid");
        _coordinates = rawLocation.getAsString("coordinates");
        _startEndDate = formatStartEndDate(rawLocation.getAsString("start_datetime"), rawLocation.getAsString("end_datetime"));
        _tableName = rawLocation.getAsString("entity_table_name");
        _entityRecordOid = rawLocation.getAsString("entity_record_oid");

        _latitude = rawLocation.getAsDouble("latitude");
        _longitude = rawLocation.getAsDouble("longitude");

    }

    /**
     * A null needle never matches. Entity and location names match as case-insensitive substrings,
     * the date text as a case-sensitive substring, and the oid only exactly. Needle "hall" matches
     * location name "Main Hall".
     */
    public boolean containsString(String needle){
        return needle != null && (StringUtility.stringInStringIgnoreCase(_entityName, needle) || StringUtility.stringInStringIgnoreCase(_locationName, needle) || _startEndDate.contains(needle) || _locationOid.equals(needle));

    }



    public String getLocationName(){
        return _locationName;
    }

    public String getName (){
        return _entityName;
    }


    public String getCoordinates(){
        return _coordinates;
    }

    public String getLocationOid(){
        return _locationOid;
    }

    public Double getLatitude (){
        return _latitude;
    }


    public Double getLongitude (){
        return _longitude;
    }

    /**
     * Returns "" when both ends are missing, so the date text is a string even without dates.
     */
    String formatStartEndDate(String startDatetime, String endDatetime){
        if (startDatetime == null && endDatetime == null) {
            return "";
        }
        return DateUtility.formatDisplayableStartAndEndDate(startDatetime, endDatetime);
    }

    /**
     * Parses the coordinates string afresh on every call.
     */
    public Rect getBounds(){
        GeometryUtility geo_utility = new GeometryUtility();
        return geo_utility.rectangleFromString(getCoordinates());
    }

    /**
     * The centre comes from integer Rect arithmetic, so odd spans round toward the top-left.
     */
    public MapPoint getPoint(){
        Rect bounds = getBounds();
        return new MapPoint(bounds.centerX(), bounds.centerY());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the raw row, which the Parcel constructor reads back.
        dest.writeParcelable(_contentValues, 0);
    }

    public static final Parcelable.Creator<VMapLocation> CREATOR = new Parcelable.Creator<VMapLocation>() {
        @Override
        public VMapLocation createFromParcel(Parcel source) {
            return new VMapLocation(source);
        }

        @Override
        public VMapLocation[] newArray(int size) {
            return new VMapLocation[size];
        }
    };

}

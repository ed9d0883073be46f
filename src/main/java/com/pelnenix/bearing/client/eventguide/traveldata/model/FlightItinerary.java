/*
 * Turns one flight entry of travel data into rows for a detail card and defines the order in which
 * flights are sorted. generateDetailedListItem builds a header from the flight icon and the
 * departure time. It then appends one row per field through the TravelData helpers, which drop
 * fields that are missing, empty or fail to parse. compareTo reads the departure timestamp from
 * the same JSON content on each call, so sorting a list of flights puts them in departure order.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewHeaderItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlightItinerary extends TravelData implements Comparable<FlightItinerary> {

    public FlightItinerary() {
    }

    @Override
    public List<Object> generateDetailedListItem() {

        // The order of the calls below is the order the rows appear on the card; only the header
        // is always added.
        List<Object> viewItemList = new ArrayList<>();

        // Header for the card will be the flight icon, and date of flight
        TravelDataViewHeaderItem headerItem = new TravelDataViewHeaderItem.Builder()
                .icon(getIcon())
                .date(getCalendarFromKey("departing_datetime"))
                .build();

        // Add header item
        viewItemList.add(headerItem);

        addTravelDataViewItemTypeString(viewItemList, "passenger_name", R.string.travel_data_flight_passenger_name);
        addTravelDataViewItemTypeString(viewItemList, "airline_name", R.string.travel_data_flight_airline);
        addTravelDataViewItemTypeString(viewItemList, "number", R.string.travel_data_flight_flight_number);
        addTravelDataViewItemTypeString(viewItemList, "confirmation", R.string.travel_data_flight_confirmation_number);
        addTravelDataViewItemTypeString(viewItemList, "departing_location", R.string.travel_data_flight_departing_from);
        // The same departing timestamp feeds two rows: type 0 under the date title and type 1
        // under the time title. An unparseable value drops both rows, and the header above then
        // gets a null date.
        addTravelDataViewItemTypeCalendar(viewItemList, "departing_datetime", R.string.travel_data_flight_departure_date, 0);
        addTravelDataViewItemTypeCalendar(viewItemList, "departing_datetime", R.string.travel_data_flight_departure_time, 1);
        addTravelDataViewItemTypeString(viewItemList, "arriving_location", R.string.travel_data_flight_arriving_to);
        addTravelDataViewItemTypeCalendar(viewItemList, "arriving_datetime", R.string.travel_data_flight_arrival_date, 0);
        addTravelDataViewItemTypeCalendar(viewItemList, "arriving_datetime", R.string.travel_data_flight_arrival_time, 1);
        addTravelDataViewItemTypeString(viewItemList, "class", R.string.travel_data_flight_class);
        addTravelDataViewItemTypeString(viewItemList, "seat", R.string.travel_data_flight_seat_number);
        addTravelDataViewItemTypeString(viewItemList, "note", R.string.travel_data_flight_passenger_note);

        return viewItemList;
    }

    /**
     * Flights without a parseable departure sort after dated ones, and two undated flights compare
     * equal, so a stable sort keeps their input order. Dated flights compare by instant, not
     * wall-clock time: a departure at 10:00+02:00 (08:00 UTC) sorts before one at 09:00+00:00.
     */
    @Override
    public int compareTo(@NonNull FlightItinerary flightItinerary) {
        final String key = "departing_datetime";
        Calendar thisFlightItinerary = this.getCalendarFromKey(key);
        Calendar otherFlightItinerary = flightItinerary.getCalendarFromKey(key);

        if (thisFlightItinerary == null && otherFlightItinerary != null) {
            return 1;
        } else if (thisFlightItinerary != null && otherFlightItinerary == null) {
            return -1;
        } else if (thisFlightItinerary == null) {
            return 0;
        } else {
            return thisFlightItinerary.compareTo(otherFlightItinerary);
        }
    }

    /**
     * Also supplies the icon for the header built in generateDetailedListItem.
     */
    public int getIcon() {
        return R.drawable.travel_icon;
    }
}

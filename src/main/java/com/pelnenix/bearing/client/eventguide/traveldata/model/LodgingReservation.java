/*
 * Turns one hotel reservation entry into rows for a detail card and orders reservations by
 * check-in. generateDetailedListItem puts a header with the hotel icon and check-in date first,
 * then fills field rows through the TravelData helpers, which skip missing, empty or unparseable
 * values. compareTo parses check_in from the JSON content on every call, so sorting a list of
 * reservations orders it by check-in date.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewHeaderItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LodgingReservation extends TravelData implements Comparable<LodgingReservation> {

    public LodgingReservation() {
    }

    @Override
    public List<Object> generateDetailedListItem() {

        List<Object> viewItemList = new ArrayList<>();

        // Header for the card will be the hotel icon, and check-in date
        TravelDataViewHeaderItem headerItem = new TravelDataViewHeaderItem.Builder()
                .icon(getIcon())
                .date(getCalendarFromKey("check_in"))
                .build();

        // Add header item
        viewItemList.add(headerItem);

        addTravelDataViewItemTypeString(viewItemList, "guest_name", R.string.travel_data_hotel_guest_name);
        addTravelDataViewItemTypeString(viewItemList, "confirmation", R.string.travel_data_hotel_booking_confirmation_number);
        addTravelDataViewItemTypeString(viewItemList, "lodging_name", R.string.travel_data_hotel_name);
        addTravelDataViewItemTypeString(viewItemList, "address", R.string.travel_data_hotel_address);
        addTravelDataViewItemTypeString(viewItemList, "phone_number", R.string.travel_data_hotel_phone);
        // Check-in and check-out each give a single row of type 0 under a date title, with no
        // second type 1 row of the kind flights add for times.
        addTravelDataViewItemTypeCalendar(viewItemList, "check_in", R.string.travel_data_hotel_checkin_date, 0);
        addTravelDataViewItemTypeCalendar(viewItemList, "check_out", R.string.travel_data_hotel_checkout_date, 0);
        addTravelDataViewItemTypeString(viewItemList, "room_type", R.string.travel_data_hotel_room_type);
        addTravelDataViewItemTypeString(viewItemList, "roommate", R.string.travel_data_hotel_roommate);

        return viewItemList;
    }

    /**
     * A reservation whose check_in is missing or unparseable returns 1 against a dated one, so it
     * lands after all dated reservations. Two undated ones compare equal, and dated ones compare
     * by instant, so offsets in the timestamps are accounted for.
     */
    @Override
    public int compareTo(@NonNull LodgingReservation lodgingReservation) {
        final String key = "check_in";
        Calendar thisLodgingReservation = this.getCalendarFromKey(key);
        Calendar otherLodgingReservation = lodgingReservation.getCalendarFromKey(key);

        if (thisLodgingReservation == null && otherLodgingReservation != null) {
            return 1;
        } else if (thisLodgingReservation != null && otherLodgingReservation == null) {
            return -1;
        } else if (thisLodgingReservation == null) {
            return 0;
        } else {
            return thisLodgingReservation.compareTo(otherLodgingReservation);
        }
    }

    public int getIcon() {
        return R.drawable.hotel_icon;
    }
}

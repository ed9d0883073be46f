/*
 * Holds the result of one travel data load: sorted flights, sorted hotel reservations and the time
 * of the last sync. Instances come only from Builder, whose unset fields stay null, so each getter
 * may return null.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import java.util.Calendar;
import java.util.List;

public class TravelDataSet {

    private List<FlightItinerary> flights;
    private List<LodgingReservation> hotels;
    private Calendar lastUpdatedAt;

    // Only TravelDataSet.Builder should be able to create an instance.
    private TravelDataSet(Builder builder) {
        this.flights = builder.flights;
        this.hotels = builder.hotels;
        this.lastUpdatedAt = builder.lastUpdatedAt;
    }

    /**
     * Counts how many of the two categories have at least one entry, giving 0 to 2; for example,
     * three flights and null hotels give 1.
     */
    public int getNumOfKind() {
        int num = 0;
        if (flights != null && flights.size() > 0) {
            num++;
        }
        if (hotels != null && hotels.size() > 0) {
            num++;
        }
        return num;
    }

    public List<FlightItinerary> getFlights() {
        return flights;
    }

    public List<LodgingReservation> getHotels() {
        return hotels;
    }

    public Calendar getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public static class Builder {

        private List<FlightItinerary> flights;
        private List<LodgingReservation> hotels;
        private Calendar lastUpdatedAt;

        /**
         * Passes the builder's list references straight through, so later changes to those lists
         * show in the built set.
         */
        public TravelDataSet build() {
            return new TravelDataSet(this);
        }

        public Builder flights(List<FlightItinerary> flights) {
            this.flights = flights;
            return this;
        }

        public Builder hotels(List<LodgingReservation> hotels) {
            this.hotels = hotels;
            return this;
        }

        public Builder lastUpdatedAt(Calendar lastUpdatedAt) {
            this.lastUpdatedAt = lastUpdatedAt;
            return this;
        }

    }
}

/*
 * Loads the travel data of one event off the main thread and packs it into a TravelDataSet.
 * loadInBackground queries the attachments content provider for the event's attachment of kind
 * "traveldata; v1" and parses the first row's JSON content into sorted flight and lodging lists.
 * It also parses that row's last_sync column into a Calendar. A failure in any step leaves that
 * part unset instead of aborting, so a TravelDataSet is always returned. onStartLoading chooses
 * between delivering a held result and starting a new background load.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDataAsyncTaskLoader extends AsyncTaskLoader<TravelDataSet> {

    /**
     * Result held for redelivery by onStartLoading; null there means a fresh load is forced.
     */
    TravelDataSet data;
    String eventOid;

    public TravelDataAsyncTaskLoader(Context context, String eventOid) {
        super(context);
        this.eventOid = eventOid;
    }

    @Override
    public TravelDataSet loadInBackground() {
        TravelDataSet.Builder travelDataSetBuilder = new TravelDataSet.Builder();

        // Get travel data from Attachment content provider
        final String []  projection = new String[]{"content",
                                                   "last_sync"};

        Cursor cursor = null;
        try {
            // Only the two columns read below are requested. A null cursor or an empty result
            // skips all parsing and yields a set with every field null.
            cursor = AttachmentsContentProvider.defaultQuery(getContext().getContentResolver(), eventOid, "traveldata; v1", projection, true);

            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // Only the first row is used, even if the query returns more.
                    JSONObject travelDataJSON = new JSONObject(cursor.getString(cursor.getColumnIndex("content")));

                    // optJSONArray returns null when the key is missing or not an array. A null or
                    // empty array leaves flights unset in the builder, so getFlights then returns
                    // null rather than an empty list.
                    JSONArray flightDataJSONArray = travelDataJSON.optJSONArray("flight_itineraries");

                    if (flightDataJSONArray != null && flightDataJSONArray.length() > 0) {

                        List<FlightItinerary> flightItineraries = new ArrayList<>(flightDataJSONArray.length());

                        for (int i = 0; i < flightDataJSONArray.length(); i++) {
                            FlightItinerary flightItinerary = new FlightItinerary();
                            // optJSONObject gives null for an element that is not an object. Such
                            // an itinerary has no content, all its lookups return null, and
                            // compareTo sorts it to the end.
                            flightItinerary.setContent(flightDataJSONArray.optJSONObject(i));
                            flightItineraries.add(flightItinerary);
                        }

                        // Sorts with FlightItinerary.compareTo, earliest departure first and
                        // undated entries last.
                        Collections.sort(flightItineraries);

                        travelDataSetBuilder.flights(flightItineraries);
                    }

                    JSONArray lodgingDataJSONArray = travelDataJSON.optJSONArray("lodging_reservations");

                    if (lodgingDataJSONArray != null && lodgingDataJSONArray.length() > 0) {
                        List<LodgingReservation> lodgingReservations = new ArrayList<>(lodgingDataJSONArray.length());

                        for (int i = 0; i < lodgingDataJSONArray.length(); i++) {
                            LodgingReservation lodgingReservation = new LodgingReservation();
                            lodgingReservation.setContent(lodgingDataJSONArray.optJSONObject(i));
                            lodgingReservations.add(lodgingReservation);
                        }

                        Collections.sort(lodgingReservations);

                        travelDataSetBuilder.hotels(lodgingReservations);
                    }

                    // last_sync is parsed with the same pattern and kept offset as
                    // TravelData.getCalendarFromKey. A parse failure is logged, and lastUpdatedAt
                    // stays null while the flights and hotels already set remain.
                    String lastUpdatedAt = cursor.getString(cursor.getColumnIndex("last_sync"));
                    if (!TextUtils.isEmpty(lastUpdatedAt)) {
                        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
                        try {
                            travelDataSetBuilder.lastUpdatedAt(dateTimeFormatter.withOffsetParsed().parseDateTime(lastUpdatedAt)
                                    .toCalendar(null));
                        }catch(IllegalArgumentException e) {
                            String message = lastUpdatedAt;
                            CCLogger.error(TravelData.class,"getCalendarFromKey","Error parsing date: "+message+"\n Error: "+e.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, since every later lookup
                    // uses opt methods, so malformed content gives a set with no flights, hotels
                    // or update time.
                    CCLogger.error(TravelDataAsyncTaskLoader.class, "loadInBackground", "unable to parse travel data to JSONObject: " + e.getMessage());
                }
            }
        } finally {
            // Closing in finally releases the cursor even when parsing throws an unchecked
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return travelDataSetBuilder.build();
    }

    /**
     * A held result is delivered at once. A new load is forced when a content change was flagged
     * or nothing is held, so a start with no held result always loads.
     */
    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }
}

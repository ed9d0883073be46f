/*
 * Shows the travel data that a loader fetches for the active event. onCreate inflates the layout
 * into the container, attaches an inner adapter to the RecyclerView and starts loader 0.
 * onLoadFinished turns flights and then hotels into one flat list of header and row objects, which
 * the adapter reads by position. That shared list is the adapter's only data, so it is rebuilt in
 * full before each notifyDataSetChanged. The last-updated label and the empty state are switched
 * from the same loaded set.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.view;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.traveldata.model.TravelData;
import com.pelnenix.bearing.client.eventguide.traveldata.model.TravelDataAsyncTaskLoader;
import com.pelnenix.bearing.client.eventguide.traveldata.model.TravelDataSet;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewHeaderItem;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewItem;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.view.EmptyListViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's travel data ({@code nx://travelData}): a card per flight, then per hotel stay, in time order, each
 * with its header (icon, day) and the rows its data has; when it was last updated; or an empty state.
 */
public class TravelDataActivity extends GuideActivity implements LoaderManager.LoaderCallbacks<TravelDataSet> {

    /**
     * View types returned by getItemViewType: HEADER for a TravelDataViewHeaderItem, ROW for any
     * other item, which onBindViewHolder then casts to TravelDataViewItem.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;

    /**
     * Read directly by the adapter; each flight or hotel adds its generated items in order, e.g. a
     * flight giving a header and three rows fills positions 0 to 3.
     */
    private final List<Object> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView lastUpdated;
    private EmptyListViewHolder emptyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.profile_nav_travel);
        View content = LayoutInflater.from(this).inflate(R.layout.travel_data, (ViewGroup) findViewById(R.id.container), true);
        lastUpdated = content.findViewById(R.id.travel_data_last_updated);
        emptyState = new EmptyListViewHolder(content.findViewById(android.R.id.empty));
        RecyclerView list = content.findViewById(R.id.travel_data_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TravelDataAdapter();
        list.setAdapter(adapter);
        // Loader id 0 with no arguments; initLoader reconnects to an existing loader with that id
        // rather than starting a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<TravelDataSet> onCreateLoader(int id, Bundle args) {
        // The loader gets a null event oid when no event is active.
        return new TravelDataAsyncTaskLoader(this, getActiveEvent() == null ? null : getActiveEvent().getOid());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TravelDataSet> loader, TravelDataSet data) {
        items.clear();
        // Flights are added before hotels, so every flight card comes first; a null list is
        // skipped by the inner loop's condition.
        for (List<? extends TravelData> kind : new List[]{data.getFlights(), data.getHotels()}) {
            for (int i = 0; kind != null && i < kind.size(); i++) {
                items.addAll(kind.get(i).generateDetailedListItem());
            }
        }
        // Must follow the rebuild of items, because the adapter counts and binds straight from
        // that list.
        adapter.notifyDataSetChanged();
        // With no last-updated time the label is hidden and its text is left unchanged; otherwise
        // the time is shown in the device's medium date format.
        lastUpdated.setVisibility(data.getLastUpdatedAt() == null ? View.GONE : View.VISIBLE);
        if (data.getLastUpdatedAt() != null) {
            lastUpdated.setText(getString(R.string.travel_data_last_updated,
                    DateFormat.getMediumDateFormat(this).format(data.getLastUpdatedAt().getTime())));
        }
        // The empty state shows only when neither list added any item.
        emptyState.itemView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (items.isEmpty()) {
            emptyState.setIconDrawableRes(R.drawable.travel_icon);
            emptyState.setDescriptionText(getString(R.string.travel_data_empty));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<TravelDataSet> loader) {
        // Drops the reset loader's items so the list stops showing them.
        items.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class TravelDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof TravelDataViewHeaderItem ? HEADER : ROW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == HEADER
                    ? R.layout.travel_data_header_item : R.layout.travel_data_item, parent, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // binding looks its views up on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            Object item = items.get(position);
            if (item instanceof TravelDataViewHeaderItem) {
                TravelDataViewHeaderItem header = (TravelDataViewHeaderItem) item;
                ((ImageView) view.findViewById(R.id.travel_data_header_icon)).setImageResource(header.getIcon());
                ((TextView) view.findViewById(R.id.travel_data_header_date)).setText(header.getDisplayDate(view.getContext()));
            } else {
                // Every item that is not a header must be a TravelDataViewItem, or this cast
                // fails.
                TravelDataViewItem row = (TravelDataViewItem) item;
                ((TextView) view.findViewById(R.id.travel_data_item_title)).setText(row.getTitleStringRes());
                ((TextView) view.findViewById(R.id.travel_data_item_value)).setText(row.getDisplayValue(view.getContext()));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}

package com.pelnenix.bearing.client.eventdirectory.event;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the event directory: loads the window's events page by page with the subclass' loader and lists
 * them (month headers and each event's name and dates); reaching the end of the list loads the next page.
 */
public abstract class BaseEventListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Object>>
{
    private static final String QUERY_KEY = "query";

    private final EventListAdapter adapter = new EventListAdapter();
    private String query;
    private boolean loading;

    /** @return the analytics context of the list as it is shown (window or search) */
    public abstract TrackedParameterContext getMetricContext();

    /** @return the id of the list's loader */
    public abstract int getLoaderId();

    /** @return a loader of the first page of the list for the current {@link #getQuery() query} */
    @NonNull
    public abstract Loader<List<Object>> createLoader();

    /** @return a new builder of the event directory URL */
    @NonNull
    public Uri.Builder getBaseEventDirectoryUrl()
    {
        return EventsListAsyncTaskLoader.baseEventDirectoryUrl();
    }

    /** @return the search term, or null */
    @Nullable
    public String getQuery()
    {
        return query;
    }

    /** Sets the search term and reloads the list from its first page. */
    public void setQuery(@Nullable String query)
    {
        this.query = TextUtils.isEmpty(query) ? null : query;
        if (getView() != null)
        {
            loading = true;
            LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            query = savedInstanceState.getString(QUERY_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.event_directory_list, container, false);
        RecyclerView list = view.findViewById(R.id.event_directory_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loading = true;
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(QUERY_KEY, query);
    }

    @NonNull
    @Override
    public Loader<List<Object>> onCreateLoader(int id, @Nullable Bundle args)
    {
        return createLoader();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Object>> loader, List<Object> data)
    {
        loading = false;
        adapter.setItems(data == null ? new ArrayList<>() : data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Object>> loader)
    {
        adapter.setItems(new ArrayList<>());
    }

    /** Loads the next page, if there is one and no load is running. */
    private void loadMore()
    {
        Loader<List<Object>> loader = LoaderManager.getInstance(this).getLoader(getLoaderId());
        if (!loading && loader instanceof EventsListAsyncTaskLoader && ((EventsListAsyncTaskLoader)loader).hasMorePages())
        {
            loading = true;
            loader.forceLoad();
        }
    }

    /** Month headers (Strings) and events (LightWeightEvents, name and dates). */
    private class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private static final int HEADER = 0;
        private static final int EVENT = 1;

        private List<Object> items = new ArrayList<>();

        void setItems(List<Object> items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            return items.get(position) instanceof LightWeightEvent ? EVENT : HEADER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            int layout = viewType == EVENT ? android.R.layout.simple_list_item_2 : R.layout.list_header;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            Object item = items.get(position);
            if (item instanceof LightWeightEvent)
            {
                LightWeightEvent event = (LightWeightEvent)item;
                ((TextView)holder.itemView.findViewById(android.R.id.text1)).setText(event.getName());
                String start = event.getStartDateAsString();
                String end = event.getEndDateAsString();
                ((TextView)holder.itemView.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(end) || end.equals(start) ? start : start + " – " + end);
            }
            else
            {
                ((TextView)holder.itemView).setText(String.valueOf(item));
            }
            if (position == items.size() - 1)
            {
                loadMore();
            }
        }
    }
}

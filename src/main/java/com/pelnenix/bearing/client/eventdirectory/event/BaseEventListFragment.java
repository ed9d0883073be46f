/*
 * Each tab has one loader, identified by getLoaderId, that owns the paged result. initLoader
 * starts it once the activity exists, setQuery restarts it with a new term, and loadMore forces
 * the same loader to fetch another page when the adapter binds the last row. The loading flag is
 * set before each start and cleared in onLoadFinished, so loadMore never asks for a page while one
 * is loading. A choice that needs login waits in awaitingLogin until onResume, and password checks
 * run in a main-thread coroutine scope that is created on first use and cancelled in onDestroy.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCDirectoryActionFact;
import com.pelnenix.bearing.analytics.facts.CCDirectoryActionItem;
import com.pelnenix.bearing.client.account.SecureLoginPromptFragment;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDeletionConfirmDialog;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.CheckPasswordDelegate;
import com.pelnenix.bearing.client.navigation.access.EventAccessKt;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.util.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * A tab of the event directory: loads the window's events page by page with the subclass' loader and lists
 * them (month headers and each event's name and dates); reaching the end of the list loads the next page.
 * Tapping an event opens it when it is downloaded, else downloads it, asking first for the password of a locked or
 * hidden event ({@link EventAccessKt#checkEventPassword}); a long press on a downloaded event offers to delete it.
 */
public abstract class BaseEventListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Object>>, CheckPasswordDelegate
{
    /**
     * The Bundle key that carries the query from onSaveInstanceState to onCreate.
     */
    private static final String QUERY_KEY = "query";

    /**
     * The adapter is created with the fragment rather than the view, so it outlives a recreated
     * view. onLoadFinished replaces its whole list.
     */
    private final EventListAdapter adapter = new EventListAdapter();
    private String query;
    /**
     * True from a load request until onLoadFinished; loadMore reads it so it does not force a
     * second page while one is in flight.
     */
    private boolean loading;
    /**
     * Null until the first password check, which onDestroy allows for.
     */
    private CoroutineScope coroutineScope;
    /** An event that requires login, chosen by a user not logged in to it: it opens once the user is. */
    private LightWeightEvent awaitingLogin;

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
        // Empty and null are stored alike as null; for example, setQuery("") clears the filter.
        this.query = TextUtils.isEmpty(query) ? null : query;
        // Before the view exists only the term is stored, and the first initLoader in
        // onActivityCreated then builds the loader with it through createLoader.
        if (getView() != null)
        {
            loading = true;
            // restartLoader drops the current loader and its pages and calls onCreateLoader again,
            // so the list starts over at page one with the new term.
            LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The term is restored before the loader exists, so a newly created loader filters
            // with the same term.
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
        // Set before initLoader. If the LoaderManager already holds a finished result, it delivers
        // it through onLoadFinished, which clears the flag.
        loading = true;
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // an event may have been downloaded or deleted meanwhile
        adapter.notifyDataSetChanged();
        // Resumes a choice that needed login once the user is logged in to that event.
        // awaitingLogin is cleared before onEventSelected runs, so the event is resumed only once.
        if (awaitingLogin != null && User.getInstance().isAuthenticatedInEvent(awaitingLogin.getOid()))
        {
            // The login prompt may still be showing in the child fragment manager; it is dismissed
            // so it does not stay over the opened event.
            DialogFragment prompt = (DialogFragment) getChildFragmentManager().findFragmentByTag(SecureLoginPromptFragment.TAG);
            if (prompt != null)
            {
                prompt.dismiss();
            }
            LightWeightEvent event = awaitingLogin;
            awaitingLogin = null;
            onEventSelected(event);
        }
    }

    @Override
    public void onDestroy()
    {
        if (coroutineScope != null)
        {
            // Cancels any password check still running, so its callbacks do not reach a destroyed
            // fragment.
            CoroutineScopeKt.cancel(coroutineScope, null);
        }
        super.onDestroy();
    }

    /**
     * Opens a downloaded event, or downloads it, with its password when it needs one; an event that requires login
     * first prompts a user not logged in to it to log in.
     */
    void onEventSelected(LightWeightEvent event)
    {
        // Login is checked first, so even a downloaded event does not open until the user is
        // logged in to it.
        if (event.isLoginRequired() && !User.getInstance().isAuthenticatedInEvent(event.getOid()))
        {
            awaitingLogin = event;
            SecureLoginPromptFragment.newInstance(event).show(getChildFragmentManager(), SecureLoginPromptFragment.TAG);
        }
        else if (isDownloaded(event))
        {
            AnalyticsEngine.logEventDirectoryMetrics(getMetricContext(), TrackedActionType.EVENT_DIRECTORY_ACTION, event, TrackedParameterValue.EVENT_ACTION_OPEN);
            startActivity(EventAccessKt.openEventIntent(getContext(), event, null));
        }
        else if ("public".equals(event.getType()) || TextUtils.isEmpty(event.getType()))
        {
            // An empty or "public" type downloads without a password; any other type goes to the
            // password dialog below.
            AnalyticsEngine.logEventDirectoryMetrics(getMetricContext(), TrackedActionType.EVENT_DIRECTORY_ACTION, event, TrackedParameterValue.EVENT_ACTION_DOWNLOAD);
            CCAnalyticsExtentions.trackFact(() -> new CCDirectoryActionFact("download", new CCDirectoryActionItem("directory", "event", event.getOid(), null, null)));
            startActivity(EventAccessKt.downloadEventIntent(getContext(), event, null, null, getMetricContext()));
        }
        else
        {
            // A new field is made on each tap, and its text is read only when OK is pressed.
            EditText password = new EditText(requireContext());
            password.setHint(R.string.event_password_hint);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.event_password_title)
                    .setMessage(event.getName())
                    .setView(password)
                    .setPositiveButton(R.string.universal_ok, (dialog, which) -> {
                        // The scope is created on the main dispatcher on first use and reused
                        // after that. Results come back through onError or onSucess on this
                        // fragment.
                        if (coroutineScope == null)
                        {
                            coroutineScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
                        }
                        // The password is trimmed, so spaces typed before or after it are ignored.
                        EventAccessKt.checkEventPassword(getContext(), password.getText().toString().trim(), event, false, coroutineScope, this);
                    })
                    .setNegativeButton(R.string.universal_cancel, null)
                    .show();
        }
    }

    /** Offers to delete a downloaded event. */
    boolean onEventLongPressed(LightWeightEvent event)
    {
        if (!isDownloaded(event))
        {
            // Returning false reports the long press as unhandled, and no dialog opens.
            return false;
        }
        EventDeletionConfirmDialog dialog = EventDeletionConfirmDialog.newInstance(event);
        dialog.setOnDeletedListener(deleted -> {
            AnalyticsEngine.logEventDirectoryMetrics(getMetricContext(), TrackedActionType.EVENT_DIRECTORY_ACTION, deleted, TrackedParameterValue.EVENT_ACTION_DELETE);
            new EventRemovalTask(deleted.getOid()).removeEvent();
            // The adapter is refreshed after removal so each row runs isDownloaded again.
            adapter.notifyDataSetChanged();
        });
        // Uses the parent fragment manager, while the login prompt uses the child manager.
        dialog.show(getParentFragmentManager(), EventDeletionConfirmDialog.TAG);
        return true;
    }

    private static boolean isDownloaded(LightWeightEvent event)
    {
        // Looks the event up in the local database by oid on each call, including every row bind,
        // so the downloaded mark stays current without reloading pages.
        Event local = SyncObject.findFirstByOid(Event.class, event.getOid());
        return local != null && local.isDownloaded();
    }

    // CheckPasswordDelegate: the password check of a locked or hidden event

    @Override
    public void startProgress()
    {
    }

    @Override
    public void stopProgress()
    {
    }

    @Override
    public void onError(@NonNull ErrorHttpResult response)
    {
        // The check can finish after the fragment is detached; getContext is then null and no
        // dialog is shown.
        if (getContext() != null)
        {
            // A 403 status is shown as a wrong password; any other error shows the general server
            // error.
            new AlertDialog.Builder(getContext())
                    .setMessage(response.statusCode == 403 ? R.string.event_password_wrong : R.string.universal_server_request_error)
                    .setPositiveButton(R.string.universal_ok, null)
                    .show();
        }
    }

    @Override
    public void onSucess(@NonNull Intent intent)
    {
        // The returned intent is started only while the fragment is still attached.
        if (getContext() != null)
        {
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // query may be null, and onCreate then restores null.
        outState.putString(QUERY_KEY, query);
    }

    @NonNull
    @Override
    public Loader<List<Object>> onCreateLoader(int id, @Nullable Bundle args)
    {
        // The id and args are ignored because each fragment has a single loader, which the
        // subclass builds from the current query.
        return createLoader();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Object>> loader, List<Object> data)
    {
        // Clears the flag so the next bind of the last row can ask for another page.
        loading = false;
        // The adapter replaces its rows with data instead of appending, so each delivery must hold
        // every row to show; null shows an empty list.
        adapter.setItems(data == null ? new ArrayList<>() : data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Object>> loader)
    {
        // Empties the list when the loader is reset, for example by restartLoader.
        adapter.setItems(new ArrayList<>());
    }

    /** Loads the next page, if there is one and no load is running. */
    private void loadMore()
    {
        Loader<List<Object>> loader = LoaderManager.getInstance(this).getLoader(getLoaderId());
        // Only the paging loader class can report more pages; with any other loader no further
        // page is loaded.
        if (!loading && loader instanceof EventsListAsyncTaskLoader && ((EventsListAsyncTaskLoader)loader).hasMorePages())
        {
            loading = true;
            // forceLoad asks the same loader for its next page, and the result arrives in
            // onLoadFinished like the first page.
            loader.forceLoad();
        }
    }

    /** Month headers (Strings) and events (LightWeightEvents, name and dates). */
    private class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * View types: LightWeightEvents become two-line event rows, and any other item becomes a
         * header.
         */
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
            // Events use the platform two-line row, with the name in text1 and the dates in text2.
            // Headers use a layout whose root onBindViewHolder casts to TextView.
            int layout = viewType == EVENT ? android.R.layout.simple_list_item_2 : R.layout.list_header;
            // A plain anonymous ViewHolder is enough, because binding looks up views by id each
            // time.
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
                // Shows one date when the end is empty or equal to the start, and a range
                // otherwise: start A with end B gives "A – B", while start A with end A gives "A".
                String dates = TextUtils.isEmpty(end) || end.equals(start) ? start : start + " – " + end;
                ((TextView)holder.itemView.findViewById(android.R.id.text2)).setText(isDownloaded(event) ? dates + " · " + getString(R.string.event_directory_downloaded) : dates);
                holder.itemView.setOnClickListener(v -> onEventSelected(event));
                holder.itemView.setOnLongClickListener(v -> onEventLongPressed(event));
            }
            else
            {
                ((TextView)holder.itemView).setText(String.valueOf(item));
                // A recycled holder may have been an event row, so its listeners are cleared to
                // stop a header from opening the previous event.
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
            }
            // Binding the last row is what triggers paging; loadMore ignores it while a page is
            // loading or when no pages remain.
            if (position == items.size() - 1)
            {
                loadMore();
            }
        }
    }
}

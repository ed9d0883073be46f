/*
 * Lists the selected event's notifications from a cursor loader, sorted by published_at
 * descending, through an inner adapter that builds a Notification from the cursor for each bound
 * row. Tapping a row calls open, which saves the read state and notifies the notifications URI,
 * then navigates through the hosting GuideActivity when the notification has a URL.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.view.EmptyListViewHolder;

/**
 * The opened event's notifications ({@code nx://notifications}, the side menu's "Notifications", and
 * {@code nx://sNotifications} after a tapped push without a link), newest first, each with its message and time and
 * marked while unread. Opening one marks it read (the side menu's badge follows) and opens its nx_url when it has one.
 */
public class NotificationsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final NotificationsAdapter adapter = new NotificationsAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_list_layout, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        new EmptyListViewHolder(view.findViewById(android.R.id.empty)).setTitleText(getString(R.string.notifications_empty));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A single loader with id 0, so the callbacks never check the id.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Reads the selected event's oid on each call, so the loader and the change notice in open use
     * the same URI as long as the selection stays the same.
     */
    private static Uri notificationsUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "notifications").build();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // No selection or arguments, so every row at the URI is listed.
        return new CursorLoader(requireContext(), notificationsUri(), null, null, null, "published_at DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        View view = getView();
        if (view != null) {
            // The empty view shows when there is no cursor or it has no rows; when the fragment
            // has no view, nothing is toggled.
            view.findViewById(android.R.id.empty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    private void open(Notification notification) {
        // Only a notification not yet READ is saved and announced, so opening a read one writes
        // nothing.
        if (notification.getNotificationState() != Notification.NotificationState.READ) {
            notification.setNotificationState(Notification.NotificationState.READ);
            notification.save();
            // Tells observers of the list's URI that data changed, which is how a loader watching
            // it picks up the new read state.
            requireContext().getContentResolver().notifyChange(notificationsUri(), null);
        }
        // Navigation runs whether or not the notification was already read; a null or empty URL
        // only marks it read.
        if (!TextUtils.isEmpty(notification.getNxUrl())) {
            ((GuideActivity) requireActivity()).navigateToLaunchItem(notification.getNxUrl(), null);
        }
    }

    /**
     * An inner, not static, class so a row's click can call the fragment's open.
     */
    private class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

        private Cursor cursor;

        /**
         * Replaces the cursor without closing the old one, which the loader owns, and redraws
         * every row.
         */
        void swapCursor(@Nullable Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The shared cursor is moved to this row first, then a Notification is built from it.
            cursor.moveToPosition(position);
            Notification notification = SyncObject.newItem(Notification.class, cursor);
            holder.message.setText(notification.getMessage());
            // A null publish time shows an empty string; otherwise the date and time are formatted
            // for the device's locale.
            holder.time.setText(notification.getPublishedAt() == null ? "" : DateUtils.formatDateTime(holder.itemView.getContext(),
                    notification.getPublishedAt().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            holder.unread.setVisibility(notification.getNotificationState() == Notification.NotificationState.UNREAD ? View.VISIBLE : View.GONE);
            // The lambda captures this row's Notification, so a click acts on the state read when
            // the row was bound.
            holder.itemView.setOnClickListener(v -> open(notification));
        }

        @Override
        public int getItemCount() {
            // Zero while there is no cursor, which is also when onLoadFinished shows the empty
            // view.
            return cursor == null ? 0 : cursor.getCount();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView message;
            final TextView time;
            final View unread;

            ViewHolder(View view) {
                super(view);
                message = view.findViewById(R.id.notification_message);
                time = view.findViewById(R.id.notification_time);
                unread = view.findViewById(R.id.notification_unread);
            }
        }
    }
}

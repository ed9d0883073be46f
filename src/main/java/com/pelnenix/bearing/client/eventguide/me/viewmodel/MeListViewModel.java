/*
 * Builds the Me tab's MeListItems from the event and rebuilds them on demand. The constructor
 * fills data synchronously. registerBroadcastReceiver listens on the local broadcast manager for
 * answered contact requests, finished syncs and user changes, and each of these starts a
 * background rebuild. The rebuilt list replaces data on the main thread, and then observers of
 * this java.util.Observable are notified and should read getData again. buildMyItems is public and
 * static, so it can be used without an instance.
 */
package com.pelnenix.bearing.client.eventguide.me.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.me.model.MeListItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The 'Me' tab list: the user's own screens the event offers (my schedule, appointments, messages, contacts,
 * notes, travel, game settings) and the event directory. The contacts entry counts the contact requests waiting
 * for an answer; while registered, the list reloads when they change or a sync finishes, and tells its observers.
 */
public class MeListViewModel extends Observable {

    private final Event event;
    /**
     * The same list object is kept for the whole lifetime: reload clears and refills it in place,
     * so anyone holding the list from getData sees the new items.
     */
    private final List<MeListItem> data = new ArrayList<>();
    private BroadcastReceiver receiver;

    public MeListViewModel(Event event) {
        this.event = event;
        data.addAll(buildItems(event));
    }

    public List<MeListItem> getData() {
        return data;
    }

    public void registerBroadcastReceiver() {
        // The receiver is created once and then reused, so unregisterBroadcastReceiver removes the
        // same object that was registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reload();
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.contact.accept.complete");
        filter.addAction("com.pelnenix.contact.ignore.complete");
        filter.addAction("com.pelnenix.downsync.finished");
        filter.addAction("com.pelnenix.userChanged");
        filter.addAction("com.pelnenix.userUpdated");

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);
    }

    public void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    private void reload() {
        // buildItems runs on a pool thread and onPostExecute swaps the results in on the main
        // thread. When reloads overlap, each one replaces data as it finishes, so the list from
        // the last one to finish stays.
        new AsyncTask<Void, Void, List<MeListItem>>() {
            @Override
            protected List<MeListItem> doInBackground(Void... voids) {
                return buildItems(event);
            }

            @Override
            protected void onPostExecute(List<MeListItem> items) {
                data.clear();
                data.addAll(items);
                // Without setChanged, Observable.notifyObservers does nothing.
                setChanged();
                notifyObservers();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static List<MeListItem> buildItems(Event event) {
        Context context = ApplicationDelegate.getContext();
        List<MeListItem> items = new ArrayList<>();

        // With no event, only the event directory entry is listed.
        if (event != null) {
            items.addAll(buildMyItems(event));
            if (NavigationHelper.showSettings(event)) {
                items.add(new MeListItem(context.getString(R.string.settings_menu_settings),
                        R.drawable.icon_settings, "nx://game", 0));
            }
        }

        // The event directory entry comes last and is added whether or not there is an event.
        items.add(new MeListItem(context.getString(R.string.profile_nav_event_directory),
                R.drawable.icon_events, "nx://eventDirectory", 0));
        return items;
    }

    /**
     * @return the user's own items of the event that it offers (my schedule, appointments, messages, contacts with
     * the pending requests, notes, travel): the Me tab's and the side drawer's "my items"
     */
    @NonNull
    public static List<MeListItem> buildMyItems(@NonNull Event event) {
        Context context = ApplicationDelegate.getContext();
        List<MeListItem> items = new ArrayList<>();
        // Each optional entry is added only when its event check passes; the contacts and notes
        // entries are added for every event.
        if (event.isMyScheduleEnabled()) {
            items.add(new MeListItem(context.getString(R.string.schedule_my_schedule_tab_title),
                    R.drawable.icon_schedule, "nx://mySchedule", 0));
        }
        if (NavigationHelper.showMyAppointments(event)) {
            items.add(new MeListItem(context.getString(R.string.profile_nav_appointments),
                    R.drawable.icon_appointments, "nx://invitations", 0));
        }
        if (NavigationHelper.showMessaging(event)) {
            items.add(new MeListItem(context.getString(R.string.profile_nav_messages),
                    R.drawable.icon_messages, "nx://inbox", 0));
        }

        // Pending contact requests are counted only for a logged-in user; when nobody is logged
        // in, the contacts entry gets a badge count of 0.
        int pendingContacts = AuthenticationHelper.isAuthenticated() ? new ContactsModel().getPendingContactsCount() : 0;
        items.add(new MeListItem(context.getString(R.string.card_contacts_header),
                R.drawable.icon_contacts, "nx://contacts", pendingContacts));
        items.add(new MeListItem(context.getString(R.string.card_notes_header),
                R.drawable.icon_notes, "nx://notes", 0));

        if (NavigationHelper.showMyTravel(event)) {
            items.add(new MeListItem(context.getString(R.string.profile_nav_travel),
                    R.drawable.travel_icon, "nx://travelData", 0));
        }
        return items;
    }
}

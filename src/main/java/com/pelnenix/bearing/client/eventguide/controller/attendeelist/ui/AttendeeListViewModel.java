/*
 * Supplies one event's attendee list as paged data, plus a flag telling whether the signed-in user
 * is hidden from that list. A data source factory, built from the current sort order and an
 * optional search term, feeds a LivePagedListBuilder. Each emitted list is paired with the current
 * data source's loading message. Content changes on the event's attendees URI and user-update
 * broadcasts both make the factory invalidate its data source. The constructor registers for both,
 * and onCleared removes both registrations.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.data.AttendeeListDataSource;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.data.AttendeeListDataSourceFactory;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListLoadingResult;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

public class AttendeeListViewModel extends ViewModel {
    private final String eventOid;
    private BroadcastReceiver receiver;

    public final LiveData<AttendeeListLoadingResult> loadingResult;
    public final MutableLiveData<Boolean> hiddenOnAttendeeList = new MutableLiveData<>();
    private AttendeeListDataSourceFactory dataSourceFactory;
    /**
     * Registered in the constructor against the event's attendees URI and unregistered in
     * onCleared.
     */
    public ContentObserver contentObserver;

    public AttendeeListViewModel(@NonNull String eventOid,
                                 @Nullable String searchTerm) {
        this.eventOid = eventOid;
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        // Pages of 50 rows. With placeholders enabled, the PagedList reports the full item count
        // and holds null at positions not loaded yet.
        builder.setPageSize(50)
                .setEnablePlaceholders(true);

        dataSourceFactory = new AttendeeListDataSourceFactory(Attendee.AttendeeSortOrder.get(), searchTerm);

        LiveData<PagedList<AttendeeListItem>> loadListLiveData = new LivePagedListBuilder<>(dataSourceFactory, builder.build()).build();

        // The Handler binds to the constructing thread's looper, so onChange runs on that thread.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                dataSourceFactory.invalidateDatasource();
            }
        };

        // Runs for each new PagedList and reads the loading message from whatever data source the
        // factory exposes at that moment.
        loadingResult = Transformations.map(loadListLiveData, input -> {
            String loadingStateMessage = null;

            // The data source may not be set yet; the message stays null then.
            if (dataSourceFactory.getAttendeeListDataSource().getValue() != null) {
                loadingStateMessage = ((AttendeeListDataSource) dataSourceFactory.getAttendeeListDataSource().getValue()).getLoadingStateMessage();
            }

            return new AttendeeListLoadingResult(input, loadingStateMessage);
        });

        setupHiddenOnAttendeeListValue();

        // notifyForDescendants is false, so only notifications on this exact URI reach the
        // observer.
        Uri notifyUri = EventContentProvider.buildEntityUri(eventOid, "attendees").build();
        ApplicationDelegate.getContext().getContentResolver().registerContentObserver(notifyUri, false, contentObserver);
        registerUserUpdateReceiver();
    }

    /**
     * Signed-out users are never treated as hidden. postValue delivers on the main thread later,
     * so observers do not see the value synchronously after construction.
     */
    private void setupHiddenOnAttendeeListValue() {
        if (AuthenticationHelper.isAuthenticated()) {
            boolean isUserHidden = !User.getInstance().isVisibleOnAttendeeList(eventOid);
            hiddenOnAttendeeList.postValue(isUserHidden);
        } else {
            hiddenOnAttendeeList.postValue(false);
        }
    }

    private void registerUserUpdateReceiver() {
        // The receiver object is created once and reused if this method runs again; the filter is
        // rebuilt and registered on every call.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case "com.pelnenix.userUpdated":
                            // A user update can change both the visibility setting and the rows
                            // shown, so the flag is recomputed and the data source invalidated.
                            setupHiddenOnAttendeeListValue();
                            dataSourceFactory.invalidateDatasource();
                            break;
                    }
                }
            };
        }
        IntentFilter fliter = new IntentFilter();
        fliter.addAction("com.pelnenix.userUpdated");

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, fliter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        ApplicationDelegate.getContext().getContentResolver()
                .unregisterContentObserver(contentObserver);
        unregisterBroadcastReceiver();
    }

    /**
     * Only hands the query to the data source factory.
     */
    public void performSearch(String query) {
        dataSourceFactory.setSearchTerm(query);
    }
}

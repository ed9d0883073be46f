/*
 * Builds AttendeeListViewModel with a fixed event oid and an optional initial search term, since
 * that view model has no no-argument constructor.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AttendeeListViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final String eventOid;
    private final String searchTerm;

    public AttendeeListViewModelFactory(@NonNull String eventOid,
                                        @Nullable String searchTerm) {
        this.eventOid = eventOid;
        this.searchTerm = searchTerm;
    }

    /**
     * Ignores modelClass and always returns an AttendeeListViewModel; the cast holds only when
     * that class was requested.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new AttendeeListViewModel(eventOid, searchTerm);
    }
}

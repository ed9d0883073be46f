package com.pelnenix.bearing.client.eventguide.controller.attendeelist.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.model.Attendee;

/**
 * Makes the attendee list's data source, anew when the search term or the attendees change. The attendees' sort
 * index follows the sort order (see {@link Attendee#generateSortIndex}).
 */
public class AttendeeListDataSourceFactory extends DataSource.Factory<Integer, AttendeeListItem> {

    @Nullable
    private String searchTerm;
    private final MutableLiveData<AttendeeListDataSource> attendeeListDataSource = new MutableLiveData<>();

    public AttendeeListDataSourceFactory(@NonNull Attendee.AttendeeSortOrder sortOrder, @Nullable String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @NonNull
    @Override
    public DataSource<Integer, AttendeeListItem> create() {
        AttendeeListDataSource dataSource = new AttendeeListDataSource(searchTerm);
        attendeeListDataSource.postValue(dataSource);
        return dataSource;
    }

    /** @return the data source the list reads now */
    public MutableLiveData<AttendeeListDataSource> getAttendeeListDataSource() {
        return attendeeListDataSource;
    }

    /** Makes the list read the attendees again. */
    public void invalidateDatasource() {
        AttendeeListDataSource dataSource = attendeeListDataSource.getValue();
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    public void setSearchTerm(@Nullable String searchTerm) {
        this.searchTerm = searchTerm;
        invalidateDatasource();
    }
}

package com.pelnenix.bearing.client.eventguide.search;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The state of a list's search field, kept across configuration changes: the text being typed
 * ({@link #getOngoingSearch() ongoing}), the text last submitted ({@link #getSubmittedSearch() submitted}),
 * and whether the search view is expanded.
 * The getters never answer null: an unset search reads as the empty text.
 */
public class SearchParcel implements Parcelable {

    private String ongoingSearch;
    private String submittedSearch;
    private boolean searchExpanded;

    public SearchParcel() {
    }

    protected SearchParcel(Parcel in) {
        ongoingSearch = in.readString();
        submittedSearch = in.readString();
        searchExpanded = in.readByte() != 0;
    }

    /** @return the text being typed in the search field, or the empty text if none */
    @NonNull
    public CharSequence getOngoingSearch() {
        return ongoingSearch == null ? "" : ongoingSearch;
    }

    public void setOngoingSearch(@Nullable String ongoingSearch) {
        this.ongoingSearch = ongoingSearch;
    }

    /** @return the text last submitted from the search field, or the empty text if none */
    @NonNull
    public CharSequence getSubmittedSearch() {
        return submittedSearch == null ? "" : submittedSearch;
    }

    public void setSubmittedSearch(@Nullable String submittedSearch) {
        this.submittedSearch = submittedSearch;
    }

    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchExpanded(boolean searchExpanded) {
        this.searchExpanded = searchExpanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ongoingSearch);
        dest.writeString(submittedSearch);
        dest.writeByte((byte) (searchExpanded ? 1 : 0));
    }

    public static final Creator<SearchParcel> CREATOR = new Creator<SearchParcel>() {
        @Override
        public SearchParcel createFromParcel(Parcel in) {
            return new SearchParcel(in);
        }

        @Override
        public SearchParcel[] newArray(int size) {
            return new SearchParcel[size];
        }
    };
}

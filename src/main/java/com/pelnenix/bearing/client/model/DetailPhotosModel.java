/*
 * Keeps two photo lists for a session detail screen, planner-created and user-created, each with a
 * loaded flag, plus an optional SessionDetailMainCallback. Setting a list marks it loaded, and
 * clearUserCreatedPhotos empties the user list and resets its flag. getAllSortedPhotos merges both
 * lists into a new list ordered by creation date. The lists and flags travel through a Parcel in a
 * fixed order, but the callback does not.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DetailPhotosModel implements Parcelable {

    /**
     * Initialized at declaration so the Parcel constructor can fill these lists with
     * readTypedList, since field initializers run before the constructor body.
     */
    private List<Asset> plannerCreatedPhotos = new ArrayList<>();
    private List<Asset> userCreatedPhotos = new ArrayList<>();

    private boolean userPhotosLoaded = false;
    private boolean  plannerPhotosLoaded = false;

    /**
     * Not parcelled; null after restoring from a Parcel.
     */
    private SessionDetailMainCallback callback;

    public DetailPhotosModel() {
    }

    protected DetailPhotosModel(Parcel in) {
        // Order must match writeToParcel: planner list, user list, planner flag, user flag.
        in.readTypedList(plannerCreatedPhotos, Asset.CREATOR);
        in.readTypedList(userCreatedPhotos, Asset.CREATOR);
        plannerPhotosLoaded = in.readByte() != 0;
        userPhotosLoaded = in.readByte() != 0;
    }

    public static final Creator<DetailPhotosModel> CREATOR = new Creator<DetailPhotosModel>() {
        @Override
        public DetailPhotosModel createFromParcel(Parcel in) {
            return new DetailPhotosModel(in);
        }

        @Override
        public DetailPhotosModel[] newArray(int size) {
            return new DetailPhotosModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(plannerCreatedPhotos);
        parcel.writeTypedList(userCreatedPhotos);
        parcel.writeByte((byte) (plannerPhotosLoaded ? 1 : 0));
        parcel.writeByte((byte) (userPhotosLoaded ? 1 : 0));
    }

    /**
     * Counts only planner photos, read from the current list with no null check.
     */
    public int plannerPhotosCount() {
        return plannerCreatedPhotos.size();
    }

    @NonNull
    public List<Asset> getAllSortedPhotos() {
        final List<Asset> assets = new ArrayList<>();
        if (plannerCreatedPhotos != null) {
            assets.addAll(plannerCreatedPhotos);
        }

        if (userCreatedPhotos != null) {
            assets.addAll(userCreatedPhotos);
        }

        Collections.sort(assets, new Comparator<Asset>() {
            @Override
            public int compare(Asset o1, Asset o2) {
                // With compareByDate, assets without a date come first, then dated ones newest
                // first: an asset created later gets -1 against an earlier one and is placed ahead
                // of it.
                return compareByDate(o1.getCreatedAt(), o2.getCreatedAt());
            }
        });

        return assets;
    }

    /**
     * Matches the size of getAllSortedPhotos, since both combine the same two lists.
     */
    public int getAllPhotosCount() {
        int count = 0;
        if (plannerCreatedPhotos != null) {
            count += plannerCreatedPhotos.size();
        }

        if (userCreatedPhotos != null) {
            count += userCreatedPhotos.size();
        }

        return count;
    }

    /**
     * Orders dates in descending order, with null treated as ahead of any date. Two nulls or two
     * equal dates give 0, and the sort keeps such pairs in their merged order, planner photos
     * before user photos.
     */
    private int compareByDate(@Nullable Date date1, @Nullable Date date2) {
        int comparisonResult;
        if (date1 != null) {
            if (date2 == null) {
                comparisonResult = 1;
            } else if (date1.before(date2)) {
                comparisonResult = 1;
            } else if (date1.equals(date2)) {
                comparisonResult = 0;
            } else {
                comparisonResult = -1;
            }
        } else if (date2 == null) {
            comparisonResult = 0;
        } else {
            comparisonResult = -1;
        }

        return comparisonResult;
    }

    public boolean isPlannerPhotosLoaded() {
        return plannerPhotosLoaded;
    }

    public boolean isUserPhotosLoaded() {
        return userPhotosLoaded;
    }

    /**
     * Keeps the given list itself, not a copy, and marks planner photos loaded.
     */
    public void setPlannerCreatedPhotos(@NonNull List<Asset> plannerCreatedPhotos) {
        this.plannerCreatedPhotos = plannerCreatedPhotos;
        this.plannerPhotosLoaded = true;
    }

    @Nullable
    public SessionDetailMainCallback getSessionDetailMainCallback() {
        return callback;
    }

    public void setSessionDetailMainCallback(@Nullable SessionDetailMainCallback sessionDetailMainCallback) {
        this.callback = sessionDetailMainCallback;
    }

    /**
     * Keeps the given list itself and marks user photos loaded.
     */
    public void setUserCreatedPhotos(@NonNull List<Asset> userCreatedPhotos) {
        this.userCreatedPhotos = userCreatedPhotos;
        this.userPhotosLoaded = true;
    }

    public void clearUserCreatedPhotos() {
        // Empties in place the list object handed to setUserCreatedPhotos, because the setter kept
        // that reference.
        userCreatedPhotos.clear();
        userPhotosLoaded = false;
    }
}

package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery of a record's photos ({@code nx://gallery?tableName=&oid=}): the record, and the photos the gallery was
 * opened with (the {@code allPhotos} extra, which GalleryDispatchActivity hands on as the fragment's arguments).
 */
public abstract class BaseGalleryFragment extends Fragment {

    public String getTableName() {
        return getArguments() == null ? null : getArguments().getString("tableName");
    }

    public String getOid() {
        return getArguments() == null ? null : getArguments().getString("oid");
    }

    /** @return the gallery's photos, in their order; none when it was opened without them */
    @NonNull
    public List<Asset> getDetailImages() {
        Bundle args = getArguments();
        ArrayList<Asset> photos = args == null ? null : args.<Asset>getParcelableArrayList("allPhotos");
        return photos == null ? new ArrayList<Asset>() : photos;
    }
}

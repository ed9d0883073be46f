/*
 * Shows the event's sponsors in a RecyclerView, fed by a CursorLoader over the sponsors content
 * provider. The loader owns the cursor: onLoadFinished hands it to the adapter and onLoaderReset
 * takes it away. The adapter then builds a Sponsor from each row to bind the name, the location
 * and the logo. A tap opens the organization detail for that sponsor's oid.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.view;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;
import com.pelnenix.bearing.client.eventguide.sponsors.model.Sponsor;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The event's sponsors ({@code nx://sponsors}): the featured ones first, then by name, each with its logo and place;
 * a sponsor opens its organization's detail.
 */
public class SponsorsActivity extends GuideActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private final SponsorsAdapter adapter = new SponsorsAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.sponsors_title);
        // Because attachToRoot is true, inflate returns the container itself, and the list is
        // found inside it.
        View content = LayoutInflater.from(this).inflate(R.layout.sponsors_list, (ViewGroup) findViewById(R.id.container), true);
        RecyclerView list = content.findViewById(R.id.sponsors_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // initLoader reuses an existing loader with id 0 across configuration changes and
        // redelivers its cursor instead of querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns all columns for Sponsor to read. Featured rows sort first, so
        // a featured "Zeta" comes before an unfeatured "Acme"; within each group, names sort
        // without regard to case.
        return new CursorLoader(this, SponsorsContentProvider.getUri(), null, null, null,
                "featured DESC, organization_name COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The adapter only keeps a reference to the cursor and never closes it, because the loader
        // manages the cursor's lifetime.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The reference is dropped when the loader resets, so no row is bound from a cursor the
        // loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.ViewHolder> {
        private Cursor cursor;

        /**
         * The whole list is rebound, since the adapter has no stable ids and computes no diff.
         */
        void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsors_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Adapter positions map one to one onto cursor rows, because getItemCount is the
            // cursor's count.
            cursor.moveToPosition(position);
            final Sponsor sponsor = new Sponsor(cursor);
            holder.name.setText(sponsor.getOrganizationName());
            holder.location.setText(sponsor.getLocationName());
            // An empty location hides its line instead of leaving a blank gap under the name.
            holder.location.setVisibility(TextUtils.isEmpty(sponsor.getLocationName()) ? View.GONE : View.VISIBLE);
            // Holders are recycled, so the placeholder is set first. Otherwise a sponsor without
            // an asset URL would keep the previous row's logo.
            holder.logo.setImageResource(R.drawable.featured_sponsor_place_holder);
            if (!TextUtils.isEmpty(sponsor.getAssetUrl())) {
                ImageLoader.loadImage(holder.logo, sponsor.getAssetUrl());
            }
            // The click listener is replaced on each bind, so it always carries the oid of the row
            // now shown.
            final String oid = sponsor.getOid();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToLaunchItem(NavigatorUrl.detailUrlWithTableNameAndOid("organizations", oid), null);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list shows zero rows before the loader delivers and after it resets.
            return cursor == null ? 0 : cursor.getCount();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView logo;
            final TextView name;
            final TextView location;

            ViewHolder(View itemView) {
                super(itemView);
                logo = itemView.findViewById(R.id.sponsor_logo);
                name = itemView.findViewById(R.id.sponsor_name);
                location = itemView.findViewById(R.id.sponsor_location);
            }
        }
    }
}

package com.pelnenix.bearing.client.socialsharing.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SocialWallItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.game.model.json.JSONRequester;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the next set of social wall data
 */
public class FetchSocialWallDataIntentService extends JobIntentService {

    private static final String TAG = FetchSocialWallDataIntentService.class.getSimpleName();

    // To add new items, parse the new items and purge the db
    public static void refreshSocialWall(Context context) {
        Intent intent = new Intent(context, FetchSocialWallDataIntentService.class);
        intent.putExtra("action", "refresh");
        FetchSocialWallDataIntentService.enqueueWork(context, intent);
    }

    // To load more items, parse the new items but do not purge the db
    public static void loadMoreSocialWall(Context context) {
        Intent intent = new Intent(context, FetchSocialWallDataIntentService.class);
        intent.putExtra("action", "loadMore");
        FetchSocialWallDataIntentService.enqueueWork(context, intent);
    }

    /**
     * Every request uses the same job id, so JobIntentService handles refresh and loadMore work
     * one at a time, in enqueue order.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, FetchSocialWallDataIntentService.class, R.id.fetch_social_wall_data_service_job, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent queryIntent) {
        String action = queryIntent.getStringExtra("action");

        // The event's "feeds" value is a JSON string holding the source urls. If it is missing,
        // empty or unparsable, nothing is fetched and no broadcast or change notification is sent.
        OpenedEvent currentEvent = new OpenedEvent();
        JSONObject eventJSON = currentEvent.getJSON();
        if (eventJSON == null)
            return;

        String sourcesUrl = eventJSON.optString("feeds");
        if (TextUtils.isEmpty(sourcesUrl))
            return;
        JSONObject sources;
        try {
            sources = new JSONObject(sourcesUrl);
        } catch (JSONException e) {
            return;
        }

        String eventOid = currentEvent.getOid();
        // Actions other than "refresh" and "loadMore" do nothing.
        switch (action) {
            case "refresh":
                // Queries the server for SocialWallItems and loads them to the DB.
                parseAndSaveResult(action, fetchSocialWallContent(action, sources));
                // The broadcast is sent even when the fetch returned nothing.
                Intent local = new Intent("com.pelnenix.socialwall.refreshed");
                LocalBroadcastManager.getInstance(this).sendBroadcast(local);
                break;
            case "loadMore":
                // Queries the server for SocialWallItems and loads them to the DB.
                parseAndSaveResult(action, fetchSocialWallContent(action, sources));
                // loadMore notifies content observers of this event's socialwall_items uri instead
                // of broadcasting.
                Uri socialWallUri = EventContentProvider.buildEntityUri(eventOid, "socialwall_items").build();
                // notify observers that social wall has updated
                ApplicationDelegate.getContext().getContentResolver().notifyChange(socialWallUri, null);
                break;
        }
    }

    private void parseAndSaveResult(String action, JSONObject result) {
        if (result != null) {
            try {
                JSONArray items = result.getJSONArray("items");
                // The purge runs only after the "items" array parsed, so a response without it
                // keeps the old rows.
                if ("refresh".equals(action))
                    // Delete old socialwall data from database before adding new items
                    StorageManager.getInstance().getDatabaseQueryHelper().deleteAll(DBContext.DBContextType.EVENT, "socialwall_items");
                for (int i = 0; i < items.length(); i++)
                {
                    /*
                     * Any existing feed item with the oid of a received feed item is deleted first,
                     * so that the received feed item can then be inserted without a duplicate.
                     */
                    SocialWallItem item = new SocialWallItem(items.getJSONObject(i));
                    // Deleting by oid first means a re-received item replaces its row rather than
                    // duplicating it.
                    StorageManager.getInstance().getDatabaseQueryHelper().delete(DBContext.DBContextType.EVENT, "socialwall_items", "oid = ?", new String[]{item.getOid()});
                    StorageManager.getInstance().getDatabaseQueryHelper().insertOrThrow(DBContext.DBContextType.EVENT, "socialwall_items", "published", item.getContentValues());
                }
            } catch (JSONException e) {
                // Rows inserted before the failing item stay in the database.
                CCLogger.warn(TAG, "parseAndSaveResult", "Unable to save social wall items " + result);
            }

            // Save new social wall items next page url
            String nextPageUrl = result.optString("next", "");
            EventSetting.saveSettingValueForName(nextPageUrl, "socialWallItemsNextPageUrl");
        }
    }

    @Nullable
    protected String getSocialWallUrl(@NonNull JSONObject sources, String action) {
        // Unknown actions keep the empty url. The stored next-page setting may also be empty or
        // null.
        String socialWallUrl = "";
        switch (action) {
            case "refresh":
                socialWallUrl = sources.optString("social", "");
                break;
            case "loadMore":
                socialWallUrl = EventSetting.settingValueForName("socialWallItemsNextPageUrl");
                break;
        }
        return socialWallUrl;
    }

    /**
     * Queries the Social Wall JSON from the server based on the url for the given action
     */
    protected JSONObject fetchSocialWallContent(String action, @NonNull JSONObject sources) {
        String socialWallUrl = getSocialWallUrl(sources, action);
        // An empty or null url returns null, which parseAndSaveResult treats as nothing to save.
        if (TextUtils.isEmpty(socialWallUrl))
            return null;

        return new SocialWallJSONRequester(socialWallUrl).requestJson();
    }

    public static class SocialWallJSONRequester extends JSONRequester {
        private final String url;

        public SocialWallJSONRequester(@NonNull String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }
}

/*
 * Shows the opened event's posts in a list that reads either the activity feed's stored rows
 * (through ActivityFeedModel) or the social wall's stored rows, depending on the selected tab.
 * Fetching and showing are separate steps: fetch runs the model on a pool thread, or hands the
 * social wall to its service, and show rereads the table on the main thread. The content observer
 * and the broadcast receiver call show or refresh when stored rows change elsewhere. The flags
 * loading, refreshAgain and socialWall are read and written only on the main thread, and onStart
 * registers the listeners that onStop removes.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cvent.oss.android.util.ThreadUtil;
import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionRequest;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionsRequestHandler;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ActivityFeedModel;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ActivityFeedViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SocialWallItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.services.FetchSocialWallDataIntentService;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity feed's home (nx://eventCompass; the event guide's home page when the event's default home is the
 * activity feed): the event's posts, newest first, a page at a time ({@link ActivityFeedModel}), fetched again when the
 * screen shows and when a post of the user's has been shared. A post opens its comments ({@link CommentListActivity});
 * its options menu flags it, messages its author or shares it; the post button opens the composer (nx://socialpost).
 * An event with a social wall (its {@code feeds}) has a second tab with the wall's posts, which
 * {@link FetchSocialWallDataIntentService} fetches into {@code socialwall_items}.
 */
public class ActivityFeedTabsFragment extends Fragment {

    /**
     * Holds the activity feed's paging state; set in onCreate, before onStart can start a fetch.
     */
    private ActivityFeedModel model;
    private final FeedAdapter adapter = new FeedAdapter();
    private TextView emptyMessage;
    private View postButton;
    /**
     * True from the start of an activity-feed fetch until its result reaches the main thread. It
     * keeps fetches from overlapping and hides the empty message while one runs; social-wall
     * fetches never set it.
     */
    private boolean loading;
    /** A refresh asked for while a fetch ran (e.g. after a post): it runs once that fetch ends. */
    private boolean refreshAgain;
    /**
     * True while the second tab is selected. It picks the table show reads, sends fetch to the
     * wall service, and hides the post options.
     */
    private boolean socialWall;

    /**
     * Its handler is on the main looper, so show runs on the main thread whenever the wall service
     * rewrites socialwall_items.
     */
    private final ContentObserver wallObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            show();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A shared post on the activity tab refetches the feed from its first page. Every
            // other case (a flag change, a wall refresh, or a share while the wall tab is showing)
            // only rereads the stored rows.
            if ("com.pelnenix.socialPostShared".equals(intent.getAction()) && !socialWall) {
                refresh();
            } else {
                show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = ViewModelProviders.of(this).get(ActivityFeedViewModel.class).getModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_feed_tabs, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        emptyMessage = view.findViewById(R.id.activity_feed_empty_message);
        postButton = view.findViewById(R.id.activity_feed_post_button);
        // Checked once, when the view is created. Without a social wall no tabs are added,
        // socialWall stays false, and only the activity feed shows.
        if (hasSocialWall()) {
            TabLayout tabs = view.findViewById(R.id.activity_feed_tab_layout);
            tabs.setVisibility(View.VISIBLE);
            tabs.addTab(tabs.newTab().setText(R.string.activity_feed_tab_activity));
            tabs.addTab(tabs.newTab().setText(R.string.activity_feed_tab_social));
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 1 is the social tab, the second one added above.
                    socialWall = tab.getPosition() == 1;
                    postButton.setVisibility(socialWall ? View.GONE : View.VISIBLE);
                    // Shows the new tab's stored rows at once, then fetches its first page; on the
                    // wall tab the fetch goes to the service.
                    show();
                    refresh();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        postButton.setOnClickListener(button -> {
            Intent post = new IntentBuilder().buildBaseActivityIntentFromNxUrl(button.getContext(), "nx://socialpost");
            post.putExtra(TrackedParameterType.ACTION_CONTEXT.toString(), TrackedParameterContext.ACTION_CONTEXT_COMPASS.toString());
            startActivity(post);
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.pelnenix.socialPostShared");
        filter.addAction("com.pelnenix.activityfeed.feedItemFlagChanged");
        filter.addAction("com.pelnenix.socialwall.refreshed");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
        // Watches the socialwall_items URI of the event selected at start time, without
        // descendants. It is paired with the receiver so neither outlives the started state.
        requireContext().getContentResolver().registerContentObserver(
                EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), SocialWallItem.TABLE_NAME).build(), false, wallObserver);
        show();
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        requireContext().getContentResolver().unregisterContentObserver(wallObserver);
    }

    /** @return whether the opened event's feeds have a social wall */
    private static boolean hasSocialWall() {
        JSONObject event = new OpenedEvent().getJSON();
        try {
            // feeds holds a JSON string. When it is absent, "{}" gives an empty social and false;
            // when it is malformed, the JSONException also gives false. For example,
            // {"social":"x"} gives true.
            return event != null && !TextUtils.isEmpty(new JSONObject(event.optString(Event.FEEDS, "{}")).optString("social"));
        } catch (JSONException e) {
            return false;
        }
    }

    private void refresh() {
        fetch(true);
    }

    /**
     * With first true, the stored posts are replaced by page one; with first false, the next page
     * is appended.
     */
    private void fetch(boolean first) {
        if (socialWall) {
            if (first) {
                FetchSocialWallDataIntentService.refreshSocialWall(requireContext());
            } else if (!TextUtils.isEmpty(EventSetting.settingValueForName("socialWallItemsNextPageUrl"))) {
                FetchSocialWallDataIntentService.loadMoreSocialWall(requireContext());
            }
            return;
        }
        // While a fetch runs, a refresh request is remembered in refreshAgain and a load-more
        // request is dropped. The |= keeps an earlier pending refresh from being cleared.
        if (loading) {
            refreshAgain |= first;
            return;
        }
        loading = true;
        // The model's methods are worker-thread calls that wait on the network. Their boolean
        // result is ignored: show simply displays whatever the table holds afterwards.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (first) {
                model.refresh();
            } else {
                model.loadMore();
            }
            // Back on the main thread so that loading, refreshAgain and the adapter are never
            // touched from the pool thread.
            ThreadUtil.runOnMainThread(() -> {
                loading = false;
                show();
                // Example: onStart starts a refresh, and a share broadcast arrives meanwhile,
                // setting refreshAgain. When the first fetch ends, one more refresh runs, so the
                // shared post is picked up.
                if (refreshAgain) {
                    refreshAgain = false;
                    fetch(true);
                }
            });
        });
    }

    private void show() {
        // The observer, the receiver or a finished fetch can call this after the view is gone;
        // there are no views to update then.
        if (getView() == null) {
            return;
        }
        // Wall rows are read with a raw query into FeedItem objects, newest first, so both tabs
        // bind the same way. The list is copied, so later reads don't change what the adapter
        // holds.
        adapter.items = new ArrayList<>(socialWall ? SyncObject.findByRawQuery(FeedItem.class, "SELECT * FROM "
                + SocialWallItem.TABLE_NAME + " ORDER BY " + SocialWallItem.COL_PUBLISHED + " DESC") : model.getFeedItems());
        adapter.notifyDataSetChanged();
        // The empty message shows only when there are no rows and no activity-feed fetch is
        // running, so it doesn't flash before the first page arrives.
        emptyMessage.setVisibility(adapter.items.isEmpty() && !loading ? View.VISIBLE : View.GONE);
    }

    /** The posts; binding the last one fetches the next page. */
    private class FeedAdapter extends RecyclerView.Adapter<PostViewHolder> {
        List<FeedItem> items = new ArrayList<>();

        @NonNull
        @Override
        public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_feed_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
            holder.bind(items.get(position), !socialWall);
            // Binding the last row asks for the next page. For example, with 20 rows, binding
            // position 19 does it. The activity feed asks only while the model has a next page;
            // the wall always asks, and fetch checks its next-page URL.
            if (position == items.size() - 1 && (socialWall || model.hasNext())) {
                fetch(false);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A post: its author, when it was posted, its text and photo, what it is about and its comments; a post of the
     * activity feed has options and opens its comments.
     */
    private static class PostViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView avatar;
        private final TextView elapsedTime;
        private final TextView caption;
        private final ImageView photo;
        private final TextView about;
        private final TextView comments;
        private final View options;

        PostViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cc_social_feed_attendee_name);
            avatar = itemView.findViewById(R.id.cc_social_feed_attendee_thumbnail);
            elapsedTime = itemView.findViewById(R.id.cc_social_feed_time_elapsed);
            caption = itemView.findViewById(R.id.cc_social_feed_caption);
            photo = itemView.findViewById(R.id.activity_feed_item_photo);
            about = itemView.findViewById(R.id.activity_feed_item_about);
            comments = itemView.findViewById(R.id.activity_feed_item_comments);
            options = itemView.findViewById(R.id.cc_social_feed_post_options_menu);
        }

        void bind(FeedItem item, boolean activityFeed) {
            FeedItem.Actor actor = item.getActor();
            FeedItem.FeedItemObject object = item.getObject();
            FeedItem.Target target = item.getTarget();
            name.setText(actor != null ? actor.getName() : null);
            if (actor != null && !TextUtils.isEmpty(actor.getAvatarUrl())) {
                ImageLoader.loadImage(avatar, actor.getAvatarUrl());
            } else {
                avatar.setImageResource(R.drawable.default_avatar_round);
            }
            elapsedTime.setText(DateUtility.getElapsedTimeInSmartFormat(DateUtility.stringToDate(item.getAsString(FeedItem.COL_PUBLISHED))));
            caption.setText(object != null ? object.getContent() : null);
            boolean hasPhoto = object != null && !TextUtils.isEmpty(object.getImageUrl());
            photo.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
            if (hasPhoto) {
                ImageLoader.loadImage(photo, object.getImageUrl());
            }
            String targetName = target != null ? target.getName() : null;
            about.setVisibility(TextUtils.isEmpty(targetName) ? View.GONE : View.VISIBLE);
            // The text is set even when targetName is empty and the row is hidden.
            about.setText(itemView.getContext().getString(R.string.activity_feed_about, targetName));
            int count = object != null ? object.getCommentCount() : 0;
            // A count of 0 hides the comment line; the plural string still gets the count as its
            // argument.
            comments.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            comments.setText(itemView.getResources().getQuantityString(R.plurals.activity_feed_comment_count, count, count));

            // Wall posts get no options and no row click, and binding returns before the listeners
            // are set.
            options.setVisibility(activityFeed ? View.VISIBLE : View.GONE);
            itemView.setClickable(activityFeed);
            if (!activityFeed) {
                return;
            }
            options.setOnClickListener(v -> new ActivityFeedPostOptionsRequestHandler().executeRequest(new ActivityFeedPostOptionRequest(
                    item.getOid(), "typePost", item, TrackedParameterContext.ACTION_CONTEXT_POST_OPTIONS_MENU)));
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), CommentListActivity.class);
                // Comments are keyed by the post's object oid when it has an object, otherwise by
                // the post's own oid.
                intent.putExtra("feed_item_oid", object != null ? object.getOid() : item.getOid());
                intent.putExtra("table_name", FeedItem.TABLE_NAME);
                intent.putExtra("feed_item", item);
                v.getContext().startActivity(intent);
            });
        }
    }
}

/*
 * Shows one feed item's comments in a RecyclerView backed by the shared comments list. Each page
 * is fetched on a pool thread and appended on the main thread. The adapter starts the next fetch
 * when its last row is bound and no fetch is running, as tracked by the loading flag. The receiver
 * is registered in onCreate before the first fetch and unregistered in onDestroy. Between those
 * calls it replaces comments by oid when a changed copy is broadcast.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.cvent.oss.android.util.ThreadUtil;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.CommentListModel;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.socialsharing.views.ShareCommentViewHolder;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.exception.CommentServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's comments, opened from the post in the activity feed (extras as {@link CommentValuesModel} reads them): the
 * post's comments a page at a time ({@link CommentListModel}, the next page when the last comment shows), each with
 * its author (who opens their attendee detail) and its options; a comment whose flag changed is shown again.
 */
public class CommentListActivity extends BaseToolbarActivity {

    /**
     * Does the fetching, and keeps the paging state behind hasNext and getNext that the adapter
     * uses to request the following page.
     */
    private final CommentListModel model = new CommentListModel();
    /**
     * Backs the adapter. The fetch's main-thread step appends each page here, and the receiver
     * replaces single entries.
     */
    private final List<ShareComment> comments = new ArrayList<>();
    private final CommentAdapter adapter = new CommentAdapter();
    private CommentValuesModel values;
    private TextView message;
    /**
     * True from the start of a fetch until its result has been applied on the main thread, so
     * binding the last row again does not start a second fetch for the same page.
     */
    private boolean loading;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra makes the loop end at once. Every entry with the same oid is
            // replaced and redrawn, not only the first.
            ShareComment changed = intent.getParcelableExtra("changedShareComment");
            for (int i = 0; changed != null && i < comments.size(); i++) {
                if (changed.getOid().equals(comments.get(i).getOid())) {
                    comments.set(i, changed);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    };

    @Override
    protected int specifyContentViewId() {
        return R.layout.comment_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.activity_feed_comments_title);
        values = new CommentValuesModel(getIntent());
        message = findViewById(R.id.comment_list_message);
        RecyclerView list = findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Local broadcasts reach only this app's receivers. A change that arrives before any
        // comment has loaded matches nothing and is dropped.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.pelnenix.activityfeed.shareCommentFlagChanged"));
        // The first page's URL is the V3 feed-items base, then the feed item oid (appended as
        // already encoded), then "comments". Later pages use the URL from model.getNext().
        fetch(new CompassUriBuilder(CompassUriBuilder.UrlType.V3_FEED_ITEMS_URL).appendEncodedPath(values.getFeedItemOid())
                .appendEncodedPath("comments").toString());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void fetch(String url) {
        // Set on the caller's thread before the work is queued, so a bind in the meantime already
        // sees a fetch running.
        loading = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<ShareComment> page = new ArrayList<>();
            String error = null;
            try {
                // Only these two failures are caught. In either case the page stays empty and the
                // error text is shown instead.
                page = model.fetchComments(url, values);
            } catch (CommentServerException e) {
                error = e.getTitle();
            } catch (NoConnectionError e) {
                error = getString(R.string.activity_feed_comments_offline);
            }
            List<ShareComment> fetched = page;
            // An error text wins. Otherwise the empty text shows only when nothing is listed and
            // the page is empty, and otherwise no message. Example: 20 comments shown and an empty
            // next page give null, so the message is hidden.
            String shown = error != null ? error : comments.isEmpty() && page.isEmpty() ? getString(R.string.activity_feed_comments_empty) : null;
            ThreadUtil.runOnMainThread(() -> {
                loading = false;
                // Runs even after an error, when the page is empty, so the list stays as it was.
                comments.addAll(fetched);
                adapter.notifyDataSetChanged();
                message.setText(shown);
                message.setVisibility(shown != null ? View.VISIBLE : View.GONE);
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The comments; binding the last one fetches the next page. */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty subclass wraps the inflated row; the comment's
            // widgets are bound anew in each onBindViewHolder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_feed_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            new ShareCommentViewHolder(CommentListActivity.this, holder.itemView, comments.get(position)).bindWidgets();
            // Example: with 20 comments, binding position 19 fetches model.getNext() if the model
            // reports another page and no fetch is in flight.
            if (position == comments.size() - 1 && model.hasNext() && !loading) {
                fetch(model.getNext());
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }
}

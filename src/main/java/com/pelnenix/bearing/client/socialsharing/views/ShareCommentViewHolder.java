/*
 * Fills one comment row of the comment list from a ShareComment. bindWidgets looks up the row's
 * views, makes them visible, fills in name, avatar, elapsed time and body, and wires the click
 * handlers. The avatar and name open the commenter's attendee page, and the options icon sends a
 * post-option request for the comment. The activity is held weakly, so each use of it must cope
 * with null once it is gone. bindWidgets must run before the public setters, since they write into
 * the view fields it assigns.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionRequest;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionsRequestHandler;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.CommentListActivity;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.date.DateUtility;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * A viewholder for each social network comment displayed on the comment list
 * To be used in the activity list card UI
 */
public class ShareCommentViewHolder {

    public ShareComment shareComment;

    /**
     * Held weakly so that a holder kept by a list does not keep a destroyed activity in memory.
     * getActivity returns null once the activity has been collected.
     */
    private final WeakReference<FragmentActivity> activity;
    private final View view;

    public LinearLayout container;
    public TextView attendeeName;
    public ImageView attendeeAvatar;
    public TextView elapsedTime;
    public TextView postText;
    public ImageView postOptionsMenu;

    public ShareCommentViewHolder(FragmentActivity activity, View view, ShareComment shareComment) {
        this.activity = new WeakReference<>(activity);
        this.view = view;
        this.shareComment = shareComment;
    }

    public void bindWidgets() {
        final View view = this.getView();
        container = (LinearLayout) view.findViewById(R.id.cc_social_feed_bottom_card);
        attendeeName = (TextView) view.findViewById(R.id.cc_social_feed_attendee_name);
        attendeeAvatar = (ImageView) view.findViewById(R.id.cc_social_feed_attendee_thumbnail);
        elapsedTime = (TextView) view.findViewById(R.id.cc_social_feed_time_elapsed);
        postText = (TextView) view.findViewById(R.id.cc_social_feed_caption);

        attendeeName.setVisibility(View.VISIBLE);
        attendeeAvatar.setVisibility(View.VISIBLE);
        elapsedTime.setVisibility(View.VISIBLE);
        postText.setVisibility(View.VISIBLE);

        postOptionsMenu = (ImageView) view.findViewById(R.id.cc_social_feed_post_options_menu);
        // The menu view must be assigned before this call, which makes it visible and sets its
        // listener.
        loadPostOptionsMenu();

        this.setAttendeeName(shareComment.getContactName());
        this.setAttendeeAvatar(shareComment.getContactAvatar());
        this.bindAttendeeClick(this.attendeeAvatar);
        this.bindAttendeeClick(this.attendeeName);
        // The created-at string is parsed to a Date and then shown in DateUtility's smart
        // elapsed-time format.
        this.setElapsedTime(DateUtility.stringToDate(shareComment.getCreatedAt()));
        this.setPostText(shareComment.getBody());
    }

    private void loadPostOptionsMenu() {
        postOptionsMenu.setVisibility(View.VISIBLE);
        // The lambda reads the shareComment field when tapped, so a comment set later through
        // setShareComment is the one the request carries.
        postOptionsMenu.setOnClickListener(v -> {
            final ActivityFeedPostOptionRequest postOptionRequest =
                    new ActivityFeedPostOptionRequest(shareComment.getOid(), "typeComment", shareComment,null);

            new ActivityFeedPostOptionsRequestHandler().executeRequest(postOptionRequest);
        });
    }

    private void bindAttendeeClick(View view) {
        view.setEnabled(true);
        // The activity is resolved at click time. If it has been collected, navigateToAttendee
        // receives null and does nothing.
        view.setOnClickListener(v -> navigateToAttendee(shareComment, getActivity()));
    }

    public FragmentActivity getActivity() {
        return this.activity.get();
    }

    public View getView() {
        return this.view;
    }

    public void setAttendeeName(final String attendeeName) {
        this.attendeeName.setText(attendeeName);
    }

    public void setAttendeeAvatar(final String avatarUrl) {
        // Skips loading when the activity has been collected or is finishing, so no image request
        // starts for a closing screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ImageLoader.loadImage(attendeeAvatar, avatarUrl, new ImageLoader.Options() {
            {
                // Glide options for this load: bypass the memory cache and keep only the fetched
                // source data in the disk cache.
                skipMemoryCache = true;
                diskCacheStrategy = DiskCacheStrategy.DATA;
            }
        });
    }

    public void setElapsedTime(final Date date) {
        this.elapsedTime.setText(DateUtility.getElapsedTimeInSmartFormat(date));
    }

    public void setPostText(final String text) {
        this.postText.setText(text);
    }

    public void setShareComment(ShareComment shareComment) {
        this.shareComment = shareComment;
    }

    private void navigateToAttendee(ShareComment shareComment, FragmentActivity activity) {
        if (shareComment == null) {
            return;
        }

        // Navigation is limited to CommentListActivity hosts. A null activity fails the instanceof
        // check, so taps in other hosts are ignored.
        if (activity instanceof CommentListActivity) {
            NavigationHelper.navigateToAttendee(shareComment.getContactIdent(), activity);
        }
    }
}

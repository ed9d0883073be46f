/*
 * Builds the list of options for one ActivityFeedPostOptionRequest, shows it as a list dialog
 * through the ApplicationDelegate and, on a pick, hands the chosen action to perform, which ends
 * the request with onRequestSucceeded. Each option is kept as its string resource id written in
 * decimal. The same list gives the dialog titles and is stored on the request, so a clicked index
 * maps back to the right action id. Flagging sends an HTTP request whose answer is handled by the
 * callback class dispatched in flag, not here. The handler is Parcelable through CREATOR and
 * readFromParcel.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.activityfeed.domain.ShareLogic;
import com.pelnenix.bearing.client.eventguide.dialog.ListDialogFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpRequest;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the options of an activity-feed post or comment ({@link ActivityFeedPostOptionRequest}) over the app's current
 * screen and carries out the one picked: flag it or take the flag back ({@code POST|DELETE .../flag}; a post gets its
 * flag from the answer, {@link FlagResultCallback}, a comment's flag is turned over, {@link ShareResultCallback}),
 * message its author (nx://sendMessage) or share one's own post with another app ({@link ShareLogic}).
 */
public class ActivityFeedPostOptionsRequestHandler extends RequestHandler {
    private static final String TAG = ActivityFeedPostOptionsRequestHandler.class.getSimpleName();

    /**
     * Rebuilds a handler from a parcel through the private constructor, which reads its state with
     * readFromParcel.
     */
    public static final Parcelable.Creator<ActivityFeedPostOptionsRequestHandler> CREATOR = new Parcelable.Creator<ActivityFeedPostOptionsRequestHandler>() {
        public ActivityFeedPostOptionsRequestHandler createFromParcel(Parcel in) {
            return new ActivityFeedPostOptionsRequestHandler(in);
        }

        public ActivityFeedPostOptionsRequestHandler[] newArray(int size) {
            return new ActivityFeedPostOptionsRequestHandler[size];
        }
    };

    public ActivityFeedPostOptionsRequestHandler() {
        super();
    }

    private ActivityFeedPostOptionsRequestHandler(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void executeRequest(Request request) {
        // Other request types are ignored and get no cancel or success callback.
        if (!(request instanceof ActivityFeedPostOptionRequest)) {
            return;
        }
        ActivityFeedPostOptionRequest option = (ActivityFeedPostOptionRequest) request;
        List<String> actions = new ArrayList<>();
        // Offers unflag when the user's flag is already among the item's flags, and flag
        // otherwise.
        if (ApplicationSettings.isFeatureEnabled("activity_feed_flagging") && option.getFlaggableItem() != null) {
            actions.add(String.valueOf(option.getFlaggableItem().getFlagIncludesYou()
                    ? R.string.activity_feed_option_unflag : R.string.activity_feed_option_flag));
        }
        if (ShareLogic.canSendMessage(option.getActorIdent())) {
            actions.add(String.valueOf(R.string.activity_feed_option_message));
        }
        // Sharing is offered only for posts; a comment never gets this option.
        if ("typePost".equals(option.getType()) && ShareLogic.canSharePost(option.getActorIdent())) {
            actions.add(String.valueOf(R.string.activity_feed_option_share));
        }
        // Stored on the request so the click listener reads the same order as the titles built
        // below.
        option.setMenuActionsList(actions);
        ApplicationDelegate delegate = (ApplicationDelegate) ApplicationDelegate.getContext();
        // With no options, the request is cancelled at once and no dialog is shown.
        if (actions.isEmpty()) {
            option.onRequestCancelled();
            return;
        }

        String[] titles = new String[actions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = delegate.getString(Integer.parseInt(actions.get(i)));
        }
        ListDialogFragment dialog = ListDialogFragment.buildDialog(R.string.activity_feed_post_options_description, titles);
        dialog.setDialogOnClickDelegate(new ListDialogFragment.ListDialogOnClickListenerDelegate() {
            @Override
            public void doSingleChoiceClick(ListDialogFragment dialog, int item) {
                // The clicked index reads the list stored on the request. The current activity may
                // be null; then message and share do nothing, yet the request still ends as
                // succeeded.
                perform(option, Integer.parseInt(option.getMenuActionsList().get(item)), delegate.getCurrentActivity());
            }
        });
        delegate.showDialog(dialog, ListDialogFragment.TAG);
    }

    private void perform(ActivityFeedPostOptionRequest option, int action, Activity activity) {
        if (action == R.string.activity_feed_option_flag || action == R.string.activity_feed_option_unflag) {
            flag(option, action == R.string.activity_feed_option_flag);
        } else if (action == R.string.activity_feed_option_message && activity != null) {
            Intent message = new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, "nx://sendMessage");
            message.putExtra("messaging_users", new String[]{option.getMessageReceiverOid()});
            activity.startActivity(message);
        } else if (action == R.string.activity_feed_option_share && activity != null) {
            activity.startActivity(ShareLogic.getAppChooserShareIntent(Event.getSelectedEventOid(), option.getFeedItemOid(),
                    option.getFeedItem(), option.getMetricsContext()));
        }
        // Called for every pick, including flag, whose HTTP answer arrives later through the
        // dispatched callback.
        option.onRequestSucceeded();
    }

    private void flag(ActivityFeedPostOptionRequest option, boolean flag) {
        // A request with a feed item is a post; one without is taken to be a comment and uses
        // getShareComment.
        boolean post = option.getFeedItem() != null;
        CompassUriBuilder url = new CompassUriBuilder(post ? CompassUriBuilder.UrlType.V3_FEED_ITEMS_URL : CompassUriBuilder.UrlType.V3_COMMENTS_URL);
        url.appendEncodedPath(post ? option.getFeedItem().getOid() : option.getShareComment().getOid()).appendEncodedPath("flag");
        JSONObject context;
        try {
            // A post sends only its oid as the body, while a comment sends its whole JSON.
            context = post ? new JSONObject().put("oid", option.getFeedItem().getOid()) : option.getShareComment().toJSON();
        } catch (JSONException e) {
            CCLogger.error(TAG, "flag", "could not flag " + option.getFeedItemOid(), e);
            return;
        }
        // Flag sends a POST and unflag sends a DELETE, both to the same .../flag url.
        HttpRequest request = flag ? CompassHttpClient.getInstance().post(url.toString(), null, context)
                : CompassHttpClient.getInstance().delete(url.toString(), null, context);
        // Posts and comments get different result callback classes, as the class comment
        // describes.
        request.dispatch(post ? FlagResultCallback.class : ShareResultCallback.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

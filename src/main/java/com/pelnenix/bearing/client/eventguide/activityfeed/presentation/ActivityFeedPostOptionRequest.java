/*
 * A parcelable request describing the item a post-options menu acts on. That item is either a
 * FeedItem post or a ShareComment, carried with an id, a type, a metrics context and the menu
 * action list. The type "typePost" selects the class loader when reading and the getter when
 * writing, so the field order of readFromParcel must match writeToParcel. The actor ident and
 * message receiver oid are derived from whichever kind of item is held. The request callbacks do
 * nothing.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.socialsharing.interfaces.FlagIncludesYou;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.List;

public class ActivityFeedPostOptionRequest extends Request {

    private String id;
    private String type;
    private FlagIncludesYou flaggableItem;
    private TrackedParameterContext metricsContext;
    private List<String> menuActionsList; // A list of String ints used to create the menu

    public static final Parcelable.Creator<ActivityFeedPostOptionRequest> CREATOR = new Parcelable.Creator<ActivityFeedPostOptionRequest>() {
        public ActivityFeedPostOptionRequest createFromParcel(Parcel in) {
            return new ActivityFeedPostOptionRequest(in);
        }

        public ActivityFeedPostOptionRequest[] newArray(int size) {
            return new ActivityFeedPostOptionRequest[size];
        }
    };


    /**
     * menuActionsList is not set here and stays null until setMenuActionsList is called.
     */
    public ActivityFeedPostOptionRequest(String id, String type, FlagIncludesYou flaggableItem, TrackedParameterContext metricsContext) {
        this.id = id;
        this.type = type;
        this.flaggableItem = flaggableItem;
        this.metricsContext = metricsContext;
    }

    private ActivityFeedPostOptionRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The superclass fields are read first, matching writeToParcel, which writes them first.
        super.readFromParcel(in);
        id = in.readString();
        type = in.readString();

        // Any type other than "typePost", including null, is read with the ShareComment class
        // loader.
        if ("typePost".equals(type)) {
            flaggableItem = in.readParcelable(FeedItem.class.getClassLoader());
        } else {
            flaggableItem = in.readParcelable(ShareComment.class.getClassLoader());
        }

        // These reads must follow the same order as the writes in writeToParcel: metrics context,
        // then the string list.
        metricsContext = (TrackedParameterContext) in.readSerializable();
        menuActionsList = in.createStringArrayList();
    }

    public String getType() {
        return type;
    }

    @Nullable
    public FeedItem getFeedItem() {
        return (flaggableItem instanceof FeedItem) ? (FeedItem) flaggableItem : null;
    }

    @Nullable
    public String getFeedItemOid() {
        // Returns the oid of the post's inner object, not of the feed item itself. It is null when
        // either the feed item or its object is missing.
        FeedItem feedItem = getFeedItem();
        if (feedItem != null) {
            FeedItem.FeedItemObject object = feedItem.getObject();
            if (object != null) {
                return object.getOid();
            }
        }

        return null;
    }

    public ShareComment getShareComment() {
        return (flaggableItem instanceof ShareComment) ? (ShareComment) flaggableItem : null;
    }

    /**
     * A post yields its actor's ident and a comment yields its contact ident. Any other item,
     * including null, gives null.
     */
    public String getActorIdent() {
        if (flaggableItem instanceof FeedItem) {
            FeedItem feedItem = getFeedItem();
            if (feedItem == null) {
                return null;
            }

            FeedItem.Actor actor = feedItem.getActor();
            if (actor != null) {
                return actor.getIdent();
            }
        } else if (flaggableItem instanceof ShareComment) {
            ShareComment shareComment = getShareComment();

            if (shareComment == null) {
                return null;
            }

            return shareComment.getContactIdent();
        }

        return null;
    }

    /**
     * Mirrors getActorIdent but returns oids: the actor oid for a post, the contact oid for a
     * comment.
     */
    public String getMessageReceiverOid() {
        if (flaggableItem instanceof FeedItem) {
            FeedItem feedItem = getFeedItem();
            if (feedItem == null) {
                return null;
            }

            FeedItem.Actor actor = feedItem.getActor();
            if (actor != null) {
                return actor.getOid();
            }
        } else if (flaggableItem instanceof ShareComment) {
            ShareComment shareComment = getShareComment();
            if (shareComment == null) {
                return null;
            }

            return shareComment.getContactOid();
        }

        return null;
    }

    public FlagIncludesYou getFlaggableItem() {
        return flaggableItem;
    }

    public TrackedParameterContext getMetricsContext() {
        return metricsContext;
    }

    public List<String> getMenuActionsList() {
        return menuActionsList;
    }

    public void setMenuActionsList(List<String> menuActionsList) {
        this.menuActionsList = menuActionsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(id);
        out.writeString(type);

        if ("typePost".equals(type)) {
            // When the type is "typePost" but the item is not a FeedItem, getFeedItem returns null
            // and null is written. The same holds for getShareComment in the other branch.
            out.writeParcelable(getFeedItem(), flags);
        } else {
            out.writeParcelable(getShareComment(), flags);
        }

        out.writeSerializable(metricsContext);
        // A null list is written so that createStringArrayList reads it back as null.
        out.writeStringList(menuActionsList);
    }

    /**
     * The request outcomes need no handling here, so all three callbacks are left empty.
     */
    @Override
    public void onRequestSucceeded() {

    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onRequestCancelled() {

    }
}

/*
 * Wraps one comment's JSON object and reads every field from it on demand, so that object is the
 * only state; a null object becomes an empty one. Getters return null for missing strings. A
 * missing contact reads as an empty object, so the contact getters return null instead of
 * throwing. Parcelling writes the JSON as a string and reads it back, using an empty object when
 * the text cannot be parsed. setFlagIncludesYou edits the same object, so toJSON and any later
 * parcel carry the change.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.socialsharing.interfaces.FlagIncludesYou;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on an activity-feed post, kept as the post's comments list returns it:
 * {@code {"oid", "body", "created_at", "contact": {"oid", "ident", "name", "avatar_url"}, "flag": {"includes_you"}}}.
 * It travels as that JSON (as the context of its flag request, and parcelled).
 */
public class ShareComment implements Parcelable, FlagIncludesYou {
    private static final String TAG = ShareComment.class.getSimpleName();

    public static final Creator<ShareComment> CREATOR = new Creator<ShareComment>() {
        @Override
        public ShareComment createFromParcel(Parcel in) {
            return new ShareComment(in);
        }

        @Override
        public ShareComment[] newArray(int size) {
            return new ShareComment[size];
        }
    };

    @NonNull
    private final JSONObject json;

    public ShareComment(@Nullable JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    private ShareComment(Parcel in) {
        JSONObject read;
        try {
            // The string is what writeToParcel wrote; text that does not parse gives an empty
            // comment whose getters return null.
            read = new JSONObject(in.readString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "ShareComment", "invalid parcelled comment", e);
            read = new JSONObject();
        }
        json = read;
    }

    @NonNull
    private JSONObject getContact() {
        JSONObject contact = json.optJSONObject("contact");
        return contact != null ? contact : new JSONObject();
    }

    public String getOid() {
        // optString with a null fallback returns null, not an empty string, when the key is
        // absent; the other string getters behave the same way.
        return json.optString("oid", null);
    }

    public String getBody() {
        return json.optString("body", null);
    }

    public String getCreatedAt() {
        return json.optString("created_at", null);
    }

    public String getContactOid() {
        return getContact().optString("oid", null);
    }

    public String getContactIdent() {
        return getContact().optString("ident", null);
    }

    public String getContactName() {
        return getContact().optString("name", null);
    }

    public String getContactAvatar() {
        return getContact().optString("avatar_url", null);
    }

    @Override
    public boolean getFlagIncludesYou() {
        JSONObject flag = json.optJSONObject("flag");
        // A missing flag object, or a flag without includes_you, reads as false.
        return flag != null && flag.optBoolean("includes_you");
    }

    public void setFlagIncludesYou(boolean flagIncludesYou) {
        try {
            JSONObject flag = json.optJSONObject("flag");
            // An existing flag object is updated and put back, so its other keys stay. For
            // example, {"flag":{"x":1}} becomes {"flag":{"x":1,"includes_you":true}}; with no
            // flag, a new object is created.
            json.put("flag", (flag != null ? flag : new JSONObject()).put("includes_you", flagIncludesYou));
        } catch (JSONException e) {
            CCLogger.error(TAG, "setFlagIncludesYou", "could not set the flag of " + getOid(), e);
        }
    }

    /** @return the comment's JSON, as the comments list gave it */
    @NonNull
    public JSONObject toJSON() {
        // Returns the live object, so a caller's changes change this comment.
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON string is written, so the parcel round trip keeps exactly what toJSON
        // holds, a changed flag included.
        dest.writeString(json.toString());
    }
}

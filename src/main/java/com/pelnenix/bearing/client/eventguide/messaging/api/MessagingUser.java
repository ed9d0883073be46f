package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.NonNull;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel member: its oid and its messaging status in that channel.
 */
public class MessagingUser {
    private static final String TAG = MessagingUser.class.getSimpleName();

    public MessagingUser(@NonNull JSONObject result) {
        buildUserFromResult(result);
    }

    /**
     * If "oid" is missing, neither field is set. If only "status" is missing, the oid is set and
     * getStatus returns null.
     */
    private void buildUserFromResult(@NonNull JSONObject result) {
        try {
            setOid(result.getString("oid"));
            setStatus(result.getString("status"));
        } catch (JSONException e) {
            CCLogger.log(TAG, "buildUserFromResult", "Unable to build user from result = " + result);
        }
    }

    /**
     * The OID of the person
     */
    private String oid;

    /**
     * The status of the person
     */
    private Status status;

    /**
     * The OID of the person
     * @return String
     */
    public String getOid() {
        return oid;
    }

    /**
     * The OID of the person
     * @param value
     */
    public void setOid(String value) {
        this.oid = value;
    }

    /**
     * The status of the person
     * @return Status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * The status of the person
     * @param value
     */
    public void setStatus(String value) {
        // Null or unrecognised strings become UNKNOWN, so after this call status is never null.
        this.status = Status.fromValue(value);
    }

    public enum Status {
        BLOCKING ( "blocking" ),    // When a user is blocking messages from another user, it uses this status.
        DISABLED ( "disabled" ),    // When a user has messaging disabled for an individual channel that they belong to.
        ENABLED ( "enabled" ),      // Normal state of a user (channel delivers all messages to the user)
        UNKNOWN ( "unknown" );      // Will represent any new values the API provides.  Follow the enum pattern for handling new values.

        /**
         *Constructs an enum with the given value
         */
        private Status(String value){
            this.value = value;
        }

        /**
         * The value of the enum.
         */
        private String value;

        public String getValue(){
            return value;
        }

        /**
         * Returns the enum with the provided value (or UNKNOWN if the enum with given value cannot be found)
         * @param value the string value of the enum that is being search for
         * @return Status object with matching value
         */
        public static Status fromValue(String value) {
            // Matching is exact and case-sensitive, so "Enabled" gives UNKNOWN. A new constant is
            // returned only once it is also added to the chain below.
            Status returnValue = UNKNOWN; // We've defaulted to a generic "unknown" value

            // If no value is found, we'll return with the default unknown value
            if(value == null)    {
                return returnValue;
            }

            // Let's see if we can find a more "correct" value
            if(value.equals(Status.ENABLED.getValue())) {
                returnValue = Status.ENABLED;
            } else if(value.equals(Status.BLOCKING.getValue())) {
                returnValue = Status.BLOCKING;
            } else if(value.equals(Status.DISABLED.getValue())) {
                returnValue = Status.DISABLED;
            } // Don't add else, we're already defaulted to unknown

            return returnValue;
        }
    }
}

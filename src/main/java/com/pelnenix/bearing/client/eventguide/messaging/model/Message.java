package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class Message extends JSONObject {

    private static final String TAG = "Message";

    private String channel;
    private boolean read;

    public Message(String channel, JSONObject object) throws JSONException {
        // Copies the fields through a string round trip, so later changes to the source object do
        // not show here.
        super(object.toString());
        setChannel(channel);
    }

    public Message(String channel, String text, String sender, List<String> receivers, long sendDate,
                   String eventOid) throws JSONException {
        setChannel(channel);
        setText(text);
        setSenderOid(sender);
        setReceiverOids(receivers);
        setSendDate(sendDate);
        setEventOid(eventOid);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getText() throws JSONException {
        return getString("text");
    }

    public void setText(String text) throws JSONException {
        // Null values are skipped, so the key stays absent and getText throws JSONException.
        if (text != null) {
            put("text", text);
        }
    }

    public String getSenderOid() throws JSONException {
        String senderOid = getString("sender_oid");

        // An oid containing a dash is translated to that attendee's messaging id. If no attendee
        // matches, an empty string is returned, which DelayedMessages treats as no sender.
        if (senderOid.contains("-")) {
            Attendee attendee = Attendee.findFirstByOid(Attendee.class, senderOid);

            if (attendee != null) {
                senderOid = attendee.getMessagingId();
            } else {
                senderOid = "";
                CCLogger.error(TAG, "getSenderOid", "Unable to retrieve sender oid/message_id");
            }
        }

        return senderOid;
    }

    public void setSenderOid(String senderOid) throws JSONException {
        if (senderOid != null) {
            put("sender_oid", senderOid);
        }
    }

    /**
     * Get all receiver oids for a message.
     * @return a list of receiver oids
     */
    public List<String> getReceiverOids() throws JSONException {
        List<String> oids = new ArrayList<>();

        // Will fix if there is only one value, else will return list.
        JSONArray oidsArray = optJSONArray("receiver_oid");
        // A single receiver is stored as a plain string (see setReceiverOids), so it is wrapped
        // here. A missing key throws JSONException.
        if (oidsArray == null) {
            oidsArray = new JSONArray();
            oidsArray.put(getString("receiver_oid"));
        }

        for (int i = 0; i < oidsArray.length(); i++) {
            String oid = oidsArray.getString(i);

            // A dashed oid with no matching attendee is dropped, so the result can be shorter than
            // the stored list.
            if (oid.contains("-")){
                Attendee attendee = Attendee.findFirstByOid(Attendee.class, oid);

                if (attendee != null) {
                    oid = attendee.getMessagingId();
                    oids.add(oid);
                } else {
                    CCLogger.error(TAG, "getReceiverOid", "Unable to retrieve receiver oid/message_id");
                }
            } else {
                oids.add(oid);
            }
        }

        return oids;
    }

    public void setReceiverOids(List<String> oids) throws JSONException {
        if (oids != null) {
            // A single receiver is stored as a string, several as an array.
            if (oids.size() == 1) {
                put("receiver_oid", oids.get(0));
            } else {
                JSONArray array = new JSONArray();

                oids.forEach(array::put);
                put("receiver_oid", array);
            }
        }
    }

    public long getSendDate() throws JSONException {
        return getLong("send_date");
    }

    public void setSendDate(long sendDate) throws JSONException {
        put("send_date", sendDate);
    }

    public Type getType() {
        try {
            String senderOid = getSenderOid();
            // A missing sender or a failed lookup falls through to RECEIVED.
            if (senderOid != null && senderOid.equals(User.getInstance().getOid())) {
                return Type.SENT;
            }
        } catch (JSONException e) {
            CCLogger.warn(TAG, "getType", "Unable to get type for unknown sender oid.");
        }

        return Type.RECEIVED;
    }

    public void setEventOid(String oid) throws JSONException {
        if (oid != null) {
            put("event_oid", oid);
        }
    }

    public String getEventOid() throws JSONException {
        return getString("event_oid");
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Will get the other oids for a message.
     * Ex: if A is messaging B and A calls this method, B is returned,
     * and if B calls it, A is returned.
     * @param myOid the caller's oid
     * @return the other oids, empty if myOid is not part of the message
     */
    public List<String> getOtherOids(String myOid) {
        // The result stays null if the receivers cannot be read.
        List<String> otherOids = null;

        try {
            otherOids = getReceiverOids();
            otherOids.add(getSenderOid());

            if (otherOids.contains(myOid)) {
                //There might be duplicates, e.g. a message sent to oneself,
                //so remove all instances of the oid.
                while (otherOids.contains(myOid)) {
                    // remove(Object) drops a single occurrence per call.
                    otherOids.remove(myOid);
                }
            } else {
                otherOids.clear();
            }

        } catch (JSONException e) {
            CCLogger.error(TAG, "getOtherOid", "Unable to determine other oid.", e);
        }

        return otherOids;
    }

    /**
     * {@link Message} Type for determining the message being shown.
     */
    public enum Type {
        SENT(0),
        RECEIVED(1);

        private int val;

        Type(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals. Every oid lookup may query the attendee table, so
        // hashing is not cheap.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((channel == null) ? 0 : channel.hashCode());
        try {
            String eventOid = getEventOid();
            result = prime * result + ((eventOid == null) ? 0 : eventOid.hashCode());
        } catch (JSONException ex) { /* */ }
        try {
            String senderOid = getSenderOid();
            result = prime * result + ((senderOid == null) ? 0 : senderOid.hashCode());
        } catch (JSONException ex) { /* */ }
        try {
            // Sort the result to keep the same hash for different oid order...
            List<String> oids = getReceiverOids();
            Collections.sort(oids);
            for (String str : oids) {
                result = prime * result + ((str == null) ? 0 : str.hashCode());
            }
        } catch (JSONException ex) { /* */ }
        try {
            String text = getText();
            result = prime * result + ((text == null) ? 0 : text.hashCode());
        } catch (JSONException ex) { /* */ }
        try {
            long sendDate = getSendDate();
            // Only the low 32 bits of the send date are mixed in.
            result = prime * result + (int) sendDate;
        } catch (JSONException ex) { /* */ }
        // Include the type so a message sent to oneself differs from its received copy.
        result = prime * result + getType().getVal();

        return result;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a Message.
        if (getClass() != that.getClass()) {
            return false;
        }
        Message other = (Message) that;
        if (channel == null) {
            if (other.channel != null) {
                return false;
            }
        } else if (!channel.equals(other.channel)) {
            return false;
        }
        try {
            if (getEventOid() == null) {
                if (other.getEventOid() != null) {
                    return false;
                }
            } else if (!getEventOid().equals(other.getEventOid())) {
                return false;
            }

            if (getSenderOid() == null) {
                if (other.getSenderOid() != null) {
                    return false;
                }
            } else if (!getSenderOid().equals(other.getSenderOid())) {
                return false;
            }

            // Compare using set to ensure the equals give the same result for any order of the receiver_oid.
            if (!new HashSet<>(getReceiverOids()).equals(new HashSet<>(other.getReceiverOids()))) {
                return false;
            }
            if (getText() == null) {
                if (other.getText() != null) {
                    return false;
                }
            } else if (!getText().equals(other.getText())) {
                return false;
            }
            if (getSendDate() != other.getSendDate())
                return false;
        } catch (JSONException ex) {
            // When a field is missing on either side, two distinct messages compare unequal, even
            // if both lack it.
            return false;
        }
        // Check the type to tell apart the sent and received copies of a message sent to oneself.
        return getType().getVal() == other.getType().getVal();
    }
}

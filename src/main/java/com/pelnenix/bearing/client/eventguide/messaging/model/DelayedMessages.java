package com.pelnenix.bearing.client.eventguide.messaging.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Holds, per channel name, messages whose sender is not yet a known attendee, so they can be shown
 * once the attendee appears. The class itself is not synchronized; MessageHistory locks its shared
 * instance around delay().
 */
public class DelayedMessages extends HashMap<String, ArrayList<Message>> {

    public DelayedMessages() {
        super();
    }

    /**
     * Will check if the message should be delayed and if so it will store it.
     * @param message to validate and store if need be
     * @return boolean, true if message has been delayed, false otherwise
     */
    public boolean delay(@NonNull Message message) {
        try {
            String sender = message.getSenderOid();
            // A message with an empty sender oid is never delayed. This includes one whose dashed
            // oid had no matching attendee.
            if (!TextUtils.isEmpty(sender)) {
                String channel = message.getChannel();

                Attendee attendee = (Attendee) Attendee.findFirstByField(Attendee.class, "messaging_id", sender);
                // Delays only when the sender is neither a known attendee nor the current user.
                if (attendee == null && !User.getInstance().getOid().equals(sender)) {
                    ArrayList<Message> messages = getMessages(channel);

                    // Message.equals keeps repeated delays of the same message from queuing it
                    // twice.
                    if (!messages.contains(message)) {
                        messages.add(message);
                    }

                    // Returns true even if the message was already queued.
                    return true;
                } else {
                    // Once the sender is known, any queued copy of this message is dropped.
                    remove(channel, message);
                }
            }
        } catch (JSONException e) {
            // A message without a sender field is treated as not delayed.
            return false;
        }

        return false;
    }

    /**
     * Will return the delayed messages that are ready to be sent.
     * @param channel The channel to get ready messages for.
     * @return a List of messages to send.
     */
    public List<Message> getReadyMessages(String channel) {
        // Ready messages are returned but left in the map. Callers have to remove() each one
        // themselves.
        List<Message> ready = new ArrayList<>();

        //Check if attendee exists
        for (Message m: getMessages(channel)) {
            try {
                String sender = m.getSenderOid();
                if (!TextUtils.isEmpty(sender)) {
                    /**
                     * The reason we are querying for an attendee here instead of User is
                     * because the message could have been sent by a user that is
                     * not myself, we want to determine if they are part of the
                     * same event or not.
                     */
                    Attendee attendee = (Attendee) Attendee.findFirstByField(Attendee.class, "messaging_id", sender);
                    if (attendee != null) {
                        ready.add(m);
                    }
                }
            } catch (JSONException e) {
                // Do Nothing
            }
        }

        return ready;
    }

    /**
     * Will get the delayed messages for a channel
     * @param channel the channel to get messages for
     * @return a non null list of delayed messages
     */
    @NonNull
    public ArrayList<Message> getMessages(String channel) {
        // Returns the live list stored in the map, so changes to it are kept.
        ArrayList<Message> messages = get(channel);
        if (messages == null) {
            messages = new ArrayList<>();
            // Creates an entry on first access, so even a plain lookup adds an empty list for the
            // channel.
            put(channel, messages);
        }

        return messages;
    }

    /**
     * Will remove a specific message for a channel.
     * @param channel the channel to remove message from
     * @param message the message to remove
     * @return boolean, true if successful removal, false otherwise
     */
    public boolean remove(String channel, Message message) {
        // Reads the map directly so removing from an unknown channel does not create an empty
        // entry.
        ArrayList<Message> messages = super.get(channel);
        return messages != null &&
                messages.remove(message);
    }
}

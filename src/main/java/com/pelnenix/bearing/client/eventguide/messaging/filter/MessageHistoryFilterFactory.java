/*
 * Builds a message history filter for a channel from an integer code, and maps a filter back to
 * its code. Code 1 reads the channel's stored encrypted history and asks for messages after its
 * end token. Code 2 asks for a single last message, and any other code gives the full-history
 * filter. typeForFilter returns 0 for full filters, so a code such as 7 comes back as 0.
 */
package com.pelnenix.bearing.client.eventguide.messaging.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.util.CCLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public abstract class MessageHistoryFilterFactory {

    private static final String TAG = "MessageHistoryFilterFactory";

    protected static @Nullable MessageHistoryFilter buildPendingHistoryFilter(@NonNull MessagingChannel channel) {
        MessageHistory currentHistory = new MessageHistory(channel.getName());

        try {
            if (currentHistory.read()) {
                MessageHistory.TimeToken startToken = currentHistory.getStartToken();
                MessageHistory.TimeToken endToken = currentHistory.getEndToken();

                // endToken stays null when the stored text is not of the form
                // [[messages],start,end], so such histories fall through to -1.
                if (endToken != null) {
                    return new PendingMessagesHistoryFilter(channel.getName(), endToken.getValue());
                }
            }
        }catch (FileNotFoundException ex){
            // File not there, ignore error

        }catch (InvalidKeyException|IllegalArgumentException|NoSuchAlgorithmException|NoSuchPaddingException|IOException ex) {
            CCLogger.error(TAG, "buildPendingHistoryFilter", "Failed to generate message history filter", ex);
        }

        // Reached on a missing file, any caught failure, a false read or a null end token; each
        // case passes -1 as the since value.
        return new PendingMessagesHistoryFilter(channel.getName(), -1);
    }

    protected static MessageHistoryFilter buildLastMessageHistoryFilter(@NonNull MessagingChannel channel) {
        return new LastMessageHistoryFilter(channel.getName(), 1);
    }

    protected static MessageHistoryFilter buildFullMessageHistoryFilter(@NonNull MessagingChannel channel) {
        return new MessageHistoryFilter.FullMessageHistoryFilter(channel.getName());
    }

    /**
     * Creates an inheritor of {@link MessageHistoryFilter} based upon the provided filter type.
     * @param channel the messaging channel
     * @param filterType 1 for pending history, 2 for last message, anything else for full history
     * @return An inheritor of {@link MessageHistoryFilter}, or null if the channel is null
     */
    public static @Nullable MessageHistoryFilter filterFromType(@Nullable MessagingChannel channel, int filterType) {
        if (channel == null) {
            CCLogger.error(TAG, "filterFromType", "Cannot get filter for undefined channel.");
            return null;
        }

        // Example: 1 gives a pending filter, 2 a last-message filter of size 1, and 0 or 7 a
        // full-history filter.
        switch (filterType) {
            case 1:
                return buildPendingHistoryFilter(channel);
            case 2:
                return buildLastMessageHistoryFilter(channel);
            default:
                return buildFullMessageHistoryFilter(channel);
        }
    }

    public static int typeForFilter(MessageHistoryFilter inst) {
        // A null inst matches no instanceof test and returns -1, as does any other subclass.
        if (inst instanceof MessageHistoryFilter.FullMessageHistoryFilter) {
            return 0;
        }else if (inst instanceof PendingMessagesHistoryFilter) {
            return 1;
        }else if (inst instanceof LastMessageHistoryFilter) {
            return 2;
        } else { // UNKNOWN
            return -1;
        }
    }
}

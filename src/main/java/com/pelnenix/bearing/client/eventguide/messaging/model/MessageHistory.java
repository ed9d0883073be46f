/*
 * Holds one channel's message history as JSON text of the form [[messages],startToken,endToken].
 * The text is built from a PubNub history result, from an empty placeholder, or by decrypting a
 * file named after the channel under the app's files directory. Each setHistory call re-parses the
 * two time tokens from the text. getMessages turns each JSON object into a Message, passes it
 * through the shared static DelayedMessages, and counts the messages addressed to the current
 * user. Cipher keys come from the SecureKey superclass under a name built from the channel, the
 * user oid and the selected event oid; a failed read deletes both the file and that key row.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model;

import android.database.DatabaseUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.SecureKey;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;
import com.google.common.io.CharStreams;
import com.google.gson.JsonElement;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class MessageHistory extends SecureKey {

    private static final String TAG = "MessageHistory";

    private String channel;
    private String history;

    /**
     * Parsed from the history text; both stay null until a valid history is set.
     */
    private TimeToken startToken;
    private TimeToken endToken;

    /**
     * Set only as a side effect of getMessages, which resets it on each call.
     */
    private int receivedMessagesCount;

    //To keep track of delayed messages...
    public static DelayedMessages delayedMessages = new DelayedMessages();

    /**
     * History and tokens stay null until setHistory or read fills them.
     */
    public MessageHistory(String channel) {
        setChannel(channel);
    }

    public MessageHistory(String channel, String history) {
        setChannel(channel);
        setHistory(history);
    }

    /**
     * Keeps only the object entries, in result order, then appends the start and end tokens after
     * the messages array.
     */
    public MessageHistory(String channel, @NonNull PNHistoryResult result) {
        List<PNHistoryItemResult> results = result.getMessages();
        Long startToken = result.getStartTimetoken();
        Long endToken = result.getEndTimetoken();

        JSONArray history = new JSONArray();

        JSONArray messages = new JSONArray();
        for (int i = 0; i < results.size(); i++) {
            JsonElement entry = results.get(i).getEntry();

            if (entry.isJsonObject()) {
                JSONObject json = null;
                try {
                    json = new JSONObject(entry.toString());
                } catch (JSONException e) {
                    CCLogger.warn(TAG, "MessageHistory", "Unable to parse entry - " + history + " - " + e.getMessage());
                }

                messages.put(json);
            }
        }

        history.put(messages);
        history.put(startToken);
        history.put(endToken);

        setChannel(channel);
        setHistory(history.toString());
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setHistory(String history) {
        this.history = history;
        parseTimeTokens();
    }

    public String getHistory() {
        return history;
    }

    /**
     * @return true if the history has the form [[messages],startToken,endToken]
     */
    public boolean isValid() {
        // The pattern allows no spaces and no minus signs: [[{...}],100,200] passes, while [[],
        // 100, 200] fails. The greedy .* lets nested brackets inside messages still match.
        return history != null &&
               history.matches("\\[\\[.*\\],(\\d)+,(\\d)+\\]");
    }

    /**
     * Will parse and store the start and end timetokens of the message history.
     */
    private void parseTimeTokens() {
        // On invalid text, the tokens from any earlier valid history are kept rather than cleared.
        if (!isValid()) {
            CCLogger.warn(TAG, "parseTimeTokens", "Unable to parse time tokens - history is not properly formatted - " + this.history);
            return;
        }

        try {
            JSONArray historyArray = new JSONArray(this.history);
            // Index 1 holds the start token and index 2 the end token, matching the order written
            // by the PubNub constructor and by add.
            startToken = new TimeToken(historyArray.getLong(1));
            endToken = new TimeToken(historyArray.getLong(2));
        } catch (JSONException e) {
            CCLogger.warn(TAG, "parseTimeTokens", "Unable to parse time tokens from history - " + this.history + " - " + e.getMessage());
        }
    }

    /**
     * Will return a list of {@link Message}s from the MessageHistory.
     * @return a List of {@link Message}s.
     */
    @NonNull
    public List<Message> getMessages() {
        // Reset first, so the count reflects only this parse.
        this.receivedMessagesCount = 0;
        List<Message> messageList = new ArrayList<>();

        if (!isValid()) {
            CCLogger.warn(TAG, "getMessages", "Unable to get messages for channel - history is not properly formatted - " + this.history);
            return messageList;
        }

        try {
            // The messages are the first element of [[messages], startToken, endToken]
            JSONArray jsonHistory = new JSONArray(history);
            jsonHistory = jsonHistory.getJSONArray(0);

            for (int index = 0; index < jsonHistory.length(); index++) {
                Object object = jsonHistory.get(index);

                if (object instanceof JSONObject) {
                    JSONObject json = (JSONObject)object;

                    // An entry wrapped under nameValuePairs is unwrapped, so Message sees the
                    // plain fields.
                    if (json.has("nameValuePairs")) {
                        json = json.getJSONObject("nameValuePairs");
                    }

                    Message message = new Message(this.channel, json);
                    //After creating the message, it will be checked for delay because we might
                    //not know if we should show it or not yet.

                    synchronized (delayedMessages) {
                        // delay parks a message whose sender is neither a known attendee nor the
                        // current user, and such a message is left out of the list. Holding the
                        // lock on the static map keeps concurrent calls from interleaving their
                        // updates to its lists.
                        if (!delayedMessages.delay(message)) {
                            // Counts a message as received when the current user's oid is among
                            // its resolved receiver oids, which includes messages sent to oneself.
                            if (message.getReceiverOids() != null &&
                                    message.getReceiverOids().contains(User.getInstance().getOid())) {
                                receivedMessagesCount++;
                            }

                            messageList.add(message);
                        }
                    }
                } else {
                    CCLogger.warn(TAG, "getMessages", "Unable to process message = " + object);
                }
            }
        } catch (JSONException e) {
            // A parse failure partway through keeps and returns the messages already added.
            CCLogger.error(TAG, "getMessages", "Unable to get messages from history - " + history + " - could not parse json", e);
        }

        return messageList;
    }

    /**
     * Will remove the key from storage.
     * @param keyName the key to remove.
     */
    private void deleteKey(String keyName) {
        // The storage manager is fetched lazily on first use.
        if (storageManager == null) {
            storageManager = StorageManager.getInstance();
        }

        DatabaseQueryHelper queryHelper = storageManager.getDatabaseQueryHelper();
        // sqlEscapeString quotes the name and doubles inner quotes; for example a'b becomes
        // 'a''b'.
        String query = "DELETE FROM " + getTableName() + " WHERE key_name = " + DatabaseUtils.sqlEscapeString(keyName);
        queryHelper.execSQL(query);
    }

    private String getFilePath() {
        // The path depends only on the channel name, whereas the key name also includes the user
        // and event oids.
        return ApplicationDelegate.getContext().getFilesDir() + File.separator + channel;
    }

    /**
     * Will write the history to the file system using
     * {@link javax.crypto.CipherOutputStream}.
     *
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public void write() throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        String keyName = getKeyName(channel);

        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, keyName);

        // With no cipher, only a warning is logged and any existing file is left untouched.
        if (cipher == null) {
            CCLogger.warn(TAG, "write", "Unable to write history due to invalid cipher.");
            return;
        }

        String filePath = getFilePath();
        File file = new File(filePath);
        // Any earlier file is removed before the fresh stream writes the whole history.
        if (file.exists()) {
            file.delete();
        }

        CipherOutputStream os = new CipherOutputStream(new FileOutputStream(filePath), cipher);
        // getHistory must be non-null here. close() makes the cipher write its final block, so the
        // file is complete only after it returns.
        os.write(getHistory().getBytes(StandardCharsets.UTF_8));
        os.flush();
        os.close();
    }

    private String getKeyName(String channel) {
        return channel + User.getInstance().getOid() + Event.getSelectedEventOid();
    }

    /**
     * Will read the history from the file system using
     * {@link javax.crypto.CipherInputStream}.
     *
     * @return true if the history was read, false otherwise
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public boolean read() throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        String keyName = getKeyName(channel);

        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, getKeyName(channel));

        if (cipher == null) {
            CCLogger.warn(TAG, "read", "Unable to read history due to invalid cipher.");
            return false;
        }

        String filePath = getFilePath();
        CipherInputStream is = null;

        // Reads the decrypted stream to its end, then setHistory re-parses the tokens. The text is
        // not checked here, so malformed content still yields true.
        try {
            is = new CipherInputStream(new FileInputStream(filePath), cipher);

            setHistory(CharStreams.toString(new InputStreamReader(is, StandardCharsets.UTF_8)));
        }catch(FileNotFoundException ex) {
            return false;
        } catch (IOException e) {
            // Any other read failure, such as a decrypt error, removes the file and the key row
            // together.
            CCLogger.warn(TAG, "read", "Unable to read history for " + keyName +
                    ", cleaning up history file and db - " + e.getMessage());
            cleanUp(filePath, keyName);
            return false;
        } finally {
            // is stays null when opening the file failed, so there is nothing to close.
            if (is != null) {
                is.close();
            }
        }
        return true;
    }

    /**
     * Will clean up history file and persisted data.
     * @param filePath the path of the history file
     * @param keyName the name of the key stored in the db.
     */
    private void cleanUp(String filePath, String keyName) {
        // The file is deleted only if present, while the key row delete runs either way.
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }

        deleteKey(keyName);
    }

    public TimeToken getStartToken() {
        return startToken;
    }

    public TimeToken getEndToken() {
        return endToken;
    }

    public boolean contains(Message message) {
        // Re-parses the whole history, re-runs the delay checks and resets receivedMessagesCount;
        // matching uses Message.equals.
        return getMessages().contains(message);
    }

    public void add(Message m) {
        // On an invalid history the add is ignored without a log entry.
        if (isValid()) {
            try {
                JSONArray historyArray = new JSONArray(history);

                JSONArray newHistory = new JSONArray();
                JSONArray localMessage = historyArray.getJSONArray(0);
                // m is stored as its JSON fields only, and getMessages later rebuilds it with this
                // history's channel.
                localMessage.put(m);

                newHistory.put(localMessage);
                // The start token is kept, while the end token becomes the message's send date
                // times 10000; a send date of 1000 gives 10000000.
                newHistory.put(historyArray.getLong(1));
                // getSendDate returns the time in system units, so convert it to a time token
                newHistory.put(new TimeToken(m.getSendDate()).convertFromSystemTime());

                // Re-parses the tokens, so getEndToken reflects the last added message.
                setHistory(newHistory.toString());
            } catch (JSONException e) {
                CCLogger.error(TAG, "add", "Unable to add message = " + m + " to history = " + history, e);
            }
        }
    }

    /**
     * @return the number of received messages of all the Messages in the MessageHistory.
     */
    @Nullable
    public Integer getReceivedMessagesCount() {
        // just to be sure that we have the current value...
        getMessages();
        // Calling getMessages first keeps the count in step with the current text, at the cost of
        // a full parse and fresh delay checks.
        return this.receivedMessagesCount;
    }

    /**
     * Will return a empty history for a channel
     */
    public static MessageHistory emptyHistory(String channel) {
        MessageHistory messageHistory = new MessageHistory(channel);
        // Start and end use the same value: for example, 1000 ms gives the token 10000000.
        long timestamp = new MessageHistory.TimeToken(System.currentTimeMillis()).convertFromSystemTime();
        // The text passes isValid, so the tokens parse at once and getMessages returns an empty
        // list.
        messageHistory.setHistory("[[]," + timestamp + "," + timestamp + "]");

        return messageHistory;
    }

    @Override
    protected String getTableName() {
        // Names the table that SecureKey and deleteKey use for stored keys.
        return "message_history";
    }

    /**
     * TimeToken for message history
     */
    public static class TimeToken {

        private long value;

        public TimeToken(long value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Long.toString(value);
        }

        public long convertFromSystemTime() {
            // Scales by 10000, so 1500 becomes 15000000; the long result overflows without error
            // for values above about 9.2e14.
            return this.value*10000;
        }

        public long getValue() {
            return value;
        }
    }

}

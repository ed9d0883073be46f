package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the credentials, the targeted channel id and the subscribed channels keyed by name. Parsed
 * channels are mirrored to the "channels" file in the app's files directory.
 */
@Instrumented
public class MessagingSubscriptions {

    private static final String TAG = MessagingSubscriptions.class.getSimpleName();

    private MessagingCredentials credentials;

    private final Map<String, MessagingChannel> channels = new HashMap<>();

    private String targetedChannel;

    public MessagingSubscriptions() {}
    public MessagingSubscriptions(@NonNull JSONObject result) {
        buildSubscriptionsFromResult(result);
    }

    /**
     * Builds a MessagingSubscriptions object from the "results" object of the given result.  The results contain
     * the credentials (publish key, subscribe key and auth key), the targeted channel id and the channels the user
     * is subscribed to.  The channels are then written to disk.
     *
     * @param result    the result containing the "results" object with the credentials and channels.
     */
    private void buildSubscriptionsFromResult(@NonNull JSONObject result) {
        try {
            JSONObject jsonResult = result.optJSONObject("results");
            // Without "results", the credentials, targeted channel and channels stay empty and the
            // file is not touched.
            if(jsonResult == null) {
                return;
            }

            this.credentials = new MessagingCredentials(jsonResult);
            // If "targeted_channel_id" is missing, the credentials are already set but no channels
            // are added and the file is not rewritten.
            this.targetedChannel = jsonResult.getString("targeted_channel_id");

            JSONArray jsonChannels = jsonResult.getJSONArray("channels");
            for (int i = 0; i < jsonChannels.length(); i++) {
                JSONObject jsonChannel = jsonChannels.getJSONObject(i);
                if (jsonChannel != null) {
                    MessagingChannel channel = new MessagingChannel(jsonChannel);
                    // Keyed by channel name, so a later duplicate name replaces the earlier one.
                    channels.put(channel.getName(), channel);
                }
            }

            // Runs only after every channel parsed, so a parse failure leaves the previous file as
            // it was.
            writeChannels();
        } catch (JSONException e) {
            CCLogger.error(TAG, "buildSubscriptionsFromResults", "Unable to build subscriptions, result = " + result, e);
        }
    }

    public MessagingCredentials getCredentials() {
        return credentials;
    }

    /**
     * Gets the absolute path to the channels file in the application's files directory.
     */
    private String getPath() {
        return ApplicationDelegate.getContext().getFilesDir() + File.separator + "channels";
    }

    /**
     * Writes the channel data objects to a file for long term storage, one JSON object per line.
     */
    private void writeChannels() {
        try {
            File file = new File(getPath());
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter without append replaces the whole file.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            int i = 0;
            for (String channelName : channels.keySet()) {
                MessagingChannel channel = channels.get(channelName);
                JSONObject data = channel.getData();
                if (data != null) {
                    writer.append(data.toString());
                    // Newlines go between entries only. For example, three channels give two
                    // newlines, so reading back yields one line per channel.
                    if (i++ < channels.size() - 1) {
                        writer.newLine();
                    }
                }
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            CCLogger.error(TAG, "writeChannels", "Unable to write channels.", e);
        }
    }

    /**
     * Reads the channels file and parses each line's JSON data into a MessagingChannel object.
     */
    @NonNull
    public Map<String, MessagingChannel> readChannels() {
        // Replaces the in-memory map with the file contents, so channels added through addChannel
        // but never written are dropped. A missing file gives an empty map. A malformed line stops
        // reading, and the lines before it stay in the map.
        channels.clear();
        File file = new File(getPath());
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    MessagingChannel channel = new MessagingChannel(new JSONObject(line));
                    channels.put(channel.getName(), channel);
                }
                reader.close();
            } catch (IOException e) {
                CCLogger.error(TAG, "readChannels", "Unable to read channels from file at path = " + getPath(), e);
            } catch (JSONException e) {
                CCLogger.error(TAG, "readChannels", "Unable to read channels - improperly formatted file at path = " + getPath(), e);
            }
        } else {
            CCLogger.error(TAG,  "readChannels", "Unable to read channels, file at path = " + getPath() + " does not exist.");
        }
        // Returns the same live map as getChannels.
        return channels;
    }

    @NonNull
    public Map<String, MessagingChannel> getChannels() {
        return channels;
    }

    public void addChannel(String channelName, MessagingChannel channel) {
        channels.put(channelName, channel);
    }

    public String getTargetedChannel() {
        return targetedChannel;
    }
}

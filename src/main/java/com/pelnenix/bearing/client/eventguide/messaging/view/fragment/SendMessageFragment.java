/*
 * Shows one conversation and sends into it through a MessagingServiceConnection that is bound in
 * onAttach and unbound in onDetach. On each resume a background task settles the channel: the one
 * passed in, or a stored channel whose user set equals the receivers plus the current user, or a
 * new one created on the server. Once the connection is up, the fragment starts Pubnub, registers
 * for that channel and fetches its history. The matching history reply fills the MessagingModel
 * that backs the adapter, is written to disk and enables the send button. Messages sent and
 * received later go into the same model and are written again.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingModel;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.util.InboxTimestampFormatter;
import com.pelnenix.bearing.client.eventguide.messaging.view.CardMessageLayout;
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MyMessagesRecyclerAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A conversation ({@code nx://sendMessage} with the extras {@code messaging_channel}, or none for a new one, and
 * {@code messaging_users}): its messages in order, fetched through the messaging service and kept on the device (which
 * makes them read), the messages that come while it shows, and the box to send one (once the history is here). A conversation without a channel
 * takes the one the users already have, else the message server opens one.
 */
public class SendMessageFragment extends Fragment implements MessagingServiceConnection.MessagingListener {

    private static final String TAG = SendMessageFragment.class.getSimpleName();

    /**
     * The adapter reads this model. The connection's listener is this fragment, set in onAttach
     * before the bind.
     */
    private final MessagingServiceConnection conn = new MessagingServiceConnection();
    private final MessagingModel model = new MessagingModel();
    private final MessagesAdapter adapter = new MessagesAdapter();
    @Nullable
    private String channel;
    /**
     * Holds the other participants: filled in onAttach from messaging_users, with the current user
     * removed.
     */
    private final List<String> receivers = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Missing arguments are treated as an empty bundle, which leaves channel null and
        // receivers empty.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        channel = args.getString("messaging_channel");
        String[] users = args.getStringArray("messaging_users");
        receivers.addAll(users != null ? Arrays.asList(users) : Collections.emptyList());
        // removeAll drops every copy of the current user's oid, so the title, a new channel and
        // each message's receivers name only others. findOrOpenChannel adds the user back when it
        // compares channels.
        receivers.removeAll(Collections.singleton(User.getInstance().getOid()));
        conn.setListener(this);
        // BIND_AUTO_CREATE creates the service if needed. A failed bind is only logged; conn then
        // never connects and drops every request.
        if (!context.bindService(new Intent(context, MessagingService.class), conn, Context.BIND_AUTO_CREATE)) {
            CCLogger.warn(TAG, "onAttach", "Unable to bind to messaging service.");
        }
    }

    @Override
    public void onDetach() {
        // The unregister request goes out before unbinding, while conn may still hold the service;
        // if it is not connected, send drops the request.
        conn.unregisterClientAllChannels();
        requireActivity().unbindService(conn);
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_message_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        EditText text = view.findViewById(R.id.send_message_text);
        // enabled once the conversation's history is here
        view.findViewById(R.id.send_message_button).setEnabled(false);
        view.findViewById(R.id.send_message_button).setOnClickListener(v -> {
            // send returns true only when a message was built and handed to publish, so the typed
            // text stays for an empty text or an unknown channel.
            if (send(text.getText().toString().trim())) {
                text.setText("");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title lists the other participants by name; ids with no known attendee leave it
        // shorter or empty.
        requireActivity().setTitle(MyMessagesRecyclerAdapter.namesOf(receivers));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs off the main thread because findOrOpenChannel reads stored channels and may
                // call the server. A channel already known, from the arguments or an earlier
                // resume, skips that work.
                return channel != null ? channel : findOrOpenChannel();
            }

            @Override
            protected void onPostExecute(String name) {
                // The result is stored even when null, so a failed lookup is tried again on the
                // next resume. With no channel, send refuses and no requests go out.
                channel = name;
                if (name == null) {
                    return;
                }
                // The three requests go out in this order on one connection: start Pubnub,
                // register for the channel, then fetch its history with filter type 0.
                Runnable start = () -> {
                    conn.startPubnub();
                    conn.registerClient(name);
                    conn.fetchHistory(name, 0);
                };
                // When the service is not connected yet, the requests wait in doAfterConnect; sent
                // now, they would be dropped.
                if (conn.isConnected()) {
                    start.run();
                } else {
                    conn.setDoAfterConnect(start);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** @return the channel of the user with just these receivers, or a new one from the message server */
    @Nullable
    private String findOrOpenChannel() {
        // The set comparison ignores order and duplicates. For user a with receivers [b, c], a
        // stored channel with users [c, a, b] matches and one with [a, b] does not.
        HashSet<String> users = new HashSet<>(receivers);
        users.add(User.getInstance().getOid());
        for (MessagingChannel known : new MessagingSubscriptions().readChannels().values()) {
            if (users.equals(new HashSet<>(known.getUserOids()))) {
                return known.getName();
            }
        }
        // A channel is created with the receivers only when no stored channel matches; a null
        // result leaves the conversation without a channel.
        MessagingChannel opened = MessagingChannel.create(receivers);
        return opened == null ? null : opened.getName();
    }

    /**
     * Shows the message, keeps it in the conversation's history and has the service publish it.
     * @return false for an empty message or before the conversation's channel is known: nothing is sent
     */
    boolean send(String text) {
        // The caller trims the text. An empty text, or no channel yet, means nothing is built or
        // sent.
        if (text.isEmpty() || channel == null) {
            return false;
        }
        try {
            Message message = new Message(channel, text, User.getInstance().getOid(), receivers, System.currentTimeMillis(),
                    Event.getSelectedEventOid());
            // model.add reports whether the message was added; only then is the history written
            // and the list refreshed. The message is published either way.
            if (model.add(message)) {
                keep(model.getHistory());
            }
            // When conn is not connected, send drops this request, while the message is still
            // shown and kept.
            conn.publish(message);
            return true;
        } catch (JSONException e) {
            CCLogger.error(TAG, "send", "Unable to build the message.", e);
            return false;
        }
    }

    /** Writes the conversation's history on the device, then shows it. */
    private void keep(@Nullable MessageHistory history) {
        // The list is refreshed on the main thread before the write, so it updates even when there
        // is no history to write.
        adapter.notifyDataSetChanged();
        if (history == null) {
            return;
        }
        // The write runs on the shared thread pool, off the main thread. A failure is only logged,
        // and the messages stay on screen.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                history.write();
            } catch (Exception e) {
                CCLogger.warn(TAG, "keep", "Unable to write the history of " + history.getChannel() + " - " + e.getMessage());
            }
        });
    }

    @Override
    public void handleFetchHistory(boolean success, MessagingServiceConnection connection, android.os.Message msg) {
        // A reply counts only if it succeeded, carries a HistoryMessage and belongs to this
        // conversation's channel. Failures and replies for other channels leave the button
        // disabled.
        if (success && msg.obj instanceof HistoryMessage && ((HistoryMessage) msg.obj).history.getChannel().equals(channel)) {
            model.setHistory(((HistoryMessage) msg.obj).history);
            model.loadWithMore(false);
            keep(model.getHistory());
            // getView is null once the view is gone; the history is still set and kept in that
            // case.
            if (getView() != null) {
                getView().findViewById(R.id.send_message_button).setEnabled(true);
            }
        }
    }

    @Override
    public void handleReceiveMessage(MessagingServiceConnection connection, android.os.Message msg) {
        // The cast relies on the service putting a model Message in obj for this reply code.
        // Messages for other channels, or arriving before a history is set, are ignored.
        Message message = (Message) msg.obj;
        // a message sent from here comes back from the channel: it is shown already
        if (message.getChannel().equals(channel) && model.getHistory() != null && !model.getHistory().contains(message)
                && model.add(message)) {
            keep(model.getHistory());
        }
    }

    /**
     * Registration, Pubnub readiness and Pubnub start need no action here; the screen acts only on
     * the history reply and incoming messages.
     */
    @Override
    public void handleRegisterSuccess(MessagingServiceConnection connection, android.os.Message msg) {
    }

    @Override
    public void handlePubnubNotReady(MessagingServiceConnection connection) {
    }

    @Override
    public void handlePubnubStarted(MessagingServiceConnection connection) {
    }

    /** The conversation's messages, oldest first: sender, text and time. */
    private class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous ViewHolder is enough because the item's root view is the
            // CardMessageLayout that onBindViewHolder casts.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.send_message_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CardMessageLayout card = (CardMessageLayout) holder.itemView;
            // Positions map straight onto the model and getItemCount reads the model's count, so
            // every model change needs a notify; keep sends it.
            Message message = model.getItem(position);
            try {
                // The sender's name comes from the same attendee lookup as the inbox, so an
                // unknown sender shows an empty author.
                card.setAuthor(MyMessagesRecyclerAdapter.namesOf(Collections.singletonList(message.getSenderOid())));
                card.setMessageContent(message.getText());
                card.setDate(new InboxTimestampFormatter(card.getContext()).timestampForTime(message.getSendDate()));
            } catch (JSONException e) {
                card.setMessageContent("");
            }
        }

        @Override
        public int getItemCount() {
            return model.getCount();
        }
    }
}

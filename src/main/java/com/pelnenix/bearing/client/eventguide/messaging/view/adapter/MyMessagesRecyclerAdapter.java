/*
 * Binds inbox rows to list items from a snapshot of the view model's inbox items. The snapshot is
 * taken only in the data observer's onChanged, so getItemCount and binding agree with each other
 * between notifications. Each row shows the other participants' names, looked up through Attendee
 * records, then the message text, its formatted send time and an unread marker. A click on a row
 * asks the view model to open that conversation. namesOf is static so the conversation screen
 * reuses it for its title and senders.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.messaging.model.InboxItem;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.util.InboxTimestampFormatter;
import com.pelnenix.bearing.client.eventguide.messaging.view.CardMessageLayout;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox's rows: per conversation the other users' names, the latest message, its time and whether it is unread;
 * a row opens its conversation. The rows are those of the view model when the adapter was last notified.
 */
public class MyMessagesRecyclerAdapter extends RecyclerView.Adapter<MyMessagesRecyclerAdapter.ViewHolder> {

    private final MyMessagesViewModel viewModel;
    private List<InboxItem> items = new ArrayList<>();

    public MyMessagesRecyclerAdapter(MyMessagesViewModel viewModel) {
        this.viewModel = viewModel;
        // The adapter registers this observer on itself, so items is refreshed when
        // notifyDataSetChanged is called. Item-range notifications do not call onChanged and leave
        // the snapshot as it was.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The list is copied, so later changes to the list the view model returned are not
                // seen until the next notification.
                items = new ArrayList<>(MyMessagesRecyclerAdapter.this.viewModel.getInboxItems());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_messages_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Message message = items.get(position).getMessage();
        // The current user's oid is left out to get the other participants. The click listener
        // captures the same list, so the conversation opens with them.
        List<String> others = message.getOtherOids(User.getInstance().getOid());
        holder.card.setAuthor(namesOf(others));
        try {
            holder.card.setMessageContent(message.getText());
            // If getText or getSendDate throws, the content is blanked and the date is not set for
            // this row.
            holder.card.setDate(new InboxTimestampFormatter(holder.itemView.getContext()).timestampForTime(message.getSendDate()));
        } catch (JSONException e) {
            holder.card.setMessageContent("");
        }
        holder.unread.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        // The click passes the others and the channel, so the conversation screen can use this
        // channel instead of looking one up.
        holder.itemView.setOnClickListener(v -> viewModel.openSendMessageFragment(others, message.getChannel()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** @return the names of the attendees with these messaging ids, comma separated */
    @NonNull
    public static String namesOf(List<String> messagingIds) {
        StringBuilder names = new StringBuilder();
        for (String messagingId : messagingIds) {
            // Each id is looked up by the attendee's messaging_id field. Ids with no matching
            // attendee are skipped, so the result can be empty.
            Attendee attendee = (Attendee) Attendee.findFirstByField(Attendee.class, "messaging_id", messagingId);
            if (attendee != null) {
                // A separator is added only when the builder already holds a name. For example,
                // ids a, b, c with only a and c known give "FirstA LastA, FirstC LastC", with no
                // stray comma.
                names.append(names.length() > 0 ? ", " : "").append(attendee.getFirstName()).append(' ').append(attendee.getLastName());
            }
        }
        return names.toString();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CardMessageLayout card;
        final View unread;

        ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.my_messages_card);
            unread = view.findViewById(R.id.my_messages_unread);
        }
    }
}

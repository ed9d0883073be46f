/*
 * Lists notes as rows in a RecyclerView: swapData replaces all rows at once, removeItem drops one
 * row after its note is deleted, and onBindViewHolder fills each row and wires its two buttons. A
 * row opens the note's detail screen by the note's oid. The delete button only passes the note and
 * the row's current position to the IMyNotesAction listener, which is in charge of confirming and
 * deleting. The adapter keeps its own copy of the notes, and getData hands out that copy itself.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's notes, a row each: the name of what the note is on, its text and when it was last changed. A row
 * opens the note ({@code nx://notesDetail?oid=}); its delete button asks the listener to confirm the deletion.
 */
public class MyNotesRecyclerAdapter extends RecyclerView.Adapter<MyNotesRecyclerAdapter.ViewHolder> {

    /**
     * Receives the delete requests of every row; it is set once and shared by all rows.
     */
    private final IMyNotesAction myNotesActionListener;
    private List<MyNote> data = new ArrayList<>();

    public MyNotesRecyclerAdapter(IMyNotesAction myNotesActionListener) {
        this.myNotesActionListener = myNotesActionListener;
    }

    public void swapData(List<MyNote> myNotes) {
        // Copies the given list, so later changes to the caller's list don't alter the rows; null
        // gives an empty list.
        data = myNotes == null ? new ArrayList<MyNote>() : new ArrayList<>(myNotes);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the rows without any notify
     * call reaching the RecyclerView.
     */
    public List<MyNote> getData() {
        return data;
    }

    /** Removes the note's row, once the note is deleted. */
    public void removeItem(CompassItem item) {
        // Matches by identity (==), so only the very CompassItem instance a row holds counts;
        // another instance with the same data matches nothing and no row is removed. Only the
        // first match is removed.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getCompassItem() == item) {
                data.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_notes_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CompassItem item = data.get(position).getCompassItem();
        final Context context = holder.itemView.getContext();
        holder.name.setText(data.get(position).getName());
        holder.text.setText(item.getMessage());
        // Falls back to the creation time when there is no update time; with neither date the line
        // is left empty.
        Date updated = item.getUpdatedAt() != null ? item.getUpdatedAt() : item.getCreatedAt();
        holder.updated.setText(updated == null ? "" : context.getString(R.string.my_notes_last_updated,
                DateFormat.getDateTimeInstance().format(updated)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the note by its own oid, the argument MyNoteDetailFragment reads.
                String url = new CompassUriBuilder("nx://notesDetail").appendQueryParameter("oid", item.getOid()).toString();
                context.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so after rows above are removed the
                // listener gets the row's current index rather than the one it was bound at.
                myNotesActionListener.showDeleteConfirmationDialog(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;
        final TextView updated;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.my_notes_item_name);
            text = itemView.findViewById(R.id.my_notes_item_text);
            updated = itemView.findViewById(R.id.my_notes_item_updated);
            delete = itemView.findViewById(R.id.my_notes_item_delete);
        }
    }
}

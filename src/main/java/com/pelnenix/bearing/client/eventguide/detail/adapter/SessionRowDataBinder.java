/*
 * Binds a list of sub-sessions to RecyclerView rows, one per session. Each row shows the name, an
 * optional presenter line and a start–end time formatted in the selected event's time zone, with
 * the last row's divider hidden. A single shared click listener reads the session oid from the row
 * tag and opens that session's detail screen through an nx URL.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.date.DateUtility;

import java.util.List;

/**
 * Binds list items one-to-one to rows in order.
 */
public class SessionRowDataBinder extends RecyclerViewDataBinder<SessionRowDataBinder.ViewHolder> {

    /**
     * Its size is the item count, so changes to it need the adapter notified.
     */
    @NonNull
    private List<SessionRow> list;
    /**
     * Built lazily and shared by every row.
     */
    private View.OnClickListener clickListener;

    public SessionRowDataBinder(RecyclerViewDataBindAdapter adapter, @NonNull List<SessionRow> list) {
        super(adapter);
        this.list = list;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_sessions, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder vh, int position) {
        // The position is relative to this binder and indexes the list directly.
        SessionRow session = list.get(position);

        // Set session oid as tag for the row click listener
        vh.itemView.setTag(session.getOid());

        // Hides divider if last in the list
        vh.divider.setVisibility((list.size() - 1 == position) ? View.GONE : View.VISIBLE);

        // The name is set on every bind, even when empty, so recycled rows never keep an older
        // title.
        vh.title.setText(session.getName());

        // The presenter line is collapsed with GONE when there is no presenter text, so it leaves
        // no gap.
        if (!TextUtils.isEmpty(session.getPresenterList())) {
            vh.name.setText(session.getPresenterList());
            vh.name.setVisibility(View.VISIBLE);
        } else {
            vh.name.setVisibility(View.GONE);
        }

        // Times are shown in the selected event's time zone rather than the device's.
        String startEndTime = DateUtility.formatDisplayableStartAndEndDate(
                session.getStartDatetime(),
                session.getEndDatetime(),
                Event.getSelectedEventTimeZone(),
                true);
        // The formatted range replaces any text left over from a recycled row.
        vh.time.setText(startEndTime);

        // Bind the click listener to itemView so it applies to entire row
        vh.itemView.setOnClickListener(getOnClickListener());
    }

    @NonNull
    private View.OnClickListener getOnClickListener() {
        // One listener serves all rows, because the session comes from the clicked view's tag.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the session oid set during bind and is used to build a detail
                    // URL for the "activities" table.
                    String url = NavigatorUrl.detailUrlWithTableNameAndOid("activities", (String)v.getTag());
                    IntentBuilder builder = new IntentBuilder();
                    v.getContext().startActivity(builder.buildBaseActivityIntentFromNxUrl(v.getContext(), url));
                }
            };
        }

        return clickListener;
    }

    @Override
    public int getItemCount() {
        // One row per session; an empty list contributes no rows.
        return list.size();
    }

    /**
     * Caches the row's views once so binding does not repeat the findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView name;
        TextView time;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.view_session_detail_subsession_row_title);
            name = (TextView) itemView.findViewById(R.id.view_session_detail_subsession_row_name);
            time = (TextView) itemView.findViewById(R.id.view_session_detail_subsession_row_time);
            divider = itemView.findViewById(R.id.view_session_detail_subsessions_divider);
        }
    }
}

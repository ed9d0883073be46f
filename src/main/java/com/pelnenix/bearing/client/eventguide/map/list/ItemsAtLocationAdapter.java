package com.pelnenix.bearing.client.eventguide.map.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.global.controller.list.AListWithPendingViewAdapter;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.util.date.DateUtility;

import java.util.TimeZone;

/**
 * ItemsAtLocationAdapter
 * Adapter for ItemsAtLocationFragment.
 */
public class ItemsAtLocationAdapter extends AListWithPendingViewAdapter
{

    TimeZone timeZone;

    public ItemsAtLocationAdapter() {
        this.timeZone = Event.getSelectedEventTimeZone();
    }

    @Override
    @Nullable
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null) {
            Context context = parent.getContext();

            if (context == null) {
                return null;
            }
            view = LayoutInflater.from(context).inflate(R.layout.list_item_guide_left_image, parent, false);

            if (view == null) {
                return null;
            }
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        // Only freshly inflated views lack a tag, so the three findViewById lookups run once per
        // view and the holder is reused on every later bind.
        if (holder == null) {
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.list_item_title);
            holder.subtitle = view.findViewById(R.id.list_item_subtitle);
            holder.icon = view.findViewById(R.id.list_item_async_image);

            view.setTag(holder);
        }

        fillView(position, (CursorModel<?>) getModel(), holder);

        return view;
    }

    /**
     * Fills a view with the data at the position specified in the cursor.
     * @param position  (position in list to create view for)
     * @param cursorModel
     * @param holder
     */

    @NonNull
    private void fillView(int position, CursorModel<?> cursorModel, @NonNull ViewHolder holder) {
        if (cursorModel == null) {
            return;
        }

        // getItem moves the shared merged cursor to the position and returns that cursor itself,
        // or null when the model has no open cursor or the move fails, so nothing is bound for
        // such positions.
        if (cursorModel.getItem(position) instanceof Cursor) {
            Cursor cursor = (Cursor) cursorModel.getItem(position);
            ContentValues map = new ContentValues();
            DatabaseQueryHelper.cursorRowToContentValues(cursor, map);

            String displayName = getName(map);
            holder.title.setText(displayName);

            String formattedStartEndDate = getFormattedStartEndDate(map);
            holder.subtitle.setText(formattedStartEndDate);
            // Organization and location rows yield a null date, so the subtitle is set to GONE
            // instead of leaving an empty line under the title.
            holder.subtitle.setVisibility(!TextUtils.isEmpty(formattedStartEndDate) ? View.VISIBLE : View.GONE);
            holder.icon.setVisibility(View.GONE);
        }
    }

    @Nullable
    protected String getName(@NonNull ContentValues map) {
        String name = null;
        // A row carries only its own query's columns: locations bring name, organizations bring
        // organization_name and activities bring activity_name, so the first key found marks the
        // row kind.
        if (map.containsKey("name")) {
            name = map.getAsString("name");
        } else if (map.containsKey("organization_name")) {
            name = map.getAsString("organization_name");
        } else {
            name = map.getAsString("activity_name");
        }
        return name;
    }

    @Nullable
    protected String getFormattedStartEndDate(@NonNull ContentValues map) {
        // Only activity rows have activity_name, and only that query selects start_datetime and
        // end_datetime; every other row gets null.
        if (map.containsKey("activity_name")) {
            String startDateTime = map.getAsString("start_datetime");
            String endDateTime = map.getAsString("end_datetime");
            return DateUtility.formatDisplayableStartAndEndDate(startDateTime, endDateTime);
        }
        return null;
    }

    /**
     * Generates URL pointing to appropriate detail view for the given item.
     * @param map
     */

    public static String generateUrl(ContentValues map) {

        // Uses the same key order as getName: name means locations, organization_name means
        // organizations, and anything else means activities, then maps that through
        // baseTableNameFor.
        String tableName = EntityMetadata.baseTableNameFor(map.containsKey("name") ? "locations" :
                map.containsKey("organization_name") ? "organizations" : "activities");
        String itemOID = map.getAsString("oid");
        return tableName.equals("maps")
                ? String.format("%s/?tableName=%s&oid=%s", "nx://map", tableName, itemOID)
                : String.format("%s/?tableName=%s&oid=%s", "nx://detail", tableName, itemOID);
    }

    /**
     * ViewHolders for ItemsAtLocationFragment.
     */

    protected static class ViewHolder {
        TextView title;

        TextView subtitle;

        ImageView icon;
    }
}

/*
 * Renders each hour section of an HourlyScheduleItemModel as one SummaryScheduleItemView and
 * reuses recycled views. It also answers SectionIndexer fast-scroll queries from sectionsList and
 * sectionToItemMap. When detached, it sends a local broadcast that other parts of the app can
 * listen for.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.model.list.ListItem;
import com.pelnenix.bearing.client.eventguide.myschedule.view.SummaryScheduleItemView;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.model.ScheduleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class ScheduleItemDataSourceAdapter extends ADataSourceAdapter implements SectionIndexer {

    private static final Object TAG = ScheduleItemDataSourceAdapter.class.getSimpleName();

    /**
     * The adapter applies this only when it creates a new view, so recycled views keep the zone
     * they were given at creation.
     */
    private TimeZone tz;


    /**
     * Keys are section strings from sectionsList; values are the list positions where those
     * sections start.
     */
    HashMap<String, Integer> sectionToItemMap;

    ArrayList<String> sectionsList;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HourlyScheduleItemModel model = (HourlyScheduleItemModel)getModel();
        ListItem<ScheduleItem> scheduleItem = model.getItem(position);

        final String filterKey = model.getQuery();
        final String hourHeader = scheduleItem.getSectionHeader();
        SummaryScheduleItemView itemView;

        View returnView = convertView;
        if(convertView == null) {

            itemView = new SummaryScheduleItemView(parent.getContext());
            itemView.setTimeZone(tz);
            returnView = itemView;
        } else {

            itemView = (SummaryScheduleItemView)convertView;
        }

        // Each row gets the current query, its hour header and the items grouped under that pair,
        // so one view shows a whole hour group.
        itemView.setupView(filterKey, hourHeader, model.getGroupedScheduleItems(filterKey, hourHeader));

        return returnView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Sent through LocalBroadcastManager, so only receivers inside this app process see the
        // "leaving" action.
        Intent localIntent = new Intent("com.pelnenix.schedule.leaving");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(localIntent);

    }


    @Override
    public Object[] getSections() {
        return sectionsList.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Turns the section index into its section string, then into the starting position stored
        // for it.
        return sectionToItemMap.get(sectionsList.get(sectionIndex));
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the item name's first character; for example "Keynote" gives "K", and its
        // index is looked up in sectionsList, giving -1 if absent.
        String itemName = ((ScheduleItem) getModel().getItem(position)).getName();
        if(itemName != null && itemName.length() > 0) {
            String firstLetter = itemName.substring(0, 1);
            return sectionsList.indexOf(firstLetter);
        }
        // A null or empty name falls into section 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        ListItem item = (ListItem) this.getModel().getItem(position);

        // Header rows get getViewTypeCount() and all other rows get one less; for example, with a
        // count of 2, headers return 2 and items return 1.
        return item.getListItemType() == ListItem.ListItemType.SECTION_HEADER ? this.getViewTypeCount() : this.getViewTypeCount() - 1;
    }
}

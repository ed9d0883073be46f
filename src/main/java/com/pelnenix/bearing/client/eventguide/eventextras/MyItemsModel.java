package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.util.BadgeCounter;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The side navigation's "my items" section: the user's own pages that the event offers (my schedule, appointments,
 * messages, contacts with the contact requests waiting for an answer, notes, travel). Its expanded state is kept in
 * the event's "isMyItemsExpanded".
 */
public class MyItemsModel extends NavigationItemsModel {

    private static final String EXPANDED_PREFERENCE = "isMyItemsExpanded";

    private final Context context;
    private final Event event;

    public MyItemsModel(Context context, Event event) {
        this.context = context;
        this.event = event;
        populateItems();
    }

    @Override
    public int getHeaderViewLayoutRes() {
        return R.layout.list_item_side_nav_section;
    }

    @Override
    public View bindHeaderView(LayoutInflater inflater, View rowView, ViewGroup parent, ColorSetter colorSetter,
                               boolean isExpanded) {
        return bindSectionHeaderView(inflater, rowView, parent, colorSetter, R.string.side_nav_my_items, isExpanded);
    }

    @Override
    public void populateItems() {
        List<JSONObject> items = new ArrayList<>();
        if (event.isMyScheduleEnabled()) {
            items.add(createItem(context.getString(R.string.schedule_my_schedule_tab_title), "nx://mySchedule",
                    R.drawable.icon_schedule));
        }
        if (NavigationHelper.showMyAppointments(event)) {
            items.add(createItem(context.getString(R.string.profile_nav_appointments), "nx://invitations",
                    R.drawable.icon_appointments));
        }
        if (NavigationHelper.showMessaging(event)) {
            items.add(createItem(context.getString(R.string.profile_nav_messages), "nx://inbox",
                    R.drawable.icon_messages));
        }
        JSONObject contacts = createItem(context.getString(R.string.card_contacts_header), "nx://contacts",
                R.drawable.icon_contacts);
        int pendingContacts = AuthenticationHelper.isAuthenticated() ? new ContactsModel().getPendingContactsCount() : 0;
        try {
            contacts.put(KEY_BADGE_TEXT, BadgeCounter.getCountString(pendingContacts));
        } catch (JSONException e) {
        }
        items.add(contacts);
        items.add(createItem(context.getString(R.string.card_notes_header), "nx://notes", R.drawable.icon_notes));
        if (NavigationHelper.showMyTravel(event)) {
            items.add(createItem(context.getString(R.string.profile_nav_travel), "nx://travelData",
                    R.drawable.travel_icon));
        }
        setItems(items);
    }

    @Override
    public boolean getExpandedState() {
        return PreferencesHelper.getBooleanPreferenceForEvent(event.getOid(), EXPANDED_PREFERENCE);
    }

    @Override
    public void onExpanded() {
        PreferencesHelper.setBooleanPreferenceForEvent(event.getOid(), EXPANDED_PREFERENCE, true);
    }

    @Override
    public void onCollapsed() {
        PreferencesHelper.setBooleanPreferenceForEvent(event.getOid(), EXPANDED_PREFERENCE, false);
    }
}

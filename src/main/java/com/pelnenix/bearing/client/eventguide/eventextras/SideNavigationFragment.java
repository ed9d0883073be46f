/*
 * Drives the side drawer. onCreateView builds the shared row binder, the colour setter and the
 * settings list. onStart makes a fresh adapter over the drawer's group models, restores their
 * expanded groups and starts listening to the drawer, and onStop undoes the last two. Clicks never
 * act at once: runWhenDrawerClosed hands the action to the GuideActivity and closes the drawer, so
 * navigation happens after the drawer is gone. The activity must be a GuideActivity and a
 * MenuItemSelectionActions, and its resources must be a ResourceProxy, since each is cast without
 * a check.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

import org.json.JSONObject;

/**
 * The side drawer of the event guide ({@code R.id.navigation_drawer} of a {@link GuideActivity} that is a
 * {@link DrawerNavigationHelper.NavigationDrawerCallbacks}): switch event, home, notifications, my items and the event
 * guide's launch items ({@link NavigationItemExpandableAdapter}), and the settings menu ({@link SideNavSettingsModel})
 * whose entries the activity carries out ({@link MenuItemSelectionHandler}). The chosen entry is opened once the
 * drawer has closed; the items are reloaded each time the drawer opens.
 */
public class SideNavigationFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener {

    private ExpandableListView listView;
    private NavigationItemViewBinder viewBinder;
    private ColorSetter colorSetter;
    private NavigationItemExpandableAdapter adapter;
    private SideNavSettingsModel settings;
    private SideNavSettingsAdapter settingsAdapter;
    private MenuItemSelectionHandler menuItemSelectionHandler;
    private DrawerLayout drawerLayout;

    /**
     * Registered only between onStart and onStop, when the adapter and settings are set; each
     * opening reloads both so the drawer shows current items and settings.
     */
    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            adapter.reloadModel();
            settings.reload();
            settingsAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_nav_drawer, container, false);

        NavigationItemThemeBinder themeBinder = new NavigationItemThemeBinder(R.id.list_item_async_image,
                NavigationItemsModel.KEY_ICON_NAME, NavigationItemsModel.KEY_THEMED_ICON_NAME,
                NavigationItemsModel.KEY_ICON_RES, (ResourceProxy) requireActivity().getResources());
        themeBinder.setUsingLaunchItems(true);
        viewBinder = new NavigationItemViewBinder(R.layout.list_item_side_nav,
                new String[]{NavigationItemsModel.KEY_TITLE}, new int[]{R.id.list_item_title}, themeBinder);
        viewBinder.setBitmapHandler(new BitmapHandlerFactory(requireActivity()).getListBitmapHandler());
        colorSetter = new ColorSetter();
        viewBinder.setColorSetter(colorSetter);

        listView = (ExpandableListView) view.findViewById(R.id.side_nav_list);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);

        settings = new SideNavSettingsModel(ApplicationSettings.isFeatureEnabled("diagnostic_tool"));
        settingsAdapter = new SideNavSettingsAdapter(requireContext(), settings);
        menuItemSelectionHandler = new MenuItemSelectionHandler(
                (MenuItemSelectionHandler.MenuItemSelectionActions) requireActivity());
        ListView settingsView = (ListView) view.findViewById(R.id.side_nav_settings);
        settingsView.setAdapter(settingsAdapter);
        settingsView.setOnItemClickListener(this);
        // The settings menu is shown only for events with login enabled, and this is decided once,
        // when the view is made.
        settingsView.setVisibility(new OpenedEvent().isLoginEnabled() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = requireContext();
        Event event = ActiveEventHelper.getActiveEvent(this);
        // Built anew on each start; the notifications and event guide models register their
        // observers in their constructors here. My Items is passed as null when the event has no
        // my-stuff feature.
        adapter = new NavigationItemExpandableAdapter(viewBinder,
                new SwitchEventItemsModel(context, viewBinder),
                new HomeItemsModel(context, viewBinder),
                new NotificationsItemModel(context, viewBinder),
                new OpenedEvent().isMyStuffEnabled() ? new MyItemsModel(event) : null,
                new EventGuideItemsModel(event, new UriChangeObserver(context)));
        adapter.setColorSetter(colorSetter);
        listView.setAdapter(adapter);
        // Expands the groups the adapter reports as expanded, so sections open as they were left.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.isGroupExpanded(i)) {
                listView.expandGroup(i);
            }
        }
        settings.reload();
        settingsAdapter.notifyDataSetChanged();

        drawerLayout = (DrawerLayout) requireActivity().findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(drawerListener);
    }

    @Override
    public void onStop() {
        drawerLayout.removeDrawerListener(drawerListener);
        // Paired with the adapter built in onStart; a new adapter and new models replace it at the
        // next start.
        adapter.onStop();
        super.onStop();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Object model = adapter.getGroup(groupPosition);
        // Switch event and the single-row groups open something and consume the click. Any other
        // group, a section, returns false so the list expands or collapses it.
        if (model instanceof SwitchEventItemsModel) {
            GuideActivity activity = getGuideActivity();
            runWhenDrawerClosed(activity::backToAllEvents);
        } else if (model instanceof RowItemsModel) {
            open(((RowItemsModel) model).getUrl());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        JSONObject item = (JSONObject) adapter.getChild(groupPosition, childPosition);
        // Event guide rows carry a launch item oid under this key; when the adapter finds no
        // launch item for the key, the row's url is opened instead.
        LaunchItem launchItem = adapter.getLaunchItem(item.optString(NavigationItemsModel.KEY_LAUNCH_ITEM));
        if (launchItem != null) {
            GuideActivity activity = getGuideActivity();
            // Analytics are recorded at the click, before the drawer closes and the launch item
            // opens.
            AnalyticsEngine.setNextPageViewFromMenu(true);
            AnalyticsEngine.logEventLaunchItemSelectedMetrics(launchItem);
            runWhenDrawerClosed(() -> activity.navigateToLaunchItem(launchItem.getUrl(), launchItem));
        } else {
            open(item.optString(NavigationItemsModel.KEY_URL));
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry's action id is read now and handed to the MenuItemSelectionHandler only after
        // the drawer closes.
        int action = settingsAdapter.getItem(position).getAction();
        runWhenDrawerClosed(() -> menuItemSelectionHandler.handleMenuItemSelection(action));
    }

    private void open(String url) {
        GuideActivity activity = getGuideActivity();
        runWhenDrawerClosed(() -> DrawerNavigationHelper.open(url, activity, null));
    }

    /**
     * The action is handed to the activity before the drawer is closed, so the close can run it;
     * every click handler above goes through here.
     */
    private void runWhenDrawerClosed(Runnable action) {
        GuideActivity activity = getGuideActivity();
        activity.setDrawerClosedAction(action);
        activity.closeDrawer();
    }

    private GuideActivity getGuideActivity() {
        // Throws ClassCastException when the host is not a GuideActivity.
        return (GuideActivity) requireActivity();
    }
}

/*
 * Turns a fixed set of navigation models into an expandable list, where each non-null model
 * becomes one group and that model's items become its children. Group order follows the
 * constructor's order: switch event, home, notifications, my items, then event guide. Each model
 * binds its own header view, while every child row goes through the shared view binder. The
 * adapter observes every model and refreshes the whole list when any of them changes. Expand,
 * collapse, stop and reload calls are forwarded to the models.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.global.controller.list.binder.JSONViewBinder;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * An adapter for the new side navigation that accepts {@link NavigationItemsModel} to
 * populate itself.
 */
public class NavigationItemExpandableAdapter extends BaseExpandableListAdapter implements Observer {

    /**
     * Kept apart from the list so getLaunchItem can reach the event guide model directly; may be
     * null.
     */
    private final EventGuideItemsModel eventGuideItemsModel;
    private List<NavigationItemsModel> models;
    /**
     * Maps each distinct header layout resource to a view-type index, counting up from 0; it is
     * filled once in the constructor.
     */
    private Map<Integer, Integer> headerLayoutRes;
    private JSONViewBinder viewBinder;
    /**
     * Starts as a fresh ColorSetter, can be swapped through setColorSetter, and is handed to each
     * header binding.
     */
    private ColorSetter colorSetter;

    /**
     * Create a new adapter
     *
     * @param viewBinder the view binder for the child views
     * @param eventSelectionItems  model for switch event
     * @param homeItems model for the home page
     * @param allNotificationsItems model for all notifications page
     * @param myItemsModel model for the my items page
     * @param eventGuideItemsModel model for event guide
     */
    public NavigationItemExpandableAdapter(NavigationItemViewBinder viewBinder,
                                           SwitchEventItemsModel eventSelectionItems,
                                           HomeItemsModel homeItems,
                                           NotificationsItemModel allNotificationsItems,
                                           MyItemsModel myItemsModel,
                                           EventGuideItemsModel eventGuideItemsModel) {
        this.viewBinder = viewBinder;
        // The order of the adds below fixes each model's group position.
        models = new ArrayList<>();
        if (eventSelectionItems != null) {
            models.add(eventSelectionItems);
        }
        if (homeItems != null) {
            models.add(homeItems);
        }
        if (allNotificationsItems != null) {
            models.add(allNotificationsItems);
        }
        if(myItemsModel != null) {
            models.add(myItemsModel);
        }

        this.eventGuideItemsModel = eventGuideItemsModel;

        if(eventGuideItemsModel != null) {
            models.add(eventGuideItemsModel);
        }

        // Registering here lets any model change reach update() and so notifyDataSetChanged.
        for (int i = 0; i < models.size(); i++) {
            models.get(i).addObserver(this);
        }

        // Map the header view types.
        headerLayoutRes = new HashMap<>();
        // This must run after models is filled, since getGroupCount reads it. For header layouts
        // A, B, A the map becomes A=0 and B=1, and getGroupTypeCount returns 2.
        for (int i = 0, j = 0; i < getGroupCount(); i++) {
            int res = ((NavigationItemsModel) getGroup(i)).getHeaderViewLayoutRes();
            if (!headerLayoutRes.containsKey(res)) {
                headerLayoutRes.put(res, j++);
            }
        }
        colorSetter = new ColorSetter();
    }

    public void setColorSetter(@NonNull ColorSetter colorSetter) {
        this.colorSetter = colorSetter;
    }

    @Override
    public int getGroupCount() {
        return models.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return models.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return models.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return models.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Builds a flat row index. Example: group 2, where groups 0 and 1 have 3 and 4 children,
        // starts at 3, adds 3 and then 4 to reach 10, so child 1 gets id 11.
        int flatIndex = groupPosition + 1;  //Collapsed groups count 1 line in list
        for (int i = 1; i <= groupPosition; i++) {
            flatIndex += getChildrenCount(i - 1); //Expanded
        }
        return flatIndex + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids come from positions and child counts, so they shift whenever a model's item
        // count changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View rowView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        NavigationItemsModel model = (NavigationItemsModel) getGroup(groupPosition);
        // The model either inflates a new header or reuses rowView.
        rowView = model.bindHeaderView(inflater, rowView, parent, colorSetter, isExpanded);

        // Handle hidden debug tool.
        OpenedEvent event = new OpenedEvent();
        // The hidden touch handling is attached only to the switch-event header, and only when
        // login is disabled.
        if (!event.isLoginEnabled() && model instanceof SwitchEventItemsModel) {
            final Context context = rowView.getContext();
            rowView.setOnTouchListener(new View.OnTouchListener() {

                // The hold time in milliseconds needed before release opens the debug screen.
                int LONG_PRESS_TIMEOUT = 5000;
                long buttonDown = -1;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true on down is what keeps the later ACTION_UP coming to
                            // this listener.
                            buttonDown = System.currentTimeMillis();
                            return true;

                        case MotionEvent.ACTION_UP: {
                            // A hold of more than 5000 ms resets the timer and opens the debug
                            // URL. A shorter hold goes back to all events when the context
                            // supports that, then falls through to return false.
                            if (buttonDown != -1 && System.currentTimeMillis() - buttonDown > LONG_PRESS_TIMEOUT) {
                                // button was pressed long enough; open the debug tool.
                                buttonDown = -1;
                                IntentBuilder builder = new IntentBuilder();
                                context.startActivity(builder.buildBaseActivityIntentFromNxUrl(context, "nx://debug"));
                                return true;
                            } else {
                                if (context instanceof MenuItemSelectionHandler.MenuItemSelectionActions) {
                                    ((MenuItemSelectionHandler.MenuItemSelectionActions) context).backToAllEvents();
                                }
                            }
                            break;
                        }
                    }
                    return false;
                }
            });
        }
        return rowView;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Every group's header resource was mapped in the constructor, so this lookup finds an
        // entry as long as the models keep the header layouts they had then.
        return headerLayoutRes.get(((NavigationItemsModel)getGroup(groupPosition)).getHeaderViewLayoutRes());
    }

    @Override
    public int getGroupTypeCount() {
        return headerLayoutRes.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View rowView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        NavigationItemsModel navigationItemsModel = (NavigationItemsModel) getGroup(groupPosition);
        // The child JSON comes straight from the group's model and is then bound by the shared
        // binder.
        JSONObject item = navigationItemsModel.getItem(childPosition);

        rowView = viewBinder.bindView(inflater, item, rowView, parent);

        return rowView;
    }

    @Override
	public void onGroupCollapsed(int groupPosition) {
        // The list's own bookkeeping runs first, then the model is told it has collapsed.
        super.onGroupCollapsed(groupPosition);
        ((NavigationItemsModel)getGroup(groupPosition)).onCollapsed();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        ((NavigationItemsModel)getGroup(groupPosition)).onExpanded();
    }

    /**
     * Get the expansion state of a certain group
     * @param groupPosition the group position in the list.
     */
    boolean isGroupExpanded(int groupPosition){
        // The answer comes from the model's stored state, not from the list view.
        return ((NavigationItemsModel) getGroup(groupPosition)).getExpandedState();
    }

    /**
     * Passes onStop on to every model, in group order.
     */
    void onStop(){
        for (int i = 0; i < models.size(); i++) {
            models.get(i).onStop();
        }
    }

    /**
     * Asks every model to repopulate its items.
     */
    void reloadModel(){
        for (int i = 0; i < models.size(); i++) {
            models.get(i).populateItems();
        }
    }

    /**
     * Given the package name of an event extra, return its corresponding LaunchItem.
     *
     * @param packageName the package name of the event extra whose LaunchItem is desired.
     * @return the LaunchItem that matches the specified package name; {@code null} if not a match.
     */
    LaunchItem getLaunchItem(String packageName){
        // With no event guide model there is nothing to search, so null is returned.
        if(eventGuideItemsModel != null) {
            return eventGuideItemsModel.getLaunchItem(packageName);
        }
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // A change in any observed model refreshes the whole list.
        notifyDataSetChanged();
    }
}

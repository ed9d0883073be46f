/*
 * Drives the My Notes list screen: it holds the recycler adapter that shows the notes, and fills
 * in an empty-list panel whose content depends on whether the user is signed in. Note data goes in
 * through swapData and is read back from the adapter when notes are shared or their export is
 * counted, so the adapter's current contents are the single shared state. The empty panel exists
 * only after setEmptyListViewHolder has been called with the inflated layout, so that call must
 * come before updateEmptyView. Login clicks on the empty panel are forwarded to the action
 * listener given at construction.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction;
import com.pelnenix.bearing.client.eventguide.mynotes.NotesSharingHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.adapter.MyNotesRecyclerAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

import java.util.List;

public class MyNotesViewModel {

    /**
     * Owns the notes currently displayed; sharing and export metrics read their data and count
     * from here rather than from a separate list.
     */
    private MyNotesRecyclerAdapter adapter;
    /**
     * Null until setEmptyListViewHolder runs; every empty-view method dereferences it.
     */
    private EmptyListViewHolder emptyListViewHolder;
    private IMyNotesAction myNotesActionListener;

    public MyNotesViewModel(MyNotesRecyclerAdapter adapter, IMyNotesAction myNotesActionListener) {
        this.adapter = adapter;
        this.myNotesActionListener = myNotesActionListener;
    }

    public void swapData(List<MyNote> myNotes) {
        adapter.swapData(myNotes);
    }

    public MyNotesRecyclerAdapter getAdapter() { return adapter; }

    public void setEmptyListViewHolder(View inflatedLayout) {
        emptyListViewHolder = new EmptyListViewHolder(inflatedLayout);
    }

    /**
     * The icon is set on every call, then the signed-in check picks which of the two layouts to
     * apply, so calling this again after a login or logout switches the panel.
     */
    public void updateEmptyView() {
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_contacts);
        if (AuthenticationHelper.isAuthenticated()) {
            setupAuthenticatedEmptyList();
        } else {
            setupNotAuthenticatedEmptyList();
        }
    }

    /**
     * Signed-in users see a title and body but no button, since there is nothing for them to act
     * on.
     */
    private void setupAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.setTitleText(context.getResources().getString(R.string.my_notes_empty_set_title));
        emptyListViewHolder.title.setVisibility(View.VISIBLE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_notes_empty_set_body));
        emptyListViewHolder.actionButton.setVisibility(View.GONE);
    }

    /**
     * Signed-out users get no title, a login prompt, and a visible button wired to the login
     * action.
     */
    private void setupNotAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.title.setVisibility(View.GONE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_notes_log_in_prompt));
        emptyListViewHolder.setActionButtonText(context.getResources().getString(R.string.my_notes_log_in_button));
        emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);
        emptyListViewHolder.setActionButtonOnClickListener(getLoginClickListener());
    }

    /**
     * A new listener is created on each call; it simply delegates to the listener supplied in the
     * constructor.
     */
    private View.OnClickListener getLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myNotesActionListener.login();
            }
        };
    }

    /**
     * Shares whatever notes the adapter holds at the moment of the call, together with the event
     * resolved from the activity.
     */
    public void shareNotesByEmail(MyNotesActivity context) {
        Event activeEvent = ActiveEventHelper.getActiveEvent(context);
        context.startActivity(new NotesSharingHelper().getSharingIntent(activeEvent, adapter.getData()));
    }

    /**
     * The logged figure is the adapter's item count, so it reflects the notes shown rather than a
     * separate query.
     */
    public void logNotesExportMetrics() {
        AnalyticsEngine.logNoteExport(adapter.getItemCount());
    }

    public void logMyNotesMetrics(String myNotesActivityName, Bundle args) {
        TrackedParameterMap parameters = new TrackedParameterMap();
        parameters.put(TrackedParameterType.VIEW_TITLE, myNotesActivityName);
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, args, parameters);
    }
}

/*
 * Drives the inbox list of a messaging screen by binding to MessagingService through a
 * MessagingServiceConnection, starting PubNub and requesting the last message history of every
 * channel. Each history that arrives through InboxListener is added to a MyMessagesDataModel on a
 * background task, and the adapter renders that model. The loading indicator is dismissed only
 * once the model holds the expected count and no usernames are pending. When the user is signed
 * out or offline, or a fetch fails, the empty view is configured instead, with a login button for
 * signed-out users. onAttach must run before setupPubnub or onDetach, and setEmptyListViewHolder
 * before any empty-view update.
 */
package com.pelnenix.bearing.client.eventguide.messaging.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.InboxItem;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MyMessagesDataModel;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MyMessagesRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.MyMessagesRecyclerFragment;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class MyMessagesViewModel {
    final static private String TAG = MyMessagesViewModel.class.getSimpleName();

    /**
     * Created in the constructor with a back-reference to this view model, and refreshed with
     * notifyDataSetChanged after the model is cleared or completely filled.
     */
    MyMessagesRecyclerAdapter adapter;
    /**
     * Fragment callback used for loading state, visibility checks, login and opening the
     * send-message screen.
     */
    MyMessagesRecyclerFragment.IMyMessagesCallback myMessagesCallback;
    /**
     * Created in onAttach and dereferenced without a check by setupPubnub and onDetach, so
     * onAttach has to come first.
     */
    private MessagingServiceConnection conn;
    /**
     * Created lazily and then reused, so that repeated setupPubnub calls keep the same listener
     * and its waitingForPubnub flag.
     */
    private InboxListener inboxListener;
    /**
     * Set by setEmptyListViewHolder, and dereferenced by updateEmptyView and its helpers.
     */
    private EmptyListViewHolder emptyListViewHolder;
    // Channels already loaded into the list, keyed by channel name
    Map<String, MessagingChannel> channels = new HashMap<>();
    // The entirety of my messages
    final MyMessagesDataModel model = new MyMessagesDataModel();
    /**
     * Reset to 0 by clearModel, and added to a page's totalChannels to give the count that each
     * addHistory task waits for.
     */
    int retrievedCount;


    public MyMessagesViewModel(MyMessagesRecyclerFragment.IMyMessagesCallback myMessagesCallback) {
        adapter = new MyMessagesRecyclerAdapter(this);
        this.myMessagesCallback = myMessagesCallback;
    }


    public MyMessagesRecyclerAdapter getAdapter() {
        return adapter;
    }

    /** @return the inbox's rows, latest conversation first */
    public List<InboxItem> getInboxItems() {
        return model.getInboxItems();
    }

    /**
     * A fresh connection is made on each attach, and BIND_AUTO_CREATE creates the service if it is
     * not already running. A failed bind is only logged.
     */
    public void onAttach(Context context){
        conn = new MessagingServiceConnection();
        //  Bind to the messaging service.
        if(!context.bindService(new Intent(context, MessagingService.class), conn, Context.BIND_AUTO_CREATE)) {
            CCLogger.warn(TAG, "onAttach", "Unable to bind to messaging service.");
        }
    }

    /**
     * Channels are unregistered through the connection before the service is unbound from the
     * given activity.
     */
    public void onDetach(FragmentActivity activity) {
        // Disconnect everything
        conn.unregisterClientAllChannels();
        activity.unbindService(conn);
    }


    public EmptyListViewHolder getEmptyListViewHolder() {
        return emptyListViewHolder;
    }

    public void setEmptyListViewHolder(View view) {
        emptyListViewHolder = new EmptyListViewHolder(view);
    }


    /**
     * The messages icon is set in both cases, and the text and button then depend on the sign-in
     * state at the time of the call.
     */
    public void updateEmptyView() {
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_messages);
        if(AuthenticationHelper.isAuthenticated()) {
            setupAuthenticatedEmptyList();
        } else {
            setupNotAuthenticatedEmptyList();
        }
    }

    /**
     * Signed-in empty state shows the title and body text, and hides the action button.
     */
    private void setupAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.setTitleText(context.getResources().getString(R.string.my_messages_empty_set_title));
        emptyListViewHolder.title.setVisibility(View.VISIBLE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_empty_set_body));
        emptyListViewHolder.actionButton.setVisibility(View.GONE);
    }

    /**
     * Signed-out empty state hides the title and shows a login prompt, with a button that asks the
     * fragment callback to log in.
     */
    private void setupNotAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.title.setVisibility(View.GONE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_log_in_prompt));
        emptyListViewHolder.setActionButtonText(context.getResources().getString(R.string.universal_login_action));
        emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);
        emptyListViewHolder.setActionButtonOnClickListener(getLoginClickListener());
    }

    private View.OnClickListener getLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myMessagesCallback.login();
            }
        };
    }



    /**
     * The model is cleared before anything else, so each call rebuilds the inbox from nothing.
     * Sign-in and network are both checked at call time.
     */
    public void setupPubnub() {
        clearModel();
        // Lets actually verify that the user is still logged in before fetching the metadata
        if(AuthenticationHelper.isAuthenticated() && NetworkAvailabilityCheck.isNetworkAvailable()) {
            // The listener is attached before channels are registered and histories fetched, so
            // the fetch callbacks reach InboxListener.
            Runnable doAfterConnect = new Runnable() {
                @Override
                public void run() {
                    conn.startPubnub();
                    conn.setListener(getInboxListener());
                    conn.registerClientAllChannels();
                    conn.fetchLastMessageHistories();
                }
            };
            // If connected, start pubnub. If not connected this runnable will take over starting
            // pubnub for us, once the service comes on line.
            if(!conn.isConnected()) {
                conn.setDoAfterConnect(doAfterConnect);
            } else {
                // If we are connected, we can start pubnub now.
                doAfterConnect.run();
            }
        } else {
            //  The user is not logged in or offline, so we need to fall back to the default empty list view.
            myMessagesCallback.setLoading(false);
            // No fetch is started in this branch, so loading is turned off here and the empty view
            // is shown.
            updateEmptyView();
        }
    }

    private InboxListener getInboxListener() {
        if(inboxListener == null) {
            inboxListener = new InboxListener();
        }
        return inboxListener;
    }

    //  Reset the internal cache data
    private void clearModel() {
        channels.clear();
        model.clearData();
        retrievedCount = 0;
        // The adapter is notified straight away so the list stops showing rows from the cleared
        // model.
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a new message history to the adapter list
     */
    private void addHistory(final int totalChannels, MessageHistory... histories) {
        // Histories that arrive while the fragment is hidden are dropped, not queued.
        if(!myMessagesCallback.isFragmentVisible()) {
            return;
        }
        AsyncTask<MessageHistory, Void, Void> task = new AsyncTask<MessageHistory, Void, Void>() {
            // Captured when the task is created. For example, after clearModel retrievedCount is
            // 0, so with 5 channels the task waits until model.getCount() reaches 5.
            final int expected = retrievedCount + totalChannels;

            @Override
            protected Void doInBackground(MessageHistory... messageHistories) {
                //  Add the histories to the model off the main thread.
                model.add(messageHistories);
                return null;
            }

            // If the count is still short or usernames are pending, nothing happens. A later
            // history's task checks the same condition, and the first task that finds it met
            // refreshes the adapter and hides the loading indicator.
            @Override
            protected void onPostExecute(Void aVoid) {
                // If we have retrieved all channels for this page, and all messages have a
                // username, dismiss the loading indicator.
                if(model.getCount() >= expected &&
                        !model.isStillWaitingOnUsernames()) {
                    // We've got our last items and names, render the new list
                    adapter.notifyDataSetChanged();
                    myMessagesCallback.setLoading(false);
                    updateEmptyView();
                }
            }
        };

        // execute() queues the task on AsyncTask's default serial executor, so model additions
        // from successive histories run one after another.
        task.execute(histories);
    }

    /**
     * Log page view metrics.
     */
    public void logMyMessagesMetrics(String viewTitle, Bundle bundle) {
        TrackedParameterMap requiredParams = new TrackedParameterMap();
        requiredParams.put(TrackedParameterType.VIEW_TITLE, viewTitle);
        // Sends a list page-view event carrying the given view title and bundle.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, bundle, requiredParams);
    }

    /**
     * The bundle starts with the given recipients. A background lookup of the channel by name then
     * replaces that list with the channel's user OIDs when the channel and its user list exist,
     * and the screen opens on the main thread.
     */
    public void openSendMessageFragment(List<String> recipientGuids, final String channelName) {
        final Bundle bundle = new Bundle();
        bundle.putString("messaging_channel", channelName);
        bundle.putStringArray("messaging_users", recipientGuids.toArray(new String[0]));

        myMessagesCallback.getActivity().getContentResolver();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MessagingChannel channel = MessagingChannel.fetchByName(channelName);
                if(channel != null && channel.getUserOids() != null) {
                    bundle.putStringArray("messaging_users", channel.getUserOids().toArray(new String[0]));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Open the send message view
                myMessagesCallback.openSendMessage(bundle);
            }
        };

        // Runs on the thread pool, so the lookup does not wait behind history tasks on the serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Receives callbacks from the messaging connection, and acts only on history fetches and on
     * PubNub readiness.
     */
    @Instrumented
    class InboxListener implements MessagingServiceConnection.MessagingListener {

        /**
         * We have to wait for PubNub to start
         * before we can do anything.
         */
        private boolean waitingForPubnub;

        private InboxListener() {}


        @Override
        public void handleRegisterSuccess(MessagingServiceConnection connection, Message msg) {
            // Noop
        }

        /**
         * Results are ignored while the fragment is hidden, for successful and failed fetches
         * alike.
         */
        @Override
        public void handleFetchHistory(boolean success, MessagingServiceConnection connection, final Message msg) {
            // if fragment is not visible ignore data
            if(!myMessagesCallback.isFragmentVisible()) {
                return;
            }


            if(success) {
                if(msg.obj instanceof HistoryMessage) {
                    HistoryMessage history = (HistoryMessage) msg.obj;
                    // Only histories whose filterType equals 2 are added to the inbox. All others
                    // are skipped without changing the loading state.
                    if(2 != history.filterType) {
                        return;
                    }

                    MessageHistory messageHistory = history.history;
                    // The channel is recorded by name before its history is handed to addHistory.
                    channels.put(messageHistory.getChannel(), history.messageChannel);

                    addHistory(history.totalChannels, messageHistory);
                } else {
                    // A successful fetch without a HistoryMessage payload is treated as having
                    // nothing to show.
                    myMessagesCallback.setLoading(false);
                    updateEmptyView();
                }
            } else {
                // Handle the failed fetch off the main thread
                AsyncTask<Void, Void, Void> backgroundFetchTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The failure is logged on a background thread, and loading is turned off
                        // and the empty view updated in onPostExecute on the main thread.
                        CCLogger.warn(TAG, "handleFetchHistory", "Unable to fetch message history: " + msg.obj);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        myMessagesCallback.setLoading(false);
                        updateEmptyView();
                    }
                };

                backgroundFetchTask.execute();
            }

        }

        @Override
        public void handleReceiveMessage(MessagingServiceConnection connection, Message msg) {
            // Noop
        }


        @Override
        public void handlePubnubNotReady(MessagingServiceConnection connection) {
            // Once set, this flag is never cleared here, so every later handlePubnubStarted call
            // reruns setupPubnub.
            waitingForPubnub = true;
            // If the user is not on the attendee-list then
            // we can update the UI, since we are not going
            // to start up PubNub.
            if(!NavigationAccessController.isUserOnAttendeeList()) {
                // Users on the attendee list keep the loading indicator until handlePubnubStarted
                // triggers a fresh setup.
                myMessagesCallback.setLoading(false);
                updateEmptyView();
            }
        }


        @Override
        public void handlePubnubStarted(MessagingServiceConnection connection) {
            // Rebuilds from scratch through setupPubnub, which clears the model and channel map
            // first.
            if(waitingForPubnub) {
                setupPubnub();
            }
        }


    }
}

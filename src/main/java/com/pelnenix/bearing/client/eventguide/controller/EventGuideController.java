/*
 * Runs the event guide screen: it picks the home fragment, starts the locked-content service, and
 * opens an in-app URL passed in launch or notification extras. onCreate and onNewIntent store that
 * URL and its nested extras in urlAfter and extrasAfter, and onResume calls handleNextUrl, which
 * launches them once and then clears them. Player actions can be queued while the profile login
 * prompt is shown, and dispatchDeferredPlayerActions replays them later; the queue and its flag
 * are kept across recreation through the saved instance state. The service is started in onCreate,
 * bound in onStart, unbound in onStop and stopped in onDestroy, and isLocked works only while it
 * is bound.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCNavigationActionFact;
import com.pelnenix.bearing.beacons.BeaconMonitoringService;
import com.pelnenix.bearing.beacons.EnableBluetoothDialog;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.CheckAccessTokenExpiry;
import com.pelnenix.bearing.client.account.LoginPromptFragment;
import com.pelnenix.bearing.client.eventdirectory.controller.PushCheckerDialog;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedTabsFragment;
import com.pelnenix.bearing.client.eventguide.guide.view.GuideFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.map.MapInflateManager;
import com.pelnenix.bearing.client.eventguide.search.SearchActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.INavigable;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.LockedContentService;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class EventGuideController extends GuideActivity implements View.OnClickListener,
        DrawerNavigationHelper.NavigationDrawerCallbacks, LockedContentService.LockedContentVerifier {

    public static final String TAG = EventGuideController.class.getSimpleName();

    /**
     * Created on the first onStart that runs the push check, then reused.
     */
    private PushCheckerDialog checker;
    /**
     * Runs the delayed Bluetooth prompt; onPause removes every pending callback on it, so a prompt
     * still waiting is dropped.
     */
    private Handler handler = new Handler();
    private boolean isBound = false;
    /**
     * Set to true the first time onStart runs the push check and saved across recreation; the
     * shown code never sets it back to false, so the check runs at most once for this screen's
     * saved state.
     */
    private boolean isPushDialogOpen = false;
    private LockedContentService lockedContentService;

    /**
     * Pending in-app URL for handleNextUrl; null means nothing is waiting.
     */
    protected String urlAfter;
    protected Bundle extrasAfter;

    /**
     * While true, registerPlayerAction queues actions in deferredPlayerActions instead of passing
     * them to the parent class.
     */
    private boolean deferPlayerActions;
    private ArrayList<PlayerAction.TriggerName> deferredPlayerActions;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the service's own binder type gives a service reference; isBound is then true
            // only if a reference was obtained.
            if (service instanceof LockedContentService.LockedContentBinder) {
                LockedContentService.LockedContentBinder lockedContentBinder = (LockedContentService.LockedContentBinder) service;
                lockedContentService = lockedContentBinder.getService();
            }
            isBound = (lockedContentService != null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isLocked checks this flag rather than the service field, so the reference left
            // behind after a disconnect is not used.
            isBound = false;
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }
        // Search intents are forwarded to SearchActivity with the same extras; every other intent
        // replaces the current one so later getIntent calls see its extras.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Intent newIntent = new Intent(this, SearchActivity.class);
            newIntent.putExtras(intent.getExtras());
            this.startActivity(newIntent);
        } else {
            setIntent(intent);
            Bundle extras = intent.getExtras();
            this.urlAfter = getNxUrlToOpenAfter(extras);
            this.extrasAfter = getExtrasToOpenAfter(extras);

            // Counts a tap only when the "fromUnreadNotification" extra is present and true.
            incrementTappedUnreadNotifications(extras, false);
            replaceHomePage();
            openEventUrlFromGeneralNotification(intent);
        }

    }

    /**
     * Relaunches the intent as a fresh task, clearing the current one, only when it carries an
     * event whose oid differs from the active event's; if either event is missing or both oids
     * match, nothing happens.
     */
    private void openEventUrlFromGeneralNotification(@NonNull final Intent intent) {
        final Event eventFromIntent = intent.getParcelableExtra("com.pelnenix.activeEvent");
        final Event activeEvent = getActiveEvent();

        if (activeEvent != null && eventFromIntent != null
                && !activeEvent.getOid().equals(eventFromIntent.getOid())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no event is selected yet, the "eventOid" launch extra picks it; this line calls
        // getString on getExtras without a null check.
        if (Event.getSelectedEvent() == null) {
            Event.setSelectedEvent(getIntent().getExtras().getString("eventOid"));
        }

        // Start locked content service
        Intent lockContentIntent = new Intent(this, LockedContentService.class);
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);
        // Passes the active event to the service, which may be null if there is none.
        lockContentIntent.putExtra("event", activeEvent);
        startService(lockContentIntent);


        Bundle extras = getIntent().getExtras();
        // Only a fresh launch reads the deferred URL, so a recreated activity does not open it
        // again; onResume fires it after the screen is drawn.
        if (savedInstanceState == null && extrasHasNextNxUrl(extras)) {
            // if we have no saved instance state this is the initial creation of the activity.
            // this url will be fired in resume after everything is drawn.
            this.urlAfter = getNxUrlToOpenAfter(extras);
            incrementTappedUnreadNotifications(extras, true);
            if (extrasHasBundleExtras(extras)) {
                this.extrasAfter = getExtrasToOpenAfter(extras);
            }
        }

        // If the maps are not ready yet, start unpacking them
        String eventOid = (activeEvent != null) ? activeEvent.getOid() : "";
        // The flag is set right after the unpack starts, not after it finishes, so the unpack is
        // started only once per event oid.
        if (!PreferencesHelper.getBooleanPreferenceForEvent(eventOid, PreferencesHelper.MAPS_READY)) {
            MapInflateManager.getInstance(this).startMapUnpack();
            PreferencesHelper.setBooleanPreferenceForEvent(eventOid, PreferencesHelper.MAPS_READY, true);
        }

        if(savedInstanceState == null) { //fresh launch
            boolean isFeatureOn = AuthenticationHelper.shouldShowProfileWizardLoginPrompt(eventOid);
            // Actions are deferred exactly when the profile wizard login prompt will be shown, so
            // actions registered on resume, such as SIGNUP_LOGIN, wait until
            // dispatchDeferredPlayerActions.
            deferPlayerActions = isFeatureOn;
            deferredPlayerActions = new ArrayList<>();

            replaceHomePage();
            // Defaults are written only when no value is stored, so a section the user collapsed
            // stays collapsed.
            if (!PreferencesHelper.containBooleanPreferenceForEvent(eventOid, "isMyItemsExpanded"))
                PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "isMyItemsExpanded", true);

            if (!PreferencesHelper.containBooleanPreferenceForEvent(eventOid, "isEventGuideExpanded"))
                PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "isEventGuideExpanded", true);

            if (isFeatureOn){
                // Marked as shown before it is displayed, so the prompt is not offered again on a
                // later launch.
                PreferencesHelper.setBooleanPreferenceForEvent(eventOid, PreferencesHelper.DO_NOT_SHOW_LOGIN_PROMPT_PAGE, true);
                showLoginPromptFragment();
            }
        } else {
            // Restores the push-check guard and the deferred-action queue from the state saved in
            // onSaveInstanceState.
            isPushDialogOpen = savedInstanceState.getBoolean("push_dialog_open", false);
            deferPlayerActions = savedInstanceState.getBoolean("defer_player_actions", false);
            deferredPlayerActions = savedInstanceState.getParcelableArrayList("deferred_player_actions");
            replaceHomePage();
        }
    }

    /**
     * Adds the prompt without a container view, using the inherited event for its thumbnail and
     * name; executePendingTransactions makes it findable by tag at once, which onActivityResult
     * relies on to dismiss it.
     */
    private void showLoginPromptFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        LoginPromptFragment newFragment = new LoginPromptFragment();
        Bundle args = new Bundle();
        args.putString("event_thumb_url", event.getEventThumbUrl());
        args.putString("name", event.getName());
        newFragment.setArguments(args);
        ft.add(newFragment, LoginPromptFragment.TAG);
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.commit();

        fm.executePendingTransactions();
    }

    /*
        Set home page fragment - guide for NAX events, activity feed tabs if that is the default home,
        then Tablet Splash page or else Launch Area Fragment
     */

    private void replaceHomePage() {
        // Reads the stored default home; "activity_feed" selects the activity feed tabs unless a
        // NAX event is selected.
        boolean hasActivityFeedHomeBefore = "activity_feed".equals(new OpenedEvent()
                .getDefaultHome());

        // Checked in priority order: NAX guide, then activity feed tabs, then tablet splash, then
        // the launch area; each result replaces the fragment tagged "centerFragment" in the
        // container.
        if (Event.isNAXEventSelected())  {
            //NAX latest GOG
            exchangeFragmentByTag(new GuideFragment(), "centerFragment", R.id.container);

        } else if (hasActivityFeedHomeBefore) {
            //Event Interests tabs of OPEF
            ActivityFeedTabsFragment activityFeedTabsFragment = new ActivityFeedTabsFragment();
                // The tabs get the nested extra bundle from the current intent as arguments, which
                // is null when none was sent.
                activityFeedTabsFragment.setArguments(getExtrasToOpenAfter(getIntent().getExtras()));
                exchangeFragmentByTag(activityFeedTabsFragment, "centerFragment", R.id.container);
        } else if (ApplicationDelegate.isTablet()) {
            exchangeFragmentByTag(new TabletSplashFragment(), "centerFragment", R.id.container);

        } else {
                exchangeFragmentByTag(new LaunchAreaFragment(), "centerFragment", R.id.container);
        }
    }

    @Override
    public void registerPlayerAction(PlayerAction.TriggerName name) {
        // Queued actions are replayed in arrival order; a duplicate is queued and later replayed
        // again, not merged.
        if (deferPlayerActions) {
            deferredPlayerActions.add(name);
        } else {
            super.registerPlayerAction(name);
        }
    }

    public void dispatchDeferredPlayerActions() {
        // Deferring is switched off first so actions registered after this go straight to the
        // parent; then the queue is replayed and emptied, so two queued SIGNUP_LOGIN entries yield
        // two registrations and an empty list.
        deferPlayerActions = false;

        for(PlayerAction.TriggerName name : deferredPlayerActions) {
            super.registerPlayerAction(name);
        }

        deferredPlayerActions.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Release locked content service
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Remove toolbar elevation
        ElevationUtility.setToolbarElevation(this, false);

        final EventGuideController activity = this;

        Intent intent = new Intent(this, LockedContentService.class);
        // Paired with the unbind in onStop; BIND_AUTO_CREATE creates the service if it is not
        // running, and a failed bind is only logged.
        if (!bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            CCLogger.warn(TAG, "onStart", "Unable to bind to locked content service.");
        }

        if (!isPushDialogOpen) {
            isPushDialogOpen = true;

            if (checker == null) {
                checker = new PushCheckerDialog(this);
            }

            // When beacon monitoring is enabled for the active event: if "promptedBluetooth" is
            // not "true", the Bluetooth dialog is shown after fifteen seconds and the setting is
            // saved; otherwise the beacon service starts directly. So the first run shows the
            // prompt without starting the service.
            checker.setCallback(() -> {
                if (BeaconMonitoringService.enabledForEvent(activity, activity.getActiveEvent())) {

                    String promptedBluetooth = EventSetting.settingValueForName("promptedBluetooth");

                    if (!"true".equals(promptedBluetooth)) {
                        activity.handler.postDelayed(() -> {

                            // Show the Bluetooth prompt after fifteen seconds.

                            new EnableBluetoothDialog().show(activity.getSupportFragmentManager(), "dialog");

                            // Saving "true" after the dialog makes later runs of this callback
                            // take the branch that starts the beacon service.
                            EventSetting.saveSettingValueForNameAsync("true", "promptedBluetooth", true);
                        }, TimeUnit.SECONDS.toMillis(15));
                    } else {
                        BeaconMonitoringService.startService(activity, "start event", activity.getActiveEvent());
                    }
                }
            });

            checker.checkForPush();
        }

        // Requests a new survey respondent token on each start when the active event has an oid.
        if (getActiveEvent() != null && getActiveEvent().getOid() != null) {
            SurveyRespondentAccessToken.asyncRequestNewRespondentAccessTokenForEvent(getActiveEvent().getOid(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EntityMetadata.invalidateCache();
        // finish only schedules closing; the rest of this method still runs.
        if (Event.getSelectedEventJSON() == null) {
            finish();
        }
        // indicate this user has signed in/signed up
        if (!TextUtils.isEmpty(User.getInstance().getAccessToken())) {
            // Registered on every resume while an access token exists; queued instead while
            // actions are deferred.
            registerPlayerAction(PlayerAction.TriggerName.SIGNUP_LOGIN);
        }
        CheckAccessTokenExpiry.checkWhileOnline();

        // If no deferred URL launched an activity, the access handler completes its last pending
        // action instead.
        if(!handleNextUrl()) {
            getAccessHandler().completeLastAction();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys read back by onCreate when the activity is recreated.
        outState.putBoolean("push_dialog_open", isPushDialogOpen);
        outState.putBoolean("defer_player_actions", deferPlayerActions);
        outState.putParcelableArrayList("deferred_player_actions", deferredPlayerActions);
    }

    protected void incrementTappedUnreadNotifications(final Bundle extras, final boolean simulateIt) {
        if (getFromUnreadNotification(extras) ) {
            AnalyticsEngine.incrementTappedUnreadNotifications();
        }
    }

    @Override
    protected void onPause() {
        // Clears the fifteen-second Bluetooth prompt if it has not fired yet.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop locked content service
        Intent intent = new Intent(this, LockedContentService.class);
        // Matches the startService in onCreate.
        stopService(intent);
    }

    private boolean extrasHasBundleExtras(final Bundle extras){
        return (extras != null && extras.containsKey("com.pelnenix.extraData"));
    }

    private boolean extrasHasNextNxUrl(final Bundle extras){
        return (extras != null && extras.containsKey("nx_url_to_open_next"));
    }

    private boolean extrasHasFromUnreadNotification(final Bundle extras){
        return (extras != null && extras.containsKey("fromUnreadNotification"));
    }

    /**
     * Removes the nested bundle from the given extras after reading it, so a second call on the
     * same Bundle returns null.
     */
    private Bundle getExtrasToOpenAfter(final Bundle extras){
        Bundle b = null;
        if (extrasHasBundleExtras(extras)){
            b = extras.getBundle("com.pelnenix.extraData");
            extras.remove("com.pelnenix.extraData");
        }
        return (b);
    }

    // implement onclick handling so that we can be attached directly to dynamically created buttons
    // and menu items as opposed to implementing an inner class
    @Override
    public void onClick(View view) {
        // Only views tagged with an INavigable navigate; other clicks are ignored.
        Object tag = view.getTag();
        if (tag instanceof INavigable) {
            String url = ((INavigable) tag).getUrl();
            LaunchItem launchItem = null;
            if (tag instanceof LaunchItem) {
                LaunchItem item = (LaunchItem) tag;
                launchItem = item;

                String dynamicUrl = item.getDynamicUrl();
                // A non-empty dynamic URL is logged alone with an empty app URL; otherwise the app
                // URL and the navigable URL are logged.
                if (!TextUtils.isEmpty(dynamicUrl)) {
                    AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, "", dynamicUrl);
                } else {
                    AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, item.getAppUrl(), url);
                }
                AnalyticsEngine.logEventLaunchItemSelectedMetrics(item);
                CCAnalyticsExtentions.trackFact(() -> new CCNavigationActionFact("icon",
                        ((LaunchItem) tag).getOid(),
                        "event_guide",
                        null, null));
            }

            // launchItem stays null when the tag is an INavigable that is not a LaunchItem.
            navigateToLaunchItem(url, launchItem);
        }
    }


    private String getNxUrlToOpenAfter(final Bundle extras){
        return (extrasHasNextNxUrl(extras)) ? extras.getString("nx_url_to_open_next") : null;
    }

    private boolean getFromUnreadNotification(final Bundle extras){
        // A missing key counts as false.
        return (extrasHasFromUnreadNotification(extras)) ? extras.getBoolean("fromUnreadNotification") : false;
    }

    /**
     * Returns whether an activity was found for the pending URL; false also when nothing was
     * pending or the URL was discarded.
     */
    public boolean handleNextUrl() {
        boolean foundActivity = false;
        // When the access handler still has a last action to perform, the pending URL and extras
        // are discarded without launching, leaving onResume to complete that action.
        boolean checkSecurity = getAccessHandler().getPerformLastAction();
        if (!checkSecurity) {
            if (urlAfter != null) {
                Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, urlAfter);
                if (extrasAfter != null) {
                    intent.putExtras(extrasAfter);
                }
                // Resolution is checked before starting, so the return value reflects whether a
                // matching activity exists.
                foundActivity = intent.resolveActivity(getPackageManager()) != null;
                startActivity(intent);
                // Cleared after starting so the URL opens only once, even across later resumes.
                urlAfter = null;
                extrasAfter = null;
            }
        } else {
            urlAfter = null;
            extrasAfter = null;
        }
        return (foundActivity);
    }

    @Override
    public boolean isLocked(String contentKey)  throws LockedContentService.InitializationError {
        if (!isBound) {
            CCLogger.warn(TAG, "isLocked", "Call to isLocked made before service was bound.");
            throw new LockedContentService.InitializationError();
        }

        return lockedContentService.isLocked(contentKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A login result dismisses the prompt whatever the result code.
        if (requestCode == AuthenticationHelper.LOGIN_REQUEST_CODE) {
            LoginPromptFragment fragment = (LoginPromptFragment)
                    getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG);
            if (fragment != null) {
                fragment.dismiss();
            }
        } else if (resultCode == RESULT_OK &&
                requestCode == 555){
            View container = findViewById(R.id.container);
            if (container != null) {
                Snackbar.make(container, R.string.live_q_a_question_submitted,
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}

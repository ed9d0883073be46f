package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.UserGroup;
import com.pelnenix.bearing.client.model.UserProfile;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.cvent.oss.android.util.ThreadUtil;

/**
 * Answers whether the user is logged in, sends the user to the login screen ({@code nx://authentication},
 * AuthenticationController) and logs the user out.
 * <p>
 * The login screen is opened like every nx URL (an {@code ACTION_VIEW} intent on the app's URL scheme, see
 * IntentBuilder); it reads the extras below.
 */
public class AuthenticationHelper {
    private static final String TAG = AuthenticationHelper.class.getSimpleName();

    /** Request code of a login screen started for result. */
    public static final int LOGIN_REQUEST_CODE = 200;

    /** Extra: oid of the event to log in to; absent for an app-level login. */
    public static final String EXTRA_EVENT_OID = "event_oid";
    /** Extra (boolean): the event can't be used without logging in. */
    public static final String EXTRA_LOGIN_REQUIRED = "login_required";
    /** Extra (Parcelable, e.g. a PushNotificationPostAction): what to open once logged in. */
    public static final String EXTRA_POST_ACTION = "post_action";
    /** Extra: nx URL to open once logged in. */
    public static final String EXTRA_LINK_TO = "link_to";

    private static final String LOGIN_HOST = "authentication";
    private static final String EVENT_DIRECTORY_HOST = "eventDirectory";

    /**
     * @return true when the user has an access token for the selected event (or an app-level token when no
     * event is selected)
     */
    public static boolean isAuthenticated() {
        return !TextUtils.isEmpty(getLocalAccessToken());
    }

    /**
     * @return the user's access token for the selected event (or the app-level token when no event is
     * selected), or null
     */
    @Nullable
    public static String getLocalAccessToken() {
        return User.getInstance().getAccessToken();
    }

    /**
     * @return true when the selected event requires a login and the user is not logged in to it
     */
    public static boolean isUserRequiredToLogInForSelectedEvent() {
        Event event = Event.getSelectedEvent();
        return event != null && event.isLoginRequired() && !User.getInstance().isAuthenticatedInEvent(event.getOid());
    }

    /**
     * @return true when the profile wizard's login prompt should be offered on opening the event: the feature
     * is on, the user is not logged in and the prompt has not been shown for this event
     */
    public static boolean shouldShowProfileWizardLoginPrompt(@Nullable String eventOid) {
        return !TextUtils.isEmpty(eventOid)
                && ApplicationSettings.isFeatureEnabled("attendee_profile")
                && !isAuthenticated()
                && !PreferencesHelper.getBooleanPreferenceForEvent(eventOid, PreferencesHelper.DO_NOT_SHOW_LOGIN_PROMPT_PAGE);
    }

    /**
     * Opens the login screen for an event from wherever the user is.
     *
     * @param postAction    opened by the login screen once the user is logged in; may be null
     * @param loginRequired whether the event can't be used without logging in
     */
    public static void redirectToLoginPage(@NonNull String eventOid, @Nullable Parcelable postAction, boolean loginRequired) {
        Context context = getCurrentContext();
        Intent intent = buildLoginIntent(context, eventOid, loginRequired);
        if (postAction != null) {
            intent.putExtra(EXTRA_POST_ACTION, postAction);
        }
        start(context, intent, false);
    }

    /**
     * Opens the login screen for the selected event (app-level login when none is selected).
     *
     * @param activity      the activity to start it from; the current activity when null
     * @param loginRequired whether the event can't be used without logging in
     * @param forResult     start it for result ({@link #LOGIN_REQUEST_CODE})
     */
    public static void redirectActivityToLoginPage(@Nullable Activity activity, boolean loginRequired, boolean forResult) {
        Context context = activity != null ? activity : getCurrentContext();
        start(context, buildLoginIntent(context, Event.getSelectedEventOid(), loginRequired), forResult);
    }

    /**
     * Opens the login screen for the selected event, then the given nx URL once the user is logged in.
     */
    public static void redirectActivityToLoginPage(@NonNull Context context, @Nullable String url) {
        Intent intent = buildLoginIntent(context, Event.getSelectedEventOid(), false);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(EXTRA_LINK_TO, url);
        }
        start(context, intent, false);
    }

    /**
     * Logs the user out of the app and of every event: deletes the access tokens and the user's data, in the
     * background. Then runs {@code onLoggedOut} on the main thread or, when there is none, opens the event
     * directory.
     *
     * @param activity the activity to open the event directory from; may be null
     */
    public static void logOut(@Nullable final Activity activity, @Nullable final Runnable onLoggedOut) {
        AnalyticsEngine.logAuthMetrics(Event.getSelectedEvent(), TrackedParameterValue.AUTH_ACTION_LOGOUT, null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            clearUser(null);
            ThreadUtil.runOnMainThread(() -> {
                if (onLoggedOut != null) {
                    onLoggedOut.run();
                } else {
                    Context context = activity != null ? activity : ApplicationDelegate.getContext();
                    context.startActivity(buildNxIntent(context, EVENT_DIRECTORY_HOST)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        });
    }

    /**
     * Logs the user out of one event: deletes the event's access token and the user's data of the event.
     * Without an event oid the app-level user is logged out.
     */
    @WorkerThread
    public void logOutOfEvent(@Nullable String eventOid) {
        AnalyticsEngine.logAuthMetrics(Event.getSelectedEvent(), TrackedParameterValue.AUTH_ACTION_LOGOUT, null);
        clearUser(eventOid);
    }

    /**
     * Deletes the user's tokens and data (their badges too): of the given event only, or of the app and every event when
     * {@code eventOid} is null. The selected event's user data (user settings, groups, game player, survey
     * respondent) is deleted when it is concerned.
     */
    @WorkerThread
    private static void clearUser(@Nullable String eventOid) {
        String selectedEventOid = Event.getSelectedEventOid();
        try {
            if (eventOid != null) {
                UserProfile.deleteEventProfile(eventOid);
                new MyBadgeCache().remove(eventOid).save();
            } else {
                SyncObject.delete(UserProfile.class, null);
                AppSetting.deleteSettingForName("tokenInfo");
                AppSetting.deleteSettingForName("my_badge_cache");
                User.getInstance().clearCachedProfile(null);
            }
            if (selectedEventOid != null && (eventOid == null || eventOid.equals(selectedEventOid))) {
                EventSetting.cleanupOnLogout();
                UserGroup.deleteAllUserGroupOids();
                Player.clearCurrentPlayer(ApplicationDelegate.getContext().getContentResolver());
                SurveyRespondentAccessToken.resetRespondentAsAnonymousUserForEvent(selectedEventOid);
            }
        } catch (Exception e) {
            CCLogger.error(TAG, "clearUser", "Error deleting the user's data. eventOid = " + eventOid, e);
        }

        User.getInstance().reload();
        User.broadcastUserChanged(eventOid != null, eventOid);
    }

    @NonNull
    private static Intent buildLoginIntent(@NonNull Context context, @Nullable String eventOid, boolean loginRequired) {
        Intent intent = buildNxIntent(context, LOGIN_HOST);
        if (!TextUtils.isEmpty(eventOid)) {
            intent.putExtra(EXTRA_EVENT_OID, eventOid);
        }
        intent.putExtra(EXTRA_LOGIN_REQUIRED, loginRequired);
        return intent;
    }

    /**
     * @return an intent opening {@code nx://<host>} (the host's screen, see UrlMap)
     */
    @NonNull
    private static Intent buildNxIntent(@NonNull Context context, @NonNull String host) {
        Uri uri = new Uri.Builder().scheme(context.getString(R.string.cc_url_scheme)).authority(host).build();
        return new Intent(Intent.ACTION_VIEW).setDataAndNormalize(uri);
    }

    private static void start(@NonNull final Context context, @NonNull final Intent intent, final boolean forResult) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ThreadUtil.runOnMainThread(() -> {
            if (forResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST_CODE);
            } else {
                context.startActivity(intent);
            }
        });
    }

    /**
     * @return the foreground activity, or the application when there is none
     */
    @NonNull
    private static Context getCurrentContext() {
        Context app = ApplicationDelegate.getContext();
        Activity current = app instanceof ApplicationDelegate ? ((ApplicationDelegate) app).getCurrentActivity() : null;
        return current != null ? current : app;
    }
}

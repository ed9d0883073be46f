package com.pelnenix.bearing.client.model;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.user.MyBadgeCache;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.loadable.BaseLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class User {
    private static final String TAG = User.class.getSimpleName();
    private static boolean DEBUG = false;

    private static volatile User instance = null;
    private boolean hasUserProfiles;
    private JSONObject cachedUser;
    private AccessTokenInfo appAccessTokenInfo;
    /**
     * AtomicBoolean so that isUpdating() can be read from other threads while an update runs.
     */
    private final AtomicBoolean isUpdating = new AtomicBoolean(false);
    private Status credentialStatus;

    public enum Status {
        /**
         * Each text equals its constant's name, which checkUserCredentials relies on when it
         * passes the server string to valueOf.
         */
        invalid("invalid"),
        ok("ok"),
        pending("pending");

        private final String text;

        private Status(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Gets the current User instance or creates a new one if one does not already exist.
     *
     * @return The current User instance
     */
    public synchronized static User getInstance() {
        // Created lazily under the class lock. The constructor runs reload, which reads app
        // settings and the profile table.
        if (instance == null) {
            instance = new User();
        }

        return instance;
    }

    /**
     * Default constructor. There are no user settings set until a user logs in.
     */
    protected User() {
        reload();
    }

    /**
     * Gets the user's first name.
     *
     * @return The user's first name or empty string
     */
    @NonNull
    public String getFirstName() {
        // isNull is true both for a missing key and for JSON null. The check stops optString from
        // turning a JSON null into the text "null".
        return getExtras().isNull("first_name") ? "" : getExtras().optString("first_name");
    }

    @NonNull
    public String getDisplayName() {
        return getExtras().isNull("display_name") ? "" : getExtras().optString("display_name");
    }

    public String displayName() {
        FullName name = new FullName(getFirstName(), getLastName(), getDisplayName());

        return name.toString();
    }

    /**
     * Gets the user's last name.
     *
     * @return The user's last name or empty string
     */
    @NonNull
    public String getLastName() {
        return getExtras().isNull("last_name") ? "" : getExtras().optString("last_name");
    }

    /**
     * Returns an ILoadable that represents the User's icon. Requests will be resized to 100px x 100px
     *
     * @return The ILoadable representing the user's icon 'Bitmap'
     */
    public ILoadable getUserIcon() {
        ListLoadable userIcon = null;
        if (cachedUser != null) {
            // With no cached user, the first loadable is null. The default_avatar_round resource
            // is always passed as the second source, and requests are sized 100 by 100.
            userIcon = new ListLoadable(null, getUserIconUrl(), DBContext.DBContextType.APP);
            userIcon.setIcon(false);
        }

        // Wrap the icon resource loader in a SizedLoadable in order to fetch the
        // resource with specific size requirements.
        SizedLoadable icon = new SizedLoadable(userIcon, new ResLoadable(R.drawable.default_avatar_round), 100, 100);
        return icon;
    }

    /**
     * Returns cached admin attributes (typically returned by the user auth JSONObject. This is
     * typically set when the user logged in.
     * <br> e.g. <br> <pre>
     *     {"admin_event_oids": ["0f27ad7e-80e5-4839-b772-5e5dffba18a5"]}
     * </pre>
     *
     * @return A JSONObject representing the User's Admin Attributes or null
     */
    @Nullable
    private JSONObject getAdminAttributes() {
        return getExtras().optJSONObject("admin_attributes");
    }

    @Nullable
    private JSONArray getBlockedEvents() {
        return getExtras().optJSONArray("blocked_event_oids");
    }

    @Nullable
    private JSONArray getVisibleOnAttendeeListEventOids() {
        return getExtras().optJSONArray("visible_on_attendee_list_event_oids");
    }

    /**
     * @return Returns true if the user is an admin at the app level ("admin_attributes": {"admin": true}).
     */
    public boolean isAdminAtAppLevel() {
        AccessTokenInfo accessTokenInfo = getAppAccessTokenInfo();
        if (accessTokenInfo == null) {
            return false;
        }

        // Reads the stored app-level "userInfo" setting instead of cachedUser, so an event-level
        // profile held in cachedUser does not affect the answer. An app token must already be
        // loaded.
        JSONObject userInfo = (JSONObject) SettingsHelper.settingJSONForName("userInfo", DBContext.DBContextType.APP);

        if (userInfo == null) {
            return false;
        }

        try {
            // getJSONObject throws when "extra" is missing or is not an object, which ends in the
            // catch as false.
            JSONObject extra = userInfo.getJSONObject("extra");
            JSONObject adminAttributes = extra.optJSONObject("admin_attributes");

            return adminAttributes != null && adminAttributes.optBoolean("admin");
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean isVisibleOnAttendeeList(String eventOid) {
        JSONArray eventOids = getVisibleOnAttendeeListEventOids();
        return arrayContainsValue(eventOids, eventOid);
    }

    @Nullable
    private JSONArray getAdminEventOids() {
        JSONArray eventOids;
        JSONObject adminAttributes = getAdminAttributes();
        if (adminAttributes != null) {
            // admin_event_oids wins whenever the key exists. If it is present but is not an array,
            // the result is null and there is no fallback to event_oids.
            if (adminAttributes.has("admin_event_oids")) {
                eventOids = adminAttributes.optJSONArray("admin_event_oids");
            } else {
                eventOids = adminAttributes.optJSONArray("event_oids");
            }
        } else {
            return null;
        }

        return eventOids;
    }

    public String getIdent() {
        return getExtras().optString("ident");
    }

    /**
     * @return true if the User is an Organizer for any event. Otherwise, false.
     */
    private boolean hasAdminEventOids() {
        JSONArray oids = getAdminEventOids();
        return oids != null && oids.length() > 0;
    }

    public boolean isUpdating() {
        return isUpdating.get();
    }

    public void deleteDissociatedPreviewEvents() {
        List<Event> events = Event.findByCriteria(Event.class, null);
        if (events.isEmpty()) {
            return;
        }
        for (Event event : events) {
            if (!isUserAllowedToPreviewViewEvent(event)) {
                if (DEBUG) {
                    CCLogger.log(TAG, "deleteDissociatedPreviewEvents",
                            String.format("deleting previously associated and downloaded preview event : event = %s", event));
                }
                // Only downloaded events go through EventRemovalTask before the row is deleted;
                // other dissociated events just have their row deleted.
                if (event.isDownloaded()) {
                    EventRemovalTask eventRemovalTask = new EventRemovalTask(event.getOid());
                    eventRemovalTask.removeEvent();
                }
                event.delete();
            }
        }
    }

    public int getDissociatedPreviewEventsCount() {
        int count = 0;
        List<Event> events = Event.findByCriteria(Event.class, null);
        if (events.isEmpty()) return count;
        for (Event event : events) {
            // This must use the same test as deleteDissociatedPreviewEvents, so the count matches
            // what that method removes.
            if (!isUserAllowedToPreviewViewEvent(event)) {
                count++;
            }
        }
        return count;
    }

    private boolean isUserAllowedToPreviewViewEvent(@NonNull final Event event) {
        boolean isPreviewEvent = event.isPreview();
        // Checks through the singleton, not this instance. Non-preview events are always allowed.
        boolean isUserAnOrganizerForTheEvent = User.getInstance().isOrganizerForEvent(event.getOid());
        boolean isUserAdmin = User.getInstance().isAdminAtAppLevel();
        return !isPreviewEvent || isUserAnOrganizerForTheEvent || isUserAdmin;
    }

    public boolean isImportant() {
        return isAdminAtAppLevel() || isOrganizer();
    }

    public boolean canPreviewEvents() {
        return User.getInstance().isImportant();
    }

    /**
     * @return true if the User is an Organizer for any event. Otherwise, false.
     * Returns false if user is an Admin(App Level).
     */
    @Deprecated
    public boolean isOrganizer() {
        boolean organizerForEvent = false;
        JSONObject adminAttributes = getAdminAttributes();
        if (adminAttributes != null) {
            // App-level admins ("admin": true) are never counted as organizers here, even when
            // they have event oids.
            if (!adminAttributes.optBoolean("admin")) {
                organizerForEvent = hasAdminEventOids();
            }
        }

        return organizerForEvent;
    }

    /**
     * Returns true if the user has admin attributes for the event. If admin_event_oids is a
     * value in admin_attributes a search is done for the given eventOid. If admin_event_oids
     * is not found, event_oids is used instead.
     *
     * @param eventOid
     * @return true if the user has admin attributes for the event. If admin_event_oids is a
     * value in admin_attributes a search is done for the given eventOid. If admin_event_oids
     * is not found, event_oids is used instead.
     */
    @Deprecated
    public boolean isOrganizerForEvent(String eventOid) {
        JSONArray oids = getAdminEventOids();
        if (oids == null) {
            return false;
        }

        for (int i = 0; i < oids.length(); i++) {
            if (oids.optString(i).equals(eventOid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the cached user's "extra" JSONObject if one exists or an empty JSONObject.
     *
     * @return The cached user's "extra" JSONObject if one exists or an empty JSONObject
     */
    @NonNull
    protected JSONObject getExtras() {
        if (DEBUG)
            CCLogger.log(TAG, "getExtras", String.format("cachedUser = %s", cachedUser));

        // A fresh empty object is returned when there is no cached user or no "extra" object, so
        // optString calls on it give "" instead of failing.
        JSONObject extras = new JSONObject();
        if (cachedUser != null) {
            try {
                extras = cachedUser.getJSONObject("extra");
            } catch (JSONException e) {
                // Do Nothing
            }
        }

        return extras;
    }

    /**
     * Returns the cached "info" JSONObject if one exists or an empty JSONObject.
     *
     * @return The cached user's "info" JSONObject if one exists or an empty JSONObject
     */
    @NonNull
    private JSONObject getInfo() {
        JSONObject info = new JSONObject();
        if (cachedUser != null) {
            try {
                info = cachedUser.getJSONObject("info");
            } catch (JSONException e) {
                // Do Nothing
            }
        }

        return info;
    }

    /**
     * Returns the cached user's avatar (or icon) URL if one exists or an empty String.
     *
     * @return The cached user's avatar (or icon) URL if one exists or an empty String
     */
    @NonNull
    public String getUserIconUrl() {
        return getExtras().optString("avatar_url");
    }

    /**
     * Returns the cached user's "email" if one exists or an empty String.
     *
     * @return The cached user's "email" if one exists or an empty String
     */
    @NonNull
    public String getDisplayEmail() {
        return getInfo().optString("email");
    }

    @NonNull
    public String getRegistrationEmail() {
        return getExtras().optString("email");
    }

    /**
     * Globally unique id for a user, used to identify a user across all Hub related resources.
     *
     * @return User Oid string, or empty string if not available
     */
    @NonNull
    public String getOid() {
        return getExtras().optString("oid");
    }

    /**
     * Get an array of the OIDs for the events you are associated with. An event will be associated
     * if the user paged into a user specific feed in one of the API calls.
     *
     * @return a JSONArray full of strings of the associated Event OIDs
     */
    @Nullable
    public JSONArray getAssociatedEventOids() {
        return getExtras().optJSONArray("event_oids");
    }

    /**
     * Returns the cached user's anonymous tracking id if one exists or an empty String.
     *
     * @return The cached user's anonymous tracking id if one exists or an empty String
     */
    @NonNull
    public String getMetricId() {
        return getExtras().optString("metric_id");
    }

    /**
     * Returns the cached user's invitationSource from the extras if one exists otherwise returns null.
     *
     * @return The user's invitationSource or null
     */
    @Nullable
    public String getInvitationSource() {
        return getExtras().isNull("invitation_extsource") ? null : getExtras().optString("invitation_extsource");
    }

    /**
     * Returns the cached user's invitationExternalReference from the extras if one exists otherwise returns null.
     *
     * @return The user's invitationExternalReference or null
     */
    @Nullable
    public String getInvitationExtRef() {
        return getExtras().isNull("invitation_extref") ? null : getExtras().optString("invitation_extref");
    }

    @Nullable
    public HashMap<String, String> getCustomFieldsMap() {
        // A missing key and a JSON null both give null here rather than an empty map.
        if (getExtras().isNull("custom_fields")) {
            return null;
        }
        HashMap<String, String> customFieldsMap = new HashMap<>();
        // A malformed entry stops the loop, and the map keeps the entries read so far. A repeated
        // definition_oid keeps the last field_data.
        try {
            JSONArray customFieldsArray = getExtras().optJSONArray("custom_fields");
            for (int i = 0; i < customFieldsArray.length(); i++) {
                JSONObject obj = customFieldsArray.getJSONObject(i);
                customFieldsMap.put(obj.getString("definition_oid"), obj.getString("field_data"));
            }
        } catch (JSONException e) {
            // ignore
        }

        return customFieldsMap;
    }

    /**
     * Returns true if the user has entered any profile info for event.
     *
     * @return True if the user has entered any profile info
     */
    public boolean hasProfileInfo() {
        return cachedUser != null;
    }

    /**
     * Clears the current User's profile info.
     *
     * @param token if empty, the stored app level user info is deleted as well
     */
    public void clearCachedProfile(String token) {
        cachedUser = null;

        // TextUtils.isEmpty is also true for null, so a null token deletes the stored "userInfo"
        // as well.
        if (TextUtils.isEmpty(token)) {
            AppSetting.deleteSettingForName("userInfo");
        }
    }

    /**
     * Reloads session information from application settings. Do this in case another User instance
     * has acted on site user information in application settings.
     */
    public void reload() {
        updateUserProfiles();
        updateAppAccessTokenInfo();
        // getCurrentUserInfo goes through getAccessTokenInfo, which falls back to
        // appAccessTokenInfo. The token must therefore be refreshed before this line.
        cachedUser = getCurrentUserInfo();

        if (DEBUG)
            CCLogger.log(TAG, "reload",
                    String.format("Loaded user info from app settings. User name = %s %s, Email = %s", getFirstName(),
                            getLastName(),
                            getDisplayEmail()));
    }

    /**
     * Returns the user's hub access token.
     *
     * @return The user's hub access token or null
     */
    public String getAccessToken() {
        return getAccessToken(false);
    }

    /**
     * Explanation: App level user can be fetched as well as only an app level token. When an event
     * needs to be clicked the app will check for event access token first. And if not found, it
     * will return null as opposed to returning users app level access token.
     *
     * @param excludeAppToken true to exclude app token
     * @return the user's token
     */
    public String getAccessToken(boolean excludeAppToken) {
        AccessTokenInfo tokenInfo;
        // With an event selected, only that event's profile token is returned. This branch never
        // falls back to the app token, whatever excludeAppToken says.
        if (Event.getSelectedEvent() != null) {
            if (!hasUserProfiles()) {
                return null;
            }

            UserProfile userProfile = UserProfile.getSelectedEventProfile();
            if (userProfile != null) {
                tokenInfo = null;
                try {
                    tokenInfo = new AccessTokenInfo(userProfile.getAccessToken());
                } catch (JSONException e) {
                    CCLogger.error(TAG, "getAccessToken",
                            String.format("Error - unable to parse access token. Error message = %s",
                                    e.getLocalizedMessage()), e);
                }
                // A token that fails to parse is logged and reported as null.
                return tokenInfo == null ? null : tokenInfo.getAccessToken();
            } else {
                return null;
            }
        } else {
            if (excludeAppToken) {
                return null;
            }

            tokenInfo = getAppAccessTokenInfo();
            return tokenInfo == null ? null : tokenInfo.getAccessToken();
        }
    }

    @WorkerThread
    public boolean isAuthenticatedInEvent(@NonNull final String eventOId) {
        if (!hasUserProfiles()) {
            return false;
        }
        UserProfile userProfile = UserProfile.getEventProfile(eventOId);
        if (userProfile == null) {
            return false;
        }
        AccessTokenInfo tokenInfo = null;
        try {
            tokenInfo = new AccessTokenInfo(userProfile.getAccessToken());
        } catch (JSONException e) {
            CCLogger.error(TAG, "isAuthenticatedInEvent",
                    String.format("Error - unable to parse access token. Error message = %s",
                            e.getLocalizedMessage()), e);
        }

        // Counts as authenticated only when a profile exists for the event and its token parses to
        // a non-empty access token.
        return tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getAccessToken());
    }

    /**
     * @return true if the User is authenticated as an App User and has an access token. Otherwise, false.
     */
    public boolean isAuthenticatedAsAppUser() {
        // Reflects appAccessTokenInfo as it was last loaded, without rereading settings.
        return getAppAccessTokenInfo() != null;
    }

    public boolean hasUserProfiles() {
        return hasUserProfiles;
    }

    public void updateUserProfiles() {
        // Cached flag. Code that saves a profile calls this afterwards so that hasUserProfiles
        // stays current.
        hasUserProfiles = UserProfile.getCount(UserProfile.class) > 0;
    }

    public void updateAppAccessTokenInfo() {
        // With an event selected, this returns without touching appAccessTokenInfo, which keeps
        // whatever was loaded while no event was selected.
        if (Event.getSelectedEvent() != null) return;
        JSONObject tokenJson = (JSONObject) SettingsHelper.settingJSONForName("tokenInfo", DBContext.DBContextType.APP);
        if (tokenJson == null) {
            appAccessTokenInfo = null;
        } else {
            appAccessTokenInfo = new AccessTokenInfo(tokenJson);
        }
    }

    /**
     * @return the cached App AccessTokenInfo. NULL if one does not exist.
     */
    @Nullable
    public AccessTokenInfo getAppAccessTokenInfo() {
        return appAccessTokenInfo;
    }

    /**
     * @return the current appAccessTokenInfo or UserProfile info if set. Must be called on a background thread if using event level token
     */
    @WorkerThread
    @Nullable
    public AccessTokenInfo getAccessTokenInfo() {
        if (Event.getSelectedEvent() != null) {
            AccessTokenInfo accessTokenInfo = null;
            try {
                UserProfile profile = UserProfile.getSelectedEventProfile();
                if (profile != null) {
                    accessTokenInfo = new AccessTokenInfo(
                            profile.getAccessToken());
                }
            } catch (JSONException ignored) {
                //noinspection ReturnOfNull
                return null;
            }

            return accessTokenInfo;
        } else {
            return getAppAccessTokenInfo();
        }
    }

    /**
     * Stores the access token, in the event's user profile for event level users or in the app
     * settings otherwise.
     *
     * @param accessToken The access token for the user
     */
    public void setAccessToken(final String accessToken) {
        // A null token is ignored, and the stored token is left unchanged.
        if (accessToken == null) return;

        try {
            final AccessTokenInfo accessTokenInfo = new AccessTokenInfo(
                    accessToken);

            // Event-level tokens go into the profile of the event named by getLimitedTo, which is
            // created if absent. Its ident is reset to an empty string.
            if (accessTokenInfo.isEventLevelUser()) {
                StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.APP, new DBTransaction() {
                    @Override
                    public boolean runWithDb(@NonNull SQLiteDatabaseHolder dbWrap) {
                        UserProfile userProfile = UserProfile.getEventProfile(accessTokenInfo.getLimitedTo());

                        if (userProfile == null) {
                            userProfile = new UserProfile();
                        }

                        userProfile.setEventOid(accessTokenInfo.getLimitedTo());
                        userProfile.setAssociatedEvents(accessTokenInfo.getLimitedTo());
                        userProfile.setAccessToken(accessTokenInfo.toString());
                        userProfile.setIdent("");
                        userProfile.save();
                        // Refreshes the cached hasUserProfiles flag, which getAccessToken and
                        // isAuthenticatedInEvent read without querying.
                        updateUserProfiles();
                        return true;
                    }
                });
            } else {
                StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.APP, new DBTransaction() {
                    @Override
                    public boolean runWithDb(@NonNull SQLiteDatabaseHolder dbWrap) {
                        AppSetting.saveSettingValueForName(
                                accessTokenInfo.toString(),
                                "tokenInfo", true);
                        // This goes through getInstance() rather than this. With an event selected
                        // the refresh returns early, so the cached app token keeps its previous
                        // value.
                        getInstance().updateAppAccessTokenInfo();

                        return true;
                    }
                });
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "setAccessToken",
                    String.format("Error saving access token. Error message = %s",
                            e.getLocalizedMessage()), e);
        }
    }

    public void saveAccessTokenFromSecureLogin(@NonNull final String accessToken, @NonNull final String eventOid) {
        try {
            // If the token cannot be parsed, nothing is saved and nothing is logged.
            AccessTokenInfo accessTokenInfo = new AccessTokenInfo(accessToken);
            if (ApplicationSettings.isFeatureEnabled("secure_login_flow")) {
                // Under secure_login_flow, the web view expiry is set to the token's own expiry.
                accessTokenInfo.setWebViewAcessTokenExpiry(accessTokenInfo.getAccessTokenExpiry());
            }

            saveAccessTokenFromSecureLogin(accessTokenInfo, eventOid);
        } catch (JSONException e) {

        }

    }

    public void saveAccessTokenFromSecureLogin(@NonNull final AccessTokenInfo accessTokenInfo, @NonNull final String eventOid) {
        // The given eventOid replaces any limitedTo the token carried, so the token is stored
        // under that event. Here the ident comes from the token instead of being reset.
        accessTokenInfo.setLimitedTo(eventOid);
        StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.APP, new DBTransaction() {
            @Override
            public boolean runWithDb(@NonNull SQLiteDatabaseHolder dbWrap) {
                UserProfile userProfile = UserProfile.getEventProfile(eventOid);

                if (userProfile == null) {
                    userProfile = new UserProfile();
                }

                userProfile.setEventOid(eventOid);
                userProfile.setAssociatedEvents(eventOid);
                userProfile.setAccessToken(accessTokenInfo.toString());
                userProfile.setIdent(accessTokenInfo.getIdent());
                userProfile.save();
                updateUserProfiles();
                return true;
            }
        });
    }

    /**
     * Deletes the stored user profile for the given event.
     */
    public void clearEventProfile(String eventOid) {
        UserProfile.deleteEventProfile(eventOid);
    }

    public boolean hasProfileForEvent(String eventOid) {
        return UserProfile.hasProfileForEvent(eventOid);
    }

    /**
     * Updates the user's avatar with the Bitmap data in the BitmapHandler
     *
     * @param handler a BitmapHandler with new bitmap data
     */
    public void updateAvatar(@NonNull BitmapHandler handler) {
        deleteAvatar();
        handler.load(getUserIcon(), null);

        // Receivers of userUpdated are notified after the old icon is invalidated and the handler
        // has been asked to load the new one.
        Intent userUpdated = new Intent("com.pelnenix.userUpdated");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        lbm.sendBroadcast(userUpdated);
    }

    /**
     * Fetches user information from the hub synchronously
     */
    public void updateSynchronously() {
        if (!AuthenticationHelper.isAuthenticated()) {
            return;
        }
        // The flag is set before the request so that isUpdating() is true while it is in flight. A
        // non-JSON result clears it below; otherwise handleUserUpdate clears it.
        isUpdating.set(true);

        String url = buildFetchUserRequestUrl();
        // waitForResponse makes the calling thread wait until the request finishes.
        HttpResult httpResult = CompassHttpClient.getInstance().get(url, null, null).waitForResponse();

        if (httpResult instanceof JsonHttpResult) {
            handleUserUpdate(((JsonHttpResult) httpResult).json);
        } else {
            isUpdating.set(false);
        }
    }

    /**
     * handles the response of the user fetch request
     *
     * @param result
     */
    private void handleUserUpdate(JSONObject result) {
        if (hasUserProfiles()) {
            checkUserCredentials();
        }
        // processUserResult returns false when the md5 is unchanged or storing fails. In that case
        // reload, the badge cache, the token refresh and both broadcasts are all skipped.
        if (processUserResult(result)) {
            // Reload must run before extras are read, so that the badge and group oids come from
            // the result just stored.
            reload();
            // the user's badge for the event ("badge": {"image_url"}), which My Badge shows
            JSONObject badge = getExtras().optJSONObject("badge");
            // The badge is cached only when an event is selected, keyed by that event's oid.
            if (badge != null && Event.getSelectedEventOid() != null) {
                new MyBadgeCache().add(Event.getSelectedEventOid(), badge).save();
            }
            if (DEBUG)
                CCLogger.log(TAG, "handleUserUpdate",
                        "Sending BroadcastActions.ACTION_USER_UPDATED");
            isUpdating.set(false);
            // Refresh the survey respondent tokens once the user update is done.
            if (AuthenticationHelper.isAuthenticated()) {
                // App users refresh respondent tokens for every downloaded event, while event
                // users refresh only the selected event's token.
                if (User.getInstance().isAuthenticatedAsAppUser()) {
                    SurveyRespondentAccessToken.requestNewRespondentAccessTokenForDownloadedEvents();
                } else {
                    SurveyRespondentAccessToken.requestNewRepondentAccessTokenForEvent(Event.getSelectedEventOid());
                }
            }
            if (UserGroup.updateUserGroupOids(getUserGroupOids())) {
                // Observers of the selected event's group-restrictions URI are notified only when
                // updateUserGroupOids returns true.
                EventContentProvider.notifyForUri(EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "group-restrictions").build(), Event.getSelectedEvent(), ApplicationDelegate.getContext().getContentResolver());
            }


            // Removing the stored last sync date means the next notification sync starts without
            // one.
            EventSetting.deleteSettingForName("notificationLastSyncDate");
            Intent userUpdated = new Intent("com.pelnenix.userUpdated");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
            lbm.sendBroadcast(userUpdated);
        }
        // Cleared on every path, including when processUserResult returns false.
        isUpdating.set(false);
    }

    /**
     * Checks the user's credentials with the hub synchronously
     *
     * @return the credential status, or null if it could not be checked
     */
    @Nullable
    public Status checkUserCredentials() {
        if (DEBUG) {
            CCLogger.log(TAG, "checkUserCredentials", "Checking user credentials async");
        }
        if (!hasUserProfiles()) {
            return null;
        }

        String url = buildCheckCredentialsUrl();

        final CompassHttpClient httpClient = CompassHttpClient.getInstance();

        HttpResult httpResult = httpClient.get(url, null, null).waitForResponse();

        if (httpResult instanceof JsonHttpResult) {
            JSONObject status = ((JsonHttpResult) httpResult).json;

            if (status == null) {
                return null;
            } else {
                String statusStr = status.optString("status", Status.invalid.toString());
                if (DEBUG) {
                    CCLogger.log(TAG, "checkUserCredentials",
                            String.format("updated user info = %s", status));
                }
                try {
                    // Status.valueOf matches on constant names, which equal each text here. A
                    // string it does not know is logged and leaves credentialStatus at its
                    // previous value. A response with no "status" counts as invalid.
                    credentialStatus = Status.valueOf(statusStr);
                } catch (IllegalArgumentException e) {
                    CCLogger.error(TAG, "checkUserCredentials: ",
                            "invalid status for user. status=" + statusStr);
                }
            }
        } else if (httpResult instanceof ErrorHttpResult) {
            final ErrorHttpResult errorHttpResult = ((ErrorHttpResult) httpResult);
            final HubError hubError = errorHttpResult.error;
            if (hubError != null) {
                CCLogger.error(TAG, "checkUserCredentials", "failed to get result. statusCode=" + hubError.getStatusCode() +
                        " hubError=" + hubError.getHubErrorMessage());
            }
        }
        // This returns the last stored status, so after a failed request or an unknown status the
        // caller gets the earlier result, or null if no status was ever set.
        return credentialStatus;
    }

    /**
     * Processes a JSON object. For app level users the result is stored in app settings, otherwise
     * in the selected event's user profile.
     *
     * @param result representing a user.
     *
     * @return True if the JSON was stored false otherwise.
     */
    protected boolean processUserResult(@Nullable JSONObject result) {
        if (result == null) {
            return false;
        }

        JSONObject currentUserJson = getCurrentUserInfo();
        if (!hasUserInfoChanged(currentUserJson, result)) {
            return false;
        }

        // The avatar is invalidated before storing, so it stays invalidated even if the save fails
        // later.
        deleteAvatar();
        AccessTokenInfo accessTokenInfo = getAccessTokenInfo();
        // An app-level token takes precedence. With one present, the result goes to app settings
        // even if an event is selected.
        boolean hasAppLevelToken = accessTokenInfo != null && !accessTokenInfo.isEventLevelUser();
        boolean hasEventLevelToken = Event.getSelectedEventOid() != null;

        if (hasAppLevelToken) {
            final String json = result instanceof JSONObject ? JSONObjectInstrumentation.toString(result) : result.toString();
            AppSetting.saveSettingValueForName(json, "userInfo", true);
            broadcastUserChanged();
        } else if (hasEventLevelToken) {
            UserProfile userProfile = UserProfile.getSelectedEventProfile();

            if (userProfile == null) {
                userProfile = new UserProfile();
                userProfile.setEventOid(Event.getSelectedEventOid());
            }
            String json = result instanceof JSONObject ? JSONObjectInstrumentation.toString(result) : result.toString();
            userProfile.setUserJson(json);
            // The previous JSON is kept as lastUserJson next to the new one.
            if (currentUserJson != null) {
                json = currentUserJson instanceof JSONObject ? JSONObjectInstrumentation.toString(currentUserJson) : currentUserJson.toString();
                userProfile.setLastUserJson(json);
            }

            // A negative return from save() means failure. In that case no broadcast is sent and
            // false is returned.
            if (userProfile.save() < 0) {
                CCLogger.error(TAG, "processUserResult",
                        "Error - unable to save updated user info.");
                return false;
            }
            broadcastUserChanged(true, Event.getSelectedEventOid());
        } else {
            CCLogger.error(TAG, "processUserResult",
                    "Error - Could not find token for app or event.");

            return false;
        }

        return true;
    }

    private void deleteAvatar() {
        // The cast requires getUserIcon to return a BaseLoadable subtype; if SizedLoadable stopped
        // being one, this would throw ClassCastException.
        BaseLoadable loadable = (BaseLoadable) getUserIcon();
        loadable.invalidate();
    }

    /**
     * @param oldUserInfo previous user json object.
     * @param updatedUserInfo  updated user json object.
     *
     * @return True if the MD5 hashes are different.
     */
    private boolean hasUserInfoChanged(
            JSONObject oldUserInfo,
            JSONObject updatedUserInfo) {
        // A null update never counts as a change. Otherwise only a differing "md5" counts. A
        // missing md5 reads as "", so two objects that both lack it compare equal and the update
        // is dropped. For example, old "a1" and new "a1" gives false, while old "a1" and new "b2"
        // gives true.
        if (updatedUserInfo == null) return false;

        // Check if the MD5's are different
        // If there is no previous user info default to true
        boolean hasUserInfoChanged = oldUserInfo == null || oldUserInfo.optString("md5", "").compareTo(updatedUserInfo.optString("md5", "")) != 0;

        if (DEBUG)
            CCLogger.log(TAG, "hasUserInfoChanged",
                    String.format("current user md5 = %s, new user md5 = %s",
                            (oldUserInfo != null ? oldUserInfo.optString("md5", "NULL") : "NULL"),
                            updatedUserInfo.optString("md5", "NULL")));

        return hasUserInfoChanged;
    }

    /**
     * Retrieve the currently stored user JSONObject.
     *
     * @return If app level user then the "userInfo" app setting, if event level
     * user then the user info of the selected event's profile
     */
    @Nullable
    private JSONObject getCurrentUserInfo() {
        final AccessTokenInfo accessTokenInfo = getAccessTokenInfo();
        // Without any token there is no stored user to read.
        if (accessTokenInfo == null) return null;

        final JSONObject currentUserInfo;
        if (!accessTokenInfo.isEventLevelUser()) {
            currentUserInfo = (JSONObject) SettingsHelper.settingJSONForName("userInfo", DBContext.DBContextType.APP);
        } else {
            // An event-level token with no selected event gives null.
            if (Event.getSelectedEvent() == null) return null;
            UserProfile userProfile = UserProfile.getSelectedEventProfile();
            currentUserInfo = userProfile == null ? null : userProfile.getUserInfoJson();
        }

        return currentUserInfo;
    }

    /**
     * @return The URL used for getting user info.
     */
    protected static String buildFetchUserRequestUrl() {
        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_USER_FETCH_URL);
        return uriBuilder.toString();
    }

    /**
     * Build a URL to check user credentials used to verify user login is still valid.
     *
     * @return check credentials url
     */
    private static String buildCheckCredentialsUrl() {
        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CHECK_CREDENTIALS);
        return uriBuilder.toString();
    }

    /**
     * Determines if a user is associated with a specific event.
     *
     * @param eventId The id of the event to check for
     *
     * @return true if the event is among the user's associated events, false otherwise
     */
    public boolean isAssociatedWithEvent(String eventId) {
        return isAssociatedWithEvent(eventId, getAssociatedEventOids());
    }

    /**
     * Checks if the array of event id's contains the id of the event.
     *
     * @param eventId  The id of the event to check
     * @param eventIds The array of event id's to check
     *
     * @return true if the array contains the event, false otherwise
     */
    private boolean isAssociatedWithEvent(String eventId, @Nullable JSONArray eventIds) {
        if (eventId == null) {
            return false;
        }

        if (eventIds == null) {
            return false;
        }

        boolean isAssociatedWithEvent = false;
        // compareTo returning 0 is the same as equals here. optString gives "" for entries that
        // are not strings.
        for (int i = 0; i < eventIds.length(); i++) {
            String oid = eventIds.optString(i);
            if (oid.compareTo(eventId) == 0) {
                isAssociatedWithEvent = true;
                break;
            }
        }

        return isAssociatedWithEvent;
    }

    /**
     * Determines if a user is blocked from a specific event.
     *
     * @param eventId The id of the event to check for
     *
     * @return true if the user is blocked from the event, false otherwise
     */
    public boolean isBlockedFromEvent(@Nullable String eventId) {
        JSONArray eventIds = getBlockedEvents();
        return arrayContainsValue(eventIds, eventId);
    }

    /**
     * Checks if the array of event id's contains the id of the event.
     *
     * @param eventIds
     * @param value
     *
     * @return true if the array contains the event, false otherwise
     */
    private boolean arrayContainsValue(@Nullable JSONArray eventIds, @Nullable String value) {
        // A null array or a null value gives false. Entries that getString cannot read are
        // skipped.
        if (eventIds == null || value == null) {
            return false;
        }
        boolean containsValue = false;
        for (int i = 0; i < eventIds.length(); i++) {
            try {
                String oid = eventIds.getString(i);

                if (oid.equals(value)) {
                    containsValue = true;
                    break;
                }
            } catch (JSONException e) {
            }
        }

        return containsValue;
    }

    /**
     * Get roles JSONOject of extras of user
     *
     * @return JSONObject
     */
    private JSONObject getRoles() {
        return getExtras().optJSONObject("roles");
    }

    /**
     * Get poll_tester field from roles object
     *
     * @return boolean
     */
    public boolean isPollTester() {
        JSONObject roles = getRoles();
        // Calling has() first means a missing key gives false without an exception. A value that
        // getBoolean cannot read as a boolean also gives false.
        if (roles != null && roles.has("poll_tester")) {

            try {
                return roles.getBoolean("poll_tester");
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Gets the available user group OIDs for the current event from the user.
     * If none are found, or the current event is null, returns null.
     *
     * @return List of OIDs or null
     */
    @Nullable
    @SuppressWarnings("ConstantConditions")
    public List<String> getUserGroupOids() {
        String currentOid = Event.getSelectedEventOid();

        if (currentOid == null) return null;

        try {
            // If any level is missing (no event_group_oids, or no entry for this event), a
            // JSONException is thrown and null is returned, as also happens on a Jackson parse
            // failure.
            JSONObject eventGroupOids = getExtras().getJSONObject("event_group_oids");
            JSONArray userGroupOids = eventGroupOids.getJSONArray(currentOid);

            // The array is serialised and read back with Jackson to get a List<String>.
            final String json = userGroupOids instanceof JSONArray? JSONArrayInstrumentation.toString(userGroupOids) : userGroupOids.toString();
            final ObjectMapper om = new ObjectMapper();
            final TypeFactory tf = TypeFactory.defaultInstance();
            return om.readValue(json, tf.constructCollectionType(List.class, String.class));
        } catch (JSONException | IOException e) {
            CCLogger.warn(TAG, "getUserGroupOids", "Could not parse group oids for user - " + e.getMessage());
            return null;
        }
    }

    /**
     * Broadcast an updated user, without specifying if the user is
     * an app or event level user.
     */
    public static void broadcastUserChanged() {
        broadcastUserChanged(false, null);
    }

    /**
     * Broadcast an updated user
     *
     * @param isRegUser whether the user is an event or app level user
     * @param eventOid The event oid, if this broadcast is at the event level, null otherwise
     */
    public static void broadcastUserChanged(boolean isRegUser, @Nullable String eventOid) {
        // Sent only within the app process through LocalBroadcastManager. Receivers read
        // "is_reg_user" and "event_oid"; event_oid is null for app-level changes.
        Intent intent = new Intent("com.pelnenix.userChanged");
        intent.putExtra("is_reg_user", isRegUser);
        intent.putExtra("event_oid", eventOid);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        lbm.sendBroadcast(intent);
    }
}

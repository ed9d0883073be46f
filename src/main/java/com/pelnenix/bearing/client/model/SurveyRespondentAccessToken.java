/*
 * Keeps one survey respondent record per event (survey token, user oid and respondent id) inside a
 * single JSON object stored as the app setting "respondent_access_tokens", and fetches or renews
 * those records from the server. The request methods first stop early when the stored record
 * already belongs to the current user. Otherwise they send the stored token and respondent id, by
 * POST for a new token or by PUT to renew one, and pass any non-empty returned token to
 * saveRespondentForEvent. Saving rewrites the whole setting and restarts the polling SDK when the
 * token of the selected event changed. The blocking and callback variants follow the same rules,
 * and callers on the main thread are sent to the callback ones.
 */
package com.pelnenix.bearing.client.model;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.net.response.Result;
import com.pelnenix.pollingsdk.client.SurveyPollingInitializer;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONHelper;
import com.pelnenix.util.StringUtility;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class SurveyRespondentAccessToken
{
    private static final String TAG = SurveyRespondentAccessToken.class.getSimpleName();

    /**
     * The thread check is done once for the whole loop. On the main looper each event gets the
     * callback-based request, so the main thread never waits on the network; on any other thread
     * the requests run synchronously, one after another.
     */
    public static void requestNewRespondentAccessTokenForDownloadedEvents()
    {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();

        for (Event event : Event.getDownloadedEvents())
        {
            if (isMainThread)
            {
                asyncRequestNewRespondentAccessTokenForEvent(event.getOid());
            }
            else
            {
                requestNewRepondentAccessTokenForEvent(event.getOid());
            }
        }
    }

    /**
     * Same as the two-argument form with forceRefresh false, so an existing record for the current
     * user always ends the call early.
     */
    public static void requestNewRepondentAccessTokenForEvent(String eventOid)
    {
        requestNewRepondentAccessTokenForEvent(eventOid, false);
    }

    /**
     * Blocking variant: the HTTP call runs on the calling thread, and a successful response is
     * saved before the method returns.
     */
    public static void requestNewRepondentAccessTokenForEvent(String eventOid, boolean forceRefresh)
    {
        // checks if we need to fetch access token for current user.
        String userOid = getUserOidForEvent(eventOid);
        // Returns early when the stored record's user_oid equals the current user, with null
        // counting as "". forceRefresh only overrides this when a user oid exists: with
        // forceRefresh true and userOid null, a stored anonymous record still ends the call.
        if (!(forceRefresh && !StringUtility.isNullOrEmpty(userOid)) &&
            isAccessTokenPresent(userOid, eventOid))
        {
            return;
        }

        final String url = CompassUriBuilder.getSurveyRespondentUrl(eventOid);

        if (TextUtils.isEmpty(url))
        {
            CCLogger.warn(TAG, "url of get survey access token is empty");
            return;
        }

        // The body carries only the non-empty values; e.g. an anonymous first request with nothing
        // stored sends {}. The token and respondent id come from the previous record for this
        // event, even if that record belonged to another user.
        JSONObject jsonObject = new JSONObject();
        String accessTokenForEvent = getRespondentAccessTokenForEvent(eventOid);
        String respondentIdForEvent = getRespondentIdForEvent(eventOid);

        try
        {
            if (!TextUtils.isEmpty(userOid))
            {
                jsonObject.put("user_oid", userOid);
            }
            if (!TextUtils.isEmpty(respondentIdForEvent))
            {
                jsonObject.put("respondent_id", respondentIdForEvent);
            }
            if (!TextUtils.isEmpty(accessTokenForEvent))
            {
                jsonObject.put("survey_token", accessTokenForEvent);
            }
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "an exception occurs when put value to JSONObject");
        }

        final CompassHttpResult compassHttpResult;
        // A POST asks for a new token whenever there is no user oid or no stored token; only a
        // known user with a stored token gets a PUT that renews it.
        if (TextUtils.isEmpty(userOid) || TextUtils.isEmpty(accessTokenForEvent))
        {
            compassHttpResult = CompassHttpClient.getInstance().synchronousPost(url, jsonObject);
        }
        // update existing survey access token
        else
        {
            compassHttpResult = CompassHttpClient.getInstance().synchronousPut(url, jsonObject);
        }

        // On an error nothing is stored, so any earlier record for the event stays in place.
        HubError error = compassHttpResult.getError();
        if (error != null)
        {
            CCLogger.error(TAG, "updateSurveys for event", error.getHubErrorMessage());
            return;
        }

        final Result result = compassHttpResult.getResult();
        Object object = null;
        if (result != null)
        {
            object = result.getObject();
        }

        // Only a JSONObject result is read; any other result type is dropped without logging.
        if (object != null && (object instanceof JSONObject))
        {
            final JSONObject jsonParentObject = (JSONObject) object;
            String accessToken = parseAccessTokenFromJSON(jsonParentObject);
            String respondentId = parseRespondentIdFromJSON(jsonParentObject);

            // An empty or missing survey_token in the response leaves the store unchanged. A null
            // user oid is stored as "", so isAccessTokenPresent later matches it against an
            // anonymous user.
            if (!TextUtils.isEmpty(accessToken))
            {
                saveRespondentForEvent(eventOid, userOid == null ? "" : userOid, respondentId, accessToken);
            }
        }
    }

    /**
     * Check access token exists for eventOid and userOid.
     * @return true if access token is present for eventOid
     */
    public static boolean isAccessTokenPresent(String userOid, String eventOid)
    {
        // Null is treated as the anonymous user, so it matches a record whose user_oid is "".
        if (userOid == null)
        {
            userOid = "";
        }
        JSONObject surveyRespondentJson = getAllRespondents();
        if (surveyRespondentJson != null)
        {
            JSONObject respondentJson = surveyRespondentJson.optJSONObject(eventOid);
            if (respondentJson != null)
            {
                // Only the owner is compared; the token itself is not checked. optString yields ""
                // for a missing user_oid, so a record without one also matches an anonymous user.
                // A missing store or event entry gives false.
                return userOid.equals(respondentJson.optString("user_oid"));
            }
        }
        return false;
    }

    public static void asyncRequestNewRespondentAccessTokenForEvent(String eventOid)
    {
        asyncRequestNewRespondentAccessTokenForEvent(eventOid, false);
    }

    /**
     * Callback variant: same early return, body and POST/PUT choice as the blocking one, but it
     * returns at once and the save happens later in the callback.
     */
    public static void asyncRequestNewRespondentAccessTokenForEvent(final String eventOid,
                                                                    boolean forceRefresh)
    {
        // checks if we need to fetch access token for current user.
        final String userOid = getUserOidForEvent(eventOid);
        if (!(forceRefresh && !StringUtility.isNullOrEmpty(userOid)) &&
            isAccessTokenPresent(userOid, eventOid))
        {
            return;
        }
        final String url = CompassUriBuilder.getSurveyRespondentUrl(eventOid);

        if (TextUtils.isEmpty(url))
        {
            CCLogger.warn(TAG, "url of get survey access token is empty");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        String accessTokenForEvent = getRespondentAccessTokenForEvent(eventOid);
        String respondentIdForEvent = getRespondentIdForEvent(eventOid);

        try
        {
            if (!TextUtils.isEmpty(userOid))
            {
                jsonObject.put("user_oid", userOid);
            }
            if (!TextUtils.isEmpty(respondentIdForEvent))
            {
                jsonObject.put("respondent_id", respondentIdForEvent);
            }
            if (!TextUtils.isEmpty(accessTokenForEvent))
            {
                jsonObject.put("survey_token", accessTokenForEvent);
            }
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "an exception occurs when put value to JSONObject");
        }

        // The start notice is ignored and errors are only logged, so a failed request leaves the
        // stored record untouched.
        HttpClientResultCallback httpClientResultCallback = new HttpClientResultCallback()
        {
            @Override
            public void didStartRequest()
            {

            }

            @Override
            public void didFinishWithError(HubError error)
            {
                if (error != null)
                {
                    CCLogger.error(TAG, "updateSurveys for event",  error.getHubErrorMessage());
                }
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders responseHeaders, Object result)
            {
                // Unlike the blocking variant, the response arrives here as a String and is parsed
                // here. A malformed body is logged and nothing is saved; a result of any other
                // type is ignored.
                if (result instanceof String)
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());

                        String accessToken = parseAccessTokenFromJSON(jsonObject);
                        String respondentId = parseRespondentIdFromJSON(jsonObject);
                        if (!TextUtils.isEmpty(accessToken))
                        {
                            // userOid was captured before the request, so the record is saved for
                            // the user who was current when the call started.
                            saveRespondentForEvent(eventOid, userOid == null ? "" : userOid, respondentId, accessToken);
                        }
                    } catch (JSONException e) {
                        CCLogger.error(TAG, "Problem parsing JSON: " + e.getLocalizedMessage());
                    }
                }
            }
        };

        // request a new survey access token
        if (TextUtils.isEmpty(userOid) || TextUtils.isEmpty(accessTokenForEvent))
        {
            CompassHttpClient.getInstance().post(url, jsonObject, httpClientResultCallback);
        }
        // update existing survey access token
        else
        {
            CompassHttpClient.getInstance().put(url, jsonObject, httpClientResultCallback);
        }
    }

    /**
     * Return user oid if an app user exists, and then return the profile user oid if there is one
     * instead. Else returns null when there is no event profile.
     *
     * @return user oid of the current event
     */
    @Nullable
    public static String getUserOidForEvent(@NonNull String eventOid)
    {
        // App-user authentication takes precedence: an authenticated app user's oid is returned
        // even if the event has a profile. The result is null only when there is neither an app
        // user nor an event profile.
        String userOid = null;
        User user = User.getInstance();
        if (user.isAuthenticatedAsAppUser())
        {
            userOid = user.getOid();
        }
        else
        {
            UserProfile userProfile = UserProfile.getEventProfile(eventOid);
            if (userProfile != null)
            {
                userOid = userProfile.getUserOid();
            }
        }
        return userOid;
    }

    public static void saveRespondentForEvent(@NonNull String eventOid, @NonNull String userOid,
                                              @NonNull String respondentId, @NonNull String accessToken)
    {
        // The entry for eventOid is replaced as a whole, and the complete store is written back
        // under the same setting name.
        JSONObject respondentsJson = getAllRespondents();
        boolean accessTokenChanged = false;

        try
        {
            String targetAccessToken = accessToken;
            JSONObject surveyTokenJson = new JSONObject().put("survey_token", targetAccessToken);
            surveyTokenJson.put("user_oid", userOid);
            surveyTokenJson.put("respondent_id", respondentId);
            // getAllRespondents() returns null when nothing is stored yet
            if (respondentsJson == null)
            {
                respondentsJson = new JSONObject();
                accessTokenChanged = true;
            }
            else
            {
                JSONObject currentTokenJson = respondentsJson.optJSONObject(eventOid);

                // if the new jsons are the same with current one.
                if (currentTokenJson != null && JSONHelper.jsonEquals(currentTokenJson, surveyTokenJson))
                {
                    return;
                }

                // Only a different token counts as a change. For example, the same token with a
                // new respondent_id is saved but does not restart the polling SDK.
                if (currentTokenJson == null
                    || !currentTokenJson.optString("survey_token", "").equals(targetAccessToken))
                {
                    accessTokenChanged = true;
                }
            }

            respondentsJson.put(eventOid, surveyTokenJson);

            // save
            SettingsHelper.saveAppSettingValueForName(respondentsJson.toString(), "respondent_access_tokens");
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "fail to save access token for event with eventOid = " + eventOid);
        }

        // The polling SDK is restarted only for the currently selected event; tokens for other
        // events are stored without touching the SDK.
        String currentEventOid = Event.getSelectedEventOid();
        if (accessTokenChanged && currentEventOid != null && currentEventOid.equals(eventOid))
        {
            SurveyPollingInitializer.getInstance().forceInitializePollingSDK(eventOid);
        }
    }

    /**
     * Parse the JSON object which is returned from the server to get the survey access token.
     * @param jsonObject the response's JSON object.
     * @return access token, or an empty string if the object is null.
     */
    @NonNull
    public static String parseAccessTokenFromJSON(JSONObject jsonObject)
    {
        // optString returns "" when survey_token is absent, so callers test for emptiness, not
        // null.
        return jsonObject == null ? "" : jsonObject.optString("survey_token");
    }

    @NonNull
    public static String parseRespondentIdFromJSON(JSONObject jsonObject)
    {
        return jsonObject == null ? "" : jsonObject.optString("respondent_id");
    }

    /**
     * Returns null when the store or the event entry is missing, and "" when the entry has no
     * survey_token. Callers use TextUtils.isEmpty, which treats both alike.
     */
    public static String getRespondentAccessTokenForEvent(String eventOid)
    {
        String accessToken = null;

        JSONObject jsonObject = getAllRespondents();
        if (jsonObject != null)
        {
            JSONObject tokenJsonObject = jsonObject.optJSONObject(eventOid);
            if (tokenJsonObject != null)
                accessToken = tokenJsonObject.optString("survey_token");
        }
        return accessToken;
    }

    /**
     * Same null and "" rules as the token lookup, applied to respondent_id.
     */
    public static String getRespondentIdForEvent(String eventOid)
    {
        String respondentId = null;

        JSONObject jsonObject = getAllRespondents();
        if (jsonObject != null)
        {
            JSONObject respondentJsonObject = jsonObject.optJSONObject(eventOid);
            if (respondentJsonObject != null)
                respondentId = respondentJsonObject.optString("respondent_id");
        }
        return respondentId;
    }

    /**
     * Reads the setting through SettingsHelper under the APP context on every call. Any value that
     * is not a JSONObject, including a missing one, yields null, which saveRespondentForEvent
     * treats as an empty store.
     */
    public static JSONObject getAllRespondents()
    {
        Object respondents = SettingsHelper.settingJSONForName("respondent_access_tokens", DBContext.DBContextType.APP);
        if (respondents != null && respondents instanceof JSONObject)
        {
            return (JSONObject) respondents;
        }
        return null;
    }

    /**
     * Removes given key from JSONObject, and saves the json back to settings.
     * @param eventOid The key to remove from respondent JSON object
     */
    public static void clearRespondentForEvent(String eventOid)
    {
        JSONObject respondentsJson = getAllRespondents();

        if (respondentsJson != null && !TextUtils.isEmpty(eventOid))
        {
            try
            {
                // Putting null removes the key from an org.json object, so after the save
                // isAccessTokenPresent returns false for this event.
                respondentsJson.put(eventOid, null);

                // save
                SettingsHelper.saveAppSettingValueForName(respondentsJson.toString(), "respondent_access_tokens");
            }
            catch (JSONException e)
            {
                CCLogger.error(TAG, "fail to clear access token for event with eventOid = " + eventOid);
            }
        }
    }

    /**
     * Reverts respondent to anonymous user, if there's not another token with empty user_oid
     * already stored. Clears the stored respondent, stops the Polling SDK and requests a new
     * access token.
     *
     * @param eventOid the event whose respondent is reset
     */
    public static void resetRespondentAsAnonymousUserForEvent(String eventOid)
    {
        // An existing anonymous record ends the call, so nothing is cleared or requested again.
        if (!isAccessTokenPresent("", eventOid))
        {
            SurveyRespondentAccessToken.clearRespondentForEvent(eventOid);
            SurveyPollingInitializer.getInstance().stopPollingSDK();

            // With the record cleared, the request finds no token or respondent id and so POSTs
            // for a fresh token, using the current user oid if getUserOidForEvent finds one.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                asyncRequestNewRespondentAccessTokenForEvent(eventOid);
            }
            else
            {
                requestNewRepondentAccessTokenForEvent(eventOid);
            }
        }
    }
}

/*
 * Runs the login across two threads. logIn reads the fields on the main thread, disables the
 * button and posts the credentials from a new background thread; onLoginAnswered then handles the
 * answer back on the main thread and re-enables the button. Only a 201 answer with a JSON body
 * counts as success: its body is stored as the event's access token and a user-changed broadcast
 * goes out before navigation. Every other outcome, including a request that could not be built
 * (null), shows an error message. The event oid read in onCreate is used in both steps.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cvent.oss.android.util.ThreadUtil;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.notifications.push.PushNotificationPostAction;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen ({@code nx://authentication}): posts the user name and password to the event's
 * {@code tokens} endpoint in the background, keeps the access token it answers, then opens the
 * {@link AuthenticationHelper#EXTRA_LINK_TO link} or {@link AuthenticationHelper#EXTRA_POST_ACTION post action} it
 * was given and finishes with {@code RESULT_OK}. A refused login shows the server's message.
 */
public class AuthenticationController extends AppCompatActivity
{
    private static final String TAG = AuthenticationController.class.getSimpleName();

    /**
     * Read once from the intent; it feeds both the login URL and the stored token, so a missing
     * extra means a null oid in both places.
     */
    private String eventOid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication);
        eventOid = getIntent().getStringExtra(AuthenticationHelper.EXTRA_EVENT_OID);
        findViewById(R.id.authentication_log_in).setOnClickListener(v -> logIn());
    }

    private void logIn()
    {
        String userName = ((EditText)findViewById(R.id.authentication_user_name)).getText().toString();
        String password = ((EditText)findViewById(R.id.authentication_password)).getText().toString();
        // The button stays disabled until onLoginAnswered, so a second tap cannot start a parallel
        // request.
        findViewById(R.id.authentication_log_in).setEnabled(false);
        ((TextView)findViewById(R.id.authentication_error)).setText(null);

        // waitForResponse blocks until the server answers, so the request must run off the main
        // thread.
        new Thread(() -> {
            HttpResult result;
            try
            {
                JSONObject payload = new JSONObject().put("username", userName).put("password", password);
                String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LOGIN, eventOid).toString();
                result = CompassHttpClient.getInstance().post(url, payload, (JSONObject)null).waitForResponse();
            }
            catch (JSONException e)
            {
                CCLogger.error(TAG, "logIn", "can't build the login request", e);
                result = null;
            }
            // The lambda needs an effectively final variable, hence this copy of result.
            HttpResult response = result;
            ThreadUtil.runOnMainThread(() -> onLoginAnswered(response));
        }, TAG).start();
    }

    private void onLoginAnswered(@Nullable HttpResult result)
    {
        // The answer can arrive after the screen has started finishing; in that case it is
        // dropped.
        if (isFinishing())
        {
            return;
        }
        findViewById(R.id.authentication_log_in).setEnabled(true);
        // All three conditions must hold; a 200 answer with JSON, for example, falls through to
        // the error path.
        if (result instanceof JsonHttpResult && result.statusCode == 201 && ((JsonHttpResult)result).json != null)
        {
            User.getInstance().saveAccessTokenFromSecureLogin(((JsonHttpResult)result).json.toString(), eventOid);
            User.broadcastUserChanged(true, eventOid);
            String linkTo = getIntent().getStringExtra(AuthenticationHelper.EXTRA_LINK_TO);
            Parcelable postAction = getIntent().getParcelableExtra(AuthenticationHelper.EXTRA_POST_ACTION);
            // A link takes priority over a post action; with neither, the screen just returns
            // RESULT_OK.
            if (!TextUtils.isEmpty(linkTo))
            {
                startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, linkTo));
            }
            else if (postAction instanceof PushNotificationPostAction)
            {
                ((PushNotificationPostAction)postAction).openURLContent(this);
            }
            // RESULT_OK is set whichever screen was opened, so a caller that started this one for
            // result always sees success here.
            setResult(RESULT_OK);
            finish();
            return;
        }
        String message = null;
        // Only error results carry a server message; a null result or a JSON result with another
        // status ends with the generic text.
        HubError error = result instanceof ErrorHttpResult ? ((ErrorHttpResult)result).error : null;
        if (error != null && !TextUtils.isEmpty(error.getHubErrorMessage()))
        {
            message = error.getHubErrorMessage();
            try
            {
                // A JSON message is reduced to its error field, so {"error":"Bad password"} gives
                // "Bad password"; JSON without that field gives null and thus the generic text.
                message = new JSONObject(message).optString("error", null);
            }
            catch (JSONException e)
            {
                // not JSON: the server's text as it is
            }
        }
        CCLogger.error(TAG, "onLoginAnswered", "login to event " + eventOid + " refused: " + message);
        TextView errorView = findViewById(R.id.authentication_error);
        if (TextUtils.isEmpty(message))
        {
            errorView.setText(R.string.authentication_failed);
        }
        else
        {
            errorView.setText(message);
        }
    }
}

/*
 * Runs sign-in and token handling against a local server that plays the back end. Each test adds
 * users, login requirements or tokens on the server, drives the screens or helpers that use them,
 * and then checks three things: the stored token, the authentication state and the requests the
 * server recorded. setUp prepares the device and starts a fresh server. tearDown resets the debug
 * flags, stops the server, logs out and removes both events. Tests that save a token open the
 * event first and save the token under that event's oid.
 */
package com.pelnenix.bearing.client.account;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.MainLooper;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.DebugApplicationSettings;
import com.pelnenix.bearing.client.eventdirectory.controller.AuthenticationController;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.eventextras.SideNavSettingsModel;
import com.pelnenix.bearing.client.eventguide.eventextras.SideNavigationFragment;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.UserGroup;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Signing in against the LocalServer: a wrong password is refused, the right one stores the token; an event that
 * requires login opens after it; logging out clears the token and the user's data; an expired token is refreshed; a
 * revoked one signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessTokenTest {

    /**
     * Its recorded requests let a test check what the app sent, such as the refresh call's header.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        // The overrides are switched off first, so a test that sets feature flags leaves none
        // active for the next one.
        DebugApplicationSettings.setOverrideFlags(false);
        server.stop();
        // the app database outlives the test's app (a constant path): the user logs out and the events go, as
        // EventGuideTest's do
        new AuthenticationHelper().logOutOfEvent(null);
        Launcher.removeEvents("evt-spring", "evt-winter");
    }

    @Test
    public void anExpiredTokenIsRefreshed() throws Exception {
        Launcher.openEvent("Winter Expo");
        // a token within a minute of its expiry counts as expired
        JSONObject info = new JSONObject(server.issueTokenInfo("evt-winter", "ann", 30));
        User.getInstance().saveAccessTokenFromSecureLogin(info.toString(), "evt-winter");
        assertEquals(info.getString("accessToken"), AuthenticationHelper.getLocalAccessToken());

        // The wait compares against the issued token, because the refreshed token's value is not
        // known beforehand.
        CheckAccessTokenExpiry.checkWhileOnline();
        waitFor("the refreshed token", () -> !info.optString("accessToken").equals(AuthenticationHelper.getLocalAccessToken()));
        assertNotEquals(null, AuthenticationHelper.getLocalAccessToken());
        // get() fails the test when no refresh request reached the server. The refresh token must
        // arrive in the Refresh-Token header.
        LocalServer.Recorded refresh = server.requests().stream().filter(r -> r.path.endsWith("/tokens/refresh")).findFirst().get();
        assertEquals(info.getString("refreshToken"), refresh.header("Refresh-Token"));
    }

    @Test
    public void aRevokedTokenSignsTheUserOut() throws Exception {
        // the flow without secure login, where a refused request tells the app (the debug flags the app offers)
        DebugApplicationSettings.setOverrideFlags(true);
        // These two flags choose the flow where a refused request reports the revocation; tearDown
        // turns the overrides off again.
        DebugApplicationSettings.overrideFeatureFlag("secure_login_flow", false);
        DebugApplicationSettings.overrideFeatureFlag("access_token_expiration", true);
        Intent opened = Launcher.openEvent("Spring Summit");
        JSONObject info = new JSONObject(server.issueTokenInfo("evt-spring", "ann", 3600));
        User.getInstance().saveAccessTokenFromSecureLogin(info.toString(), "evt-spring");
        Robolectric.buildActivity(EventGuideController.class, opened).setup();

        // The token is revoked only on the server, so the app still holds it until its next
        // request is refused.
        server.revoke(info.getString("accessToken"));
        // updateSynchronously blocks on HTTP, so it runs on another thread while the main looper
        // delivers the answer and whatever the app posts.
        MainLooper.offMain(() -> {
            User.getInstance().updateSynchronously();
            return null;
        });
        // The type is checked before the cast, and the dialog must be showing with its positive
        // button in place before the click.
        waitFor("the access revoked dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the sign-out", () -> !AuthenticationHelper.isAuthenticated());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        // The user exists only on this test's server, so the same name and password fail against
        // any other.
        server.addUser("ann", "secret");
        Launcher.openEvent("Winter Expo");
        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("nx://authentication"))
                .putExtra("event_oid", "evt-winter");
        assertEquals(AuthenticationController.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(login, 0).activityInfo.name);
        AuthenticationController screen = Robolectric.buildActivity(AuthenticationController.class, login).setup().get();

        ((EditText) screen.findViewById(R.id.authentication_user_name)).setText("ann");
        ((EditText) screen.findViewById(R.id.authentication_password)).setText("wrong");
        screen.findViewById(R.id.authentication_log_in).performClick();
        TextView error = screen.findViewById(R.id.authentication_error);
        // The refusal arrives asynchronously. The test waits for the error text, then checks its
        // exact wording and that nothing was stored.
        waitFor("the refusal", () -> error.getText().length() > 0);
        assertEquals("wrong user name or password", error.getText().toString());
        assertFalse(AuthenticationHelper.isAuthenticated());

        ((EditText) screen.findViewById(R.id.authentication_password)).setText("secret");
        screen.findViewById(R.id.authentication_log_in).performClick();
        // A successful sign-in finishes the screen with RESULT_OK and leaves the user
        // authenticated.
        waitFor("the sign-in", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AuthenticationHelper.isAuthenticated());
    }

    @Test
    public void anEventThatRequiresLoginOpensAfterTheLogin() throws Exception {
        server.addUser("ann", "secret");
        // Once the event requires login, tapping its row brings up the login prompt rather than
        // opening the event.
        server.requireLogin("evt-winter");
        ActivityController<EventDirectoryController> launcher = Robolectric.buildActivity(EventDirectoryController.class).setup();
        EventDirectoryController directory = launcher.get();
        Launcher.row(directory, "current", "Winter Expo").itemView.performClick();
        Fragment list = directory.getSupportFragmentManager().findFragmentByTag("current");
        // The prompt is a child fragment of the list tagged current, looked up under its own TAG.
        waitFor("the login prompt", () -> list.getChildFragmentManager().findFragmentByTag(SecureLoginPromptFragment.TAG) != null);
        Fragment prompt = list.getChildFragmentManager().findFragmentByTag(SecureLoginPromptFragment.TAG);
        prompt.getView().findViewById(R.id.secure_login_prompt_login_button).performClick();
        // The prompt's button starts the authentication link with the event's oid as an extra, and
        // the test reads that started intent.
        Intent login = Launcher.nextStarted(directory);
        assertEquals("authentication", login.getData().getHost());
        assertEquals("evt-winter", login.getStringExtra(AuthenticationHelper.EXTRA_EVENT_OID));

        // The directory is paused while the authentication screen is in front and resumed once
        // sign-in finishes; it then starts the download screen.
        launcher.pause();
        AuthenticationController screen = Robolectric.buildActivity(AuthenticationController.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.authentication_user_name)).setText("ann");
        ((EditText) screen.findViewById(R.id.authentication_password)).setText("secret");
        screen.findViewById(R.id.authentication_log_in).performClick();
        waitFor("the sign-in", screen::isFinishing);
        launcher.resume();

        // The download screen started by the directory is passed to Launcher.download, and the
        // intent it returns must name the Winter Expo.
        Intent opening = Launcher.download(Launcher.nextStarted(directory, EventDownloadingActivity.class));
        assertEquals("evt-winter", opening.getStringExtra("eventOid"));
        assertTrue(User.getInstance().isAuthenticatedInEvent("evt-winter"));
    }

    @Test
    public void loggingOutClearsTheTokenAndTheUsersData() throws Exception {
        // A token, a saved setting and a user group are put in place first, so the log-out has
        // user data to clear.
        Intent opened = Launcher.openEvent("Winter Expo");
        User.getInstance().saveAccessTokenFromSecureLogin(server.issueTokenInfo("evt-winter", "ann", 3600), "evt-winter");
        EventGuideController guide = Robolectric.buildActivity(EventGuideController.class, opened).setup().get();
        EventSetting.saveSettingValueForName("Track B", "favourite_track", true);
        UserGroup.updateUserGroupOids(List.of("grp-speakers"));

        SideNavigationFragment drawer = (SideNavigationFragment) guide.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView settings = drawer.getView().findViewById(R.id.side_nav_settings);
        // The loop keeps the index of the last row whose action is sign-out.
        int logOut = -1;
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (((SideNavSettingsModel.SideNavSetting) settings.getAdapter().getItem(i)).getAction() == R.id.action_signout) {
                logOut = i;
            }
        }
        settings.performItemClick(null, logOut, 0);

        // Logging out starts the event directory, read here from the guide's next started intent.
        Intent directory = Launcher.nextStarted(guide);
        assertEquals("eventDirectory", directory.getData().getHost());
        assertFalse(AuthenticationHelper.isAuthenticated());
        assertFalse(User.getInstance().isAuthenticatedInEvent("evt-winter"));
        // A null setting and a group count of zero show the user's data is gone, along with the
        // token.
        assertEquals(null, EventSetting.settingForName("favourite_track"));
        assertEquals(0, UserGroup.getGroupOidsCountFromDb());
    }
}

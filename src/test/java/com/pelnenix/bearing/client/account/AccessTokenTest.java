package com.pelnenix.bearing.client.account;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in user's access token against the LocalServer: an expired one is refreshed. */
@RunWith(RobolectricTestRunner.class)
public class AccessTokenTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anExpiredTokenIsRefreshed() throws Exception {
        Launcher.openEvent("Winter Expo");
        // a token within a minute of its expiry counts as expired
        JSONObject info = new JSONObject(server.issueTokenInfo("evt-winter", "ann", 30));
        User.getInstance().saveAccessTokenFromSecureLogin(info.toString(), "evt-winter");
        assertEquals(info.getString("accessToken"), AuthenticationHelper.getLocalAccessToken());

        CheckAccessTokenExpiry.checkWhileOnline();
        waitFor("the refreshed token", () -> !info.optString("accessToken").equals(AuthenticationHelper.getLocalAccessToken()));
        assertNotEquals(null, AuthenticationHelper.getLocalAccessToken());
        LocalServer.Recorded refresh = server.requests().stream().filter(r -> r.path.endsWith("/tokens/refresh")).findFirst().get();
        assertEquals(info.getString("refreshToken"), refresh.header("Refresh-Token"));
    }
}

/*
 * Robolectric tests that open an event guide with the game feature switched on at a local server,
 * then check achievement broadcasts, the game screen's progress, leaderboard and settings tabs,
 * and how an anonymous player's actions carry over to a login. setUp starts the server and records
 * each achievement broadcast in order into awarded. openGuide must run before the helpers that use
 * guide. sent then runs the game service's queued work until the server holds the expected
 * actions, and gameScreen opens the settings screen on a tab: 0 progress, 1 leaderboard, 2
 * settings. tearDown stops the server before the event is removed and the user logged out.
 */
package com.pelnenix.bearing.game;

import static com.pelnenix.bearing.MainLooper.offMain;
import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.fragmentView;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.open;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.start;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.tab;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.LoginPromptFragment;
import com.pelnenix.bearing.client.eventdirectory.controller.AuthenticationController;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.GuideScreens;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleListFragment;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.UrlFragmentActivity;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.service.GameService;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The game of Winter Expo (downloaded from the LocalServer with its "game" feature on): three achievements in two
 * categories, each earned by its rule's count of one player action, and the players Bea (25 points) and Carl (5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.QueuedWork.class)
public class GameTest {

    /**
     * Started for each test in setUp and stopped in tearDown; its records and tokens are what the
     * assertions read and log in with.
     */
    private LocalServer server;
    /**
     * Set only by openGuide, so any helper calling guide.get() needs the guide opened first.
     */
    private ActivityController<EventGuideController> guide;
    /**
     * Achievement uids in the order their broadcasts arrived; JUnit makes a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<String> awarded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        // The feature is switched on before any guide opens, so the event the app downloads
        // already has its game.
        server.enableFeature("evt-winter", "game");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries one Achievement under the "achievements" extra; keeping
                // only its uid lets tests compare plain ordered lists.
                awarded.add(((Achievement) intent.getParcelableExtra("achievements")).getUid());
            }
        }, new IntentFilter("com.pelnenix.game.achievementAwarded"));
    }

    @After
    public void tearDown() throws Exception {
        // The server goes first; the event and login are then cleared from the app's side so the
        // next test starts logged out.
        server.stop();
        // the event goes once its sync has ended, then the user logs out (the sync's user fetch would bring them back)
        Launcher.removeEvents("evt-winter");
        new AuthenticationHelper().logOutOfEvent(null);
    }

    /** Opens Winter Expo's guide, as user "ann" when logged in. */
    private void openGuide(boolean loggedIn) throws Exception {
        // The intent that opening the event produces is reused to build the guide activity below.
        Intent opened = Launcher.openEvent("Winter Expo");
        if (loggedIn) {
            // The token is saved before the activity is built, so the guide starts already logged
            // in as the test user.
            User.getInstance().saveAccessTokenFromSecureLogin(server.issueTokenInfo("evt-winter", "ann", 3600), "evt-winter");
        }
        // setup() takes the activity through create, start and resume, so its views exist once
        // this returns.
        guide = Robolectric.buildActivity(EventGuideController.class, opened).setup();
    }

    /** Opens Winter Expo's guide logged out, declines the login prompt and views the welcome session's detail. */
    private void viewTheWelcomeAnonymously() throws Exception {
        openGuide(false);
        // A logged-out guide is expected to show this prompt; if the tag finds no fragment, the
        // cast value is null and the next line fails.
        DialogFragment prompt = (DialogFragment) guide.get().getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG);
        prompt.getView().findViewById(R.id.login_prompt_not_now_button).performClick();
        // Opening the welcome session's detail is the action that sends one VIEW_SESSION_DETAIL
        // for the anonymous player.
        open(guide.get(), "nx://detail?tableName=activities&oid=sess-w-welcome", DetailActivity.class);
        // A null player selects the server's record with no name, which is the anonymous player.
        sent(null, "VIEW_SESSION_DETAIL", 1);
    }

    /** Runs the game service's queued work until the server holds the count of the player's actions of the trigger. */
    private void sent(String player, String trigger, int count) throws InterruptedException {
        // Each poll first runs the queued game work, then compares with equality, not at least:
        // sent("ann", "ADD_SESSION", 2) passes only once exactly two ADD_SESSION actions are
        // stored.
        waitFor(count + " " + trigger + " of " + player, () -> {
            try {
                Launcher.runQueuedWork(GameService.class, R.id.game_service_job);
            } catch (Exception e) {
                // The lambda can't throw checked exceptions, so any failure of the queued work is
                // rethrown unchecked and ends the wait.
                throw new IllegalStateException(e);
            }
            return actions(player).stream().filter(trigger::equals).count() == count;
        });
    }

    /** The triggers of the server's player of the user (the anonymous one for null). */
    private List<String> actions(String player) {
        List<String> triggers = new ArrayList<>();
        // Every player record is scanned; only records whose name matches contribute triggers.
        for (JSONObject p : server.records("evt-winter", "players")) {
            // The name test sits in the loop condition, so a non-matching record adds nothing. For
            // null, String.valueOf gives "null" and a record without a name also defaults to
            // "null", which is how actions(null) finds the nameless anonymous record.
            for (int i = 0; String.valueOf(player).equals(p.optString("name", "null")) && i < p.optJSONArray("actions").length(); i++) {
                triggers.add(p.optJSONArray("actions").optJSONObject(i).optString("trigger_name"));
            }
        }
        // Triggers stay in server order across matching records, so tests can assert the sequence,
        // not just the set.
        return triggers;
    }

    /** The guide's "Settings": the game screen, on the tab. */
    private UrlFragmentActivity gameScreen(int tab) throws InterruptedException {
        // The guide's settings entry opens the game screen; the next started activity is then
        // launched by hand.
        guide.get().showSettings();
        UrlFragmentActivity screen = start(nextStarted(guide.get()), UrlFragmentActivity.class);
        ((TabLayout) fragmentView(screen).findViewById(R.id.game_tabs)).getTabAt(tab).select();
        return screen;
    }

    /** My progress's count of completed achievements, once shown. */
    private static String completed(UrlFragmentActivity screen) throws InterruptedException {
        TextView achievements = screen.findViewById(R.id.game_progress_achievements);
        // The counts load asynchronously, so the text is read only once it is non-empty.
        waitFor("the progress", () -> achievements.getText().length() > 0);
        return achievements.getText().toString();
    }

    /** The leaderboard's rows as "rank name score", once it shows at least the count of rows. */
    private static List<String> leaderboard(UrlFragmentActivity screen, int atLeast) throws InterruptedException {
        // Rows become strings three ways: a bare TextView row gives its own text (the "Top 10"
        // header), a row without a rank view reads "anonymous", and any other row joins rank, name
        // and score, e.g. "2 ann 10".
        return Launcher.rows(screen.findViewById(R.id.game_leaderboard_list), atLeast).stream().map(row -> row instanceof TextView
                ? ((TextView) row).getText().toString() : row.findViewById(R.id.rank) == null ? "anonymous"
                : texts(row, R.id.rank, R.id.name, R.id.score)).collect(Collectors.toList());
    }

    /**
     * Joins the texts of the given child views with single spaces; each id must be a TextView
     * inside the row.
     */
    private static String texts(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return String.join(" ", texts);
    }

    @Test
    public void anActionEarnsItsAchievementOnceItsRuleCountIsMetAndTheProgressShowsIt() throws Exception {
        // Logging in alone sends SIGNUP_LOGIN, which is enough for the login achievement.
        openGuide(true);
        sent("ann", "SIGNUP_LOGIN", 1);
        assertEquals(List.of("login-to-join-the-leaderboard"), awarded);

        // Toggling the same item three times adds it, removes it and adds it again.
        ScheduleActivity schedule = open(guide.get(), "nx://activities", ScheduleActivity.class);
        toggle(tab(schedule, ScheduleListFragment.class).getRecyclerView(), "Welcome Breakfast");
        sent("ann", "ADD_SESSION", 1);
        // One add is short of the schedule builder's count, so nothing new is awarded yet.
        assertEquals(List.of("login-to-join-the-leaderboard"), awarded);
        toggle(tab(schedule, ScheduleListFragment.class).getRecyclerView(), "Welcome Breakfast");
        toggle(tab(schedule, ScheduleListFragment.class).getRecyclerView(), "Welcome Breakfast");
        // The re-add makes the second ADD_SESSION; the removal in between is not counted as one.
        sent("ann", "ADD_SESSION", 2);
        assertEquals(List.of("login-to-join-the-leaderboard", "schedule-builder"), awarded);

        UrlFragmentActivity screen = gameScreen(0);
        // Two of three achievements are done; only Social is complete (Log in 1/1), since Sessions
        // still has View a session at 0/1, giving Categories 1/2.
        assertEquals("Achievements: 2/3", completed(screen));
        assertEquals("Categories: 1/2", ((TextView) screen.findViewById(R.id.game_progress_categories)).getText().toString());
        ExpandableListView list = screen.findViewById(R.id.game_progress_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        // Flattens the expandable list in adapter order: each category name, followed by its
        // achievements as "name status".
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            shown.add(texts(adapter.getGroupView(group, true, null, list), R.id.my_progress_category_name));
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                shown.add(texts(adapter.getChildView(group, child, false, null, list), R.id.my_progress_achievement_name,
                        R.id.my_progress_achievement_completion_status));
            }
        }
        assertEquals(List.of("Sessions", "Build your schedule 2/2", "View a session 0/1", "Social", "Log in 1/1"), shown);
    }

    @Test
    public void theLeaderboardRanksByTheServersScoresAndMarksMeAndOptingOutHidesMe() throws Exception {
        // After login the test user has points and appears between the two seeded players by
        // score.
        openGuide(true);
        sent("ann", "SIGNUP_LOGIN", 1);
        UrlFragmentActivity screen = gameScreen(1);
        assertEquals(List.of("Top 10", "1 Bea Stone 25", "2 ann 10", "3 Carl Diaz 5"), leaderboard(screen, 4));
        // Index 2 skips the header row and the top-ranked player, landing on the user's own row.
        View me = Launcher.rows(screen.findViewById(R.id.game_leaderboard_list), 4).get(2);
        // The user's own row is marked with a solid light grey background.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.cc_super_light_grey), ((ColorDrawable) me.getBackground()).getColor());

        ((TabLayout) screen.findViewById(R.id.game_tabs)).getTabAt(2).select();
        CompoundButton visible = screen.findViewById(R.id.game_settings_visible);
        // The switch turns checked once the settings have loaded; clicking opt-out earlier would
        // act on an unloaded tab.
        waitFor("the settings", visible::isChecked);
        screen.findViewById(R.id.game_settings_opt_out).performClick();
        // The opt-out has to reach the server's player record before the leaderboard is checked
        // again.
        waitFor("the opt-out on the server", () -> server.records("evt-winter", "players").stream()
                .anyMatch(p -> "ann".equals(p.optString("name")) && p.optBoolean("game_opt_out")));
        ((TabLayout) screen.findViewById(R.id.game_tabs)).getTabAt(1).select();
        // Only the first three rows are compared, so anything after them is ignored; the lower
        // player moves up to rank 2.
        waitFor("the leaderboard without me", () -> {
            try {
                return leaderboard(screen, 0).subList(0, 3).equals(List.of("Top 10", "1 Bea Stone 25", "2 Carl Diaz 5"));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void anAnonymousPlayersActionsCarryOverWhenTheUserLogsIn() throws Exception {
        // The account exists on the server so the login form below can succeed.
        server.addUser("ann", "secret");
        viewTheWelcomeAnonymously();
        // A single session view meets the explorer achievement's count.
        assertEquals(List.of("session-explorer"), awarded);

        UrlFragmentActivity screen = gameScreen(1);
        // The anonymous player has no ranked row; its row is last and offers a login button.
        assertEquals(List.of("Top 10", "1 Bea Stone 25", "2 Carl Diaz 5", "anonymous"), leaderboard(screen, 4));
        GuideScreens.row(screen.findViewById(R.id.game_leaderboard_list), 3).findViewById(R.id.game_leaderboard_login_button).performClick();
        AuthenticationController login = start(nextStarted(screen), AuthenticationController.class);
        ((EditText) login.findViewById(R.id.authentication_user_name)).setText("ann");
        ((EditText) login.findViewById(R.id.authentication_password)).setText("secret");
        login.findViewById(R.id.authentication_log_in).performClick();
        // The login activity finishing marks a completed login.
        waitFor("the login", login::isFinishing);

        // The SIGNUP_LOGIN action is expected once the guide has gone through pause and resume
        // after the login.
        guide.pause().resume();
        sent("ann", "SIGNUP_LOGIN", 1);
        // The user's record holds the anonymous view first, then the login, and the anonymous
        // record is left empty, so the merge moved the actions.
        assertEquals(List.of("VIEW_SESSION_DETAIL", "SIGNUP_LOGIN"), actions("ann"));
        assertTrue(actions(null).isEmpty());
        // Session explorer plus the login achievement give 2 of 3.
        assertEquals("Achievements: 2/3", completed(gameScreen(0)));
    }

    @Test
    public void anAnonymousPlayerIsKeptWhenItsMergeFailsOffline() throws Exception {
        // No account is added on the server in this test, and the merge below runs with no
        // network.
        viewTheWelcomeAnonymously();
        Player anonymous = Player.getCurrentPlayer();

        // Clearing the active network makes the device look offline to the merge.
        shadowOf((ConnectivityManager) guide.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Player merged = offMain(() -> anonymous.merge(guide.get().getContentResolver(),
                server.issueToken("evt-winter", "ann"), "evt-winter"));
        // The returned player still has the anonymous token, so the failed merge did not replace
        // it.
        assertEquals(anonymous.getAnonymousAccessToken(), merged.getAnonymousAccessToken());
        // Dropping the in-memory player and loading it again from the content resolver shows the
        // anonymous player is still stored under the same UUID.
        Player.resetCurrentPlayer();
        assertEquals(anonymous.getUUID(), offMain(() -> Player.loadCurrentPlayer(guide.get().getContentResolver(), "evt-winter")).getUUID());
    }
}

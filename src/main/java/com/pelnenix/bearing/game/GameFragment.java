/*
 * The three panes and the tab strip are built once in onCreateView. After that, every tab
 * selection, every reselection and every onStart goes through show, which makes one pane visible
 * and queues that pane's load on a shared single-thread executor. The loaders query the content
 * provider and the game's server off the main thread, then post their results back with
 * ThreadUtil.runOnMainThread; the progress and settings steps first check that the view still
 * exists. The cursors field owns the cursors the achievements adapter currently holds: a new set
 * replaces and closes the old one, and onDestroyView closes the last set.
 */
package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cvent.oss.android.util.ThreadUtil;
import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.GameInfo;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.json.LeaderboardJSON;
import com.pelnenix.bearing.game.widget.ExpandableAchievementsAdapter;
import com.pelnenix.bearing.game.widget.LeaderboardAdapter;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The game's screen (nx://game, the guide's "Settings" when the event plays the game), in three tabs: my progress (the
 * achievements per category with the completed counts, and when the game ends), the leaderboard (the top 10 and my
 * rank; an anonymous player is asked to log in) and my game settings (appearing on the leaderboard, opting out).
 * Each tab loads off the main thread, the player first ({@link Player#loadCurrentPlayer}: the game settings are
 * downloaded and the player created when there is none).
 */
public class GameFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares one worker thread. Loads and settings
     * updates run one at a time, in the order they were queued.
     */
    private static final Executor LOADER = Executors.newSingleThreadExecutor();

    /**
     * Indexed by tab position (0 progress, 1 leaderboard, 2 settings), so show can match a pane to
     * the tab with the same index.
     */
    private View[] panes;
    private ExpandableAchievementsAdapter achievements;
    /**
     * Starts empty, so closing it in onDestroyView before any progress load does nothing.
     */
    private Cursor[] cursors = {};
    private RecyclerView leaderboard;
    private CompoundButton visible;
    private CompoundButton optedOut;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_fragment, container, false);
        // The order must follow the order the tabs are added below, because show compares pane
        // index with tab position.
        panes = new View[] {view.findViewById(R.id.game_progress), view.findViewById(R.id.game_leaderboard_list),
                view.findViewById(R.id.game_settings)};
        achievements = new ExpandableAchievementsAdapter(inflater.getContext());
        ((ExpandableListView) view.findViewById(R.id.game_progress_list)).setAdapter(achievements);
        leaderboard = view.findViewById(R.id.game_leaderboard_list);
        leaderboard.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Only some leaderboard rows contain a login button. The click handler is set each time a
        // row is attached; rows without the button return null and are skipped.
        leaderboard.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                View login = row.findViewById(R.id.game_leaderboard_login_button);
                if (login != null) {
                    login.setOnClickListener(button -> AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
        visible = view.findViewById(R.id.game_settings_visible);
        optedOut = view.findViewById(R.id.game_settings_opt_out);
        TabLayout tabs = view.findViewById(R.id.game_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.game_tab_progress));
        tabs.addTab(tabs.newTab().setText(R.string.game_tab_leaderboard));
        tabs.addTab(tabs.newTab().setText(R.string.settings_menu_settings));
        // TabLayout selects the first added tab before this listener exists, so the first tab's
        // content comes from onStart, not from here.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab runs its load again, which refreshes it.
                show(tab.getPosition());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads whichever tab is selected.
        show(((TabLayout) requireView().findViewById(R.id.game_tabs)).getSelectedTabPosition());
    }

    /** Shows the tab's pane and loads what it shows. */
    private void show(int tab) {
        for (int i = 0; i < panes.length; i++) {
            // Panes are switched before the event check, so the chosen pane still appears even
            // when no event is selected and nothing is loaded.
            panes[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
        }
        // The resolver and event are read on the main thread; the queued task uses these captured
        // values.
        ContentResolver resolver = requireContext().getContentResolver();
        String eventOid = Event.getSelectedEventOid();
        if (eventOid == null) {
            return;
        }
        if (tab == 0) {
            LOADER.execute(() -> loadProgress(resolver, eventOid));
        } else if (tab == 1) {
            LOADER.execute(() -> loadLeaderboard(resolver, eventOid));
        } else {
            // The player is loaded off the main thread. showSettings then runs on the main thread
            // and ignores a null player.
            LOADER.execute(() -> {
                Player player = Player.loadCurrentPlayer(resolver, eventOid);
                ThreadUtil.runOnMainThread(() -> showSettings(resolver, player));
            });
        }
    }

    /** The player's progress (brought from the game's server), joined with the event's achievements by category. */
    private void loadProgress(ContentResolver resolver, String eventOid) {
        Player player = Player.loadCurrentPlayer(resolver, eventOid);
        if (player == null) {
            return;
        }
        // The reloaded player can be null, which is why the progress query below checks player
        // again.
        player = player.reloadPlayer(resolver, eventOid);
        String[] event = {eventOid};
        // Categories come back ordered by position, achievements by uid, and progress by
        // achievement_uid.
        Cursor categories = resolver.query(GameContentProvider.getUri("categories"), new String[] {"uid", "name", "position"},
                "event_oid = ?", event, "position");
        Cursor achievementsCursor = resolver.query(GameContentProvider.getUri("achievements"),
                new String[] {"uid", "points", "name", "category_uid", "position"}, "event_oid = ?", event, "uid");
        Cursor progress = resolver.query(GameContentProvider.getUri("player_progress"),
                new String[] {"achievement_uid", "total", "completed"}, "event_oid = ? AND player_uuid = ?",
                new String[] {eventOid, player == null ? "" : player.getUUID()}, "achievement_uid");
        // A null GameInfo leaves the end-of-game text empty further down.
        GameInfo info = GameInfo.load(resolver, eventOid);
        ThreadUtil.runOnMainThread(() -> {
            // loaded starts as the new cursors. If the view is gone or any query returned null,
            // they are closed unused at the end.
            Cursor[] loaded = {categories, achievementsCursor, progress};
            if (getView() != null && categories != null && achievementsCursor != null && progress != null) {
                // the adapter joins each cursor it is given with the others it has: those close once replaced
                Cursor[] replaced = cursors;
                // After the swap, loaded holds the previous set, so the close below frees those
                // instead of the cursors just given to the adapter. On the first load that set is
                // the empty array.
                cursors = loaded;
                loaded = replaced;
                achievements.setCategoriesCursor(categories);
                achievements.setAchievementsCursor(achievementsCursor);
                achievements.setPlayerProgressCursor(progress);
                ExpandableListView list = getView().findViewById(R.id.game_progress_list);
                // Every category group is expanded again after each load.
                for (int i = 0; i < achievements.getGroupCount(); i++) {
                    list.expandGroup(i);
                }
                ExpandableAchievementsAdapter.Stats stats = achievements.getStats();
                ((TextView) getView().findViewById(R.id.game_progress_achievements))
                        .setText(getString(R.string.game_progress_achievements, stats.getAchievementsStats()));
                ((TextView) getView().findViewById(R.id.game_progress_categories))
                        .setText(getString(R.string.game_progress_categories, stats.getCategoriesStats()));
                ((TextView) getView().findViewById(R.id.game_progress_ends)).setText(info == null ? null : info.hasEnded()
                        ? getString(R.string.game_progress_ended) : getString(R.string.game_progress_ends, info.getFormattedEndDate()));
            }
            // Runs in both branches, so each cursor from this load is either kept in the cursors
            // field or closed.
            close(loaded);
        });
    }

    private static void close(Cursor[] cursors) {
        for (Cursor cursor : cursors) {
            // Null entries are skipped, so a set where some queries failed can still be closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        close(cursors);
    }

    /** The leaderboard from the game's server: {@code {"leaderboard": [players], "me": me}}. */
    private void loadLeaderboard(ContentResolver resolver, String eventOid) {
        LeaderboardJSON request = LeaderboardJSON.getLeaderboardJSON(resolver, eventOid);
        JSONObject json = request == null ? null : request.requestJson();
        // With no request, no response or no "leaderboard" array, the list keeps whatever adapter
        // it had.
        if (json == null || json.optJSONArray("leaderboard") == null) {
            return;
        }
        List<LeaderboardPlayer> players = LeaderboardPlayer.loadForLeaderboard(json.optJSONArray("leaderboard"));
        // "me" is optional; without it the adapter gets a null Me.
        Me me = json.optJSONObject("me") == null ? null : Me.loadForLeaderboard(json.optJSONObject("me"));
        // A fresh adapter replaces the old one on each load instead of updating it.
        ThreadUtil.runOnMainThread(() -> leaderboard.setAdapter(new LeaderboardAdapter(players, me)));
    }

    /** The player's settings; a change is sent to the game's server (kept on the device until it can be). */
    private void showSettings(ContentResolver resolver, Player player) {
        if (player == null || getView() == null) {
            return;
        }
        // Listeners are removed before setChecked, so showing the stored state does not send an
        // update back to the server.
        visible.setOnCheckedChangeListener(null);
        optedOut.setOnCheckedChangeListener(null);
        // Boolean.TRUE.equals treats a null setting as unchecked.
        visible.setChecked(Boolean.TRUE.equals(player.isVisible()));
        optedOut.setChecked(Boolean.TRUE.equals(player.isOptedOut()));
        // Each change reads both switches and sends both values. The update is queued on LOADER
        // behind any pending loads.
        CompoundButton.OnCheckedChangeListener changed = (button, checked) -> {
            boolean isVisible = visible.isChecked();
            boolean isOptedOut = optedOut.isChecked();
            LOADER.execute(() -> player.update(resolver, isVisible, isOptedOut));
        };
        visible.setOnCheckedChangeListener(changed);
        optedOut.setOnCheckedChangeListener(changed);
    }
}

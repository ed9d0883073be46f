/*
 * Checks the guide's full-text search and its sponsors list against an event served by a
 * LocalServer. setUp stores one session, four organizations and one group restriction for
 * evt-spring, turns on the sponsorship feature and builds the guide for the Spring Summit. Each
 * test opens a screen from the guide, waits for its list to fill and compares the rows. Two of the
 * tests then click a row and check the intent it starts. tearDown stops the server and removes the
 * event, so each test starts from the same records.
 */
package com.pelnenix.bearing.client.eventguide.search;

import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.fragmentView;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.open;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.sponsors.view.SponsorsActivity;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-text search and the sponsors, from the guide of the Spring Summit downloaded from the LocalServer with a
 * workshop and four sponsors, two featured, one of them restricted to a group.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSponsorsTest {

    private LocalServer server;
    private EventGuideController guide;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        // Both this session and Globex below hold "engines" only in their description text, so the
        // search test finds them by that word and not by their names.
        server.putRecord("evt-spring", "sessions", new JSONObject().put("oid", "sess-steam").put("name", "Steam Workshop")
                .put("activity_description", "Build small engines."));
        server.putRecord("evt-spring", "organizations", new JSONObject().put("oid", "org-globex").put("organization_name", "Globex")
                .put("org_description", "Turbines and engines.").put("is_sponsor", "1").put("featured", "1"));
        // The sponsor flags are spelled "1", "y" and "t", and the sponsors test expects all three
        // of these organizations listed, so each spelling counts as a sponsor.
        server.putRecord("evt-spring", "organizations", new JSONObject().put("oid", "org-initech").put("organization_name", "Initech")
                .put("is_sponsor", "y"));
        server.putRecord("evt-spring", "organizations", new JSONObject().put("oid", "org-aardvark")
                .put("organization_name", "Aardvark Ltd").put("is_sponsor", "t").put("location_name", "Main Hall"));
        // a sponsor only a group may see
        server.putRecord("evt-spring", "organizations", new JSONObject().put("oid", "org-vip").put("organization_name", "VIP Partner")
                .put("is_sponsor", "1").put("featured", "1"));
        // Ties org-vip to group grp-vip, and the sponsors test expects VIP Partner hidden even
        // though it is a featured sponsor.
        server.putRecord("evt-spring", "group_restrictions", new JSONObject().put("oid", "gr-vip-org")
                .put("entity_table_name", "organizations").put("entity_record_oid", "org-vip").put("group_oid", "grp-vip"));
        server.enableFeature("evt-spring", "sponsorship");
        // setup() takes the guide through create, start and resume, so the tests can open its
        // screens right away.
        guide = Robolectric.buildActivity(EventGuideController.class, Launcher.openEvent("Spring Summit")).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Removes the event after the server stops, so the next test does not find it already on
        // the device.
        Launcher.removeEvents("evt-spring");
    }

    /** The list's rows (headers and hits), once it has some. */
    private static List<View> hits(ListView list) throws InterruptedException {
        // The adapter fills after the query is set, so its count is read only once it turns
        // positive. getView with a null convertView then makes a new row for each position,
        // headers included.
        waitFor("the hits", () -> list.getAdapter().getCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    @Test
    public void searchFindsASessionAPersonAndASponsorByAWordOfTheirText() throws Exception {
        SearchActivity search = open(guide, "nx://fullTextSearch", SearchActivity.class);
        View view = fragmentView(search);
        ((SearchView) view.findViewById(R.id.full_text_search_view)).setQuery("ENGINES", true);
        ListView list = view.findViewById(R.id.full_text_search_list);
        List<View> rows = hits(list);
        List<String> texts = new ArrayList<>();
        // Section headers are plain TextViews and hits hold their title in search_entry_title, so
        // this reads one text per row.
        rows.forEach(row -> texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.search_entry_title))).getText().toString()));
        // Acme and Ada Lovelace are not put by setUp, so they come from records the event already
        // has on the server. The upper-case query still matching "engines" shows the search
        // ignores case.
        assertEquals(List.of("Sessions", "Steam Workshop", "Organizations", "Acme", "Globex", "Speakers", "Ada Lovelace"), texts);

        // row picks the view that shows that text, and indexOf turns it back into the adapter
        // position the click needs.
        int ada = rows.indexOf(row(rows, "Ada Lovelace"));
        list.performItemClick(rows.get(ada), ada, list.getAdapter().getItemId(ada));
        Intent detail = nextStarted(search);
        // Search hits open their detail through two extras, a table name and an oid, unlike the
        // sponsors' data URI checked below.
        assertEquals("people", detail.getStringExtra("tableName"));
        assertEquals("per-ada", detail.getStringExtra("oid"));
    }

    @Test
    public void searchFromTheGuideWithoutHitsShowsTheEmptyState() throws Exception {
        // An ACTION_SEARCH intent delivered to the guide makes it start SearchActivity with the
        // query. Robolectric only records started activities, so the test builds that activity
        // from the recorded intent.
        guide.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zeppelin"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(guide, SearchActivity.class)).setup().get();
        View view = fragmentView(search);
        View empty = view.findViewById(android.R.id.empty);
        // The empty view turns visible once the search ends with no hits, so the test waits for it
        // before reading its texts.
        waitFor("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertNotNull(findText(List.of(empty), search.getString(R.string.full_text_search_no_results_title)));
        // The second message is formatted with the query, so it must contain "zeppelin".
        assertNotNull(findText(List.of(empty), search.getString(R.string.full_text_search_no_results, "zeppelin")));
        assertEquals(0, ((ListView) view.findViewById(R.id.full_text_search_list)).getAdapter().getCount());
    }

    @Test
    public void sponsorsListTheFeaturedOnesFirstButNotThoseRestrictedToAnotherGroup() throws Exception {
        SponsorsActivity sponsors = open(guide, "nx://sponsors", SponsorsActivity.class);
        // Waits for three rows, the count expected once VIP Partner is left out.
        List<View> rows = rows(sponsors.findViewById(R.id.sponsors_list), 3);
        assertEquals(3, rows.size());
        // Globex, the only featured sponsor left, comes first. The other two follow in the order
        // the test expects, Aardvark Ltd before Initech.
        assertNotNull(findText(List.of(rows.get(0)), "Globex"));
        assertNotNull(findText(List.of(rows.get(1)), "Aardvark Ltd"));
        // The location name set in setUp shows in Aardvark Ltd's row.
        assertNotNull(findText(List.of(rows.get(1)), "Main Hall"));
        assertNotNull(findText(List.of(rows.get(2)), "Initech"));
        // Acme, which the search finds as an organization, is not a sponsor and so is not listed.
        assertNull(findText(rows, "Acme"));
        assertNull(findText(rows, "VIP Partner"));

        rows.get(0).performClick();
        Intent detail = nextStarted(sponsors);
        assertEquals("nx://detail?tableName=organizations&oid=org-globex", detail.getDataString());
    }
}

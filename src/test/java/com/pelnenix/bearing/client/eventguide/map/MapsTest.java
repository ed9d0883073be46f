package com.pelnenix.bearing.client.eventguide.map;

import static com.pelnenix.bearing.MainLooper.offMain;
import static com.pelnenix.bearing.MainLooper.waitFor;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.findText;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.nextStarted;
import static com.pelnenix.bearing.client.eventdirectory.controller.Launcher.rows;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.open;
import static com.pelnenix.bearing.client.eventguide.GuideScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.navigation.UrlFragmentActivity;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The Spring Summit's maps, from its guide once downloaded from the LocalServer: the campus (a geo map with the Main
 * Hall and the Garden Terrace) and the expo floor (an image map with Booth A, its tiles unpacked when the guide opens).
 * Google's map view draws nothing here: the markers, popups and tiles are those the map screens compute.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The booth's fill colour as RGB; pixels are compared with their alpha masked off by &
     * 0xFFFFFF.
     */
    private static final int SPRING_GREEN = 0x2E7D32;

    private LocalServer server;
    private EventGuideController guide;
    private AtomicInteger mapsReady;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice();
        server = LocalBackend.start();
        Intent opened = Launcher.openEvent("Spring Summit");
        // Counting starts before the guide is built, so a MAP_READY sent while it opens is counted
        // too.
        mapsReady = Launcher.count("com.pelnenix.MAP_READY");
        guide = Robolectric.buildActivity(EventGuideController.class, opened).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Launcher.removeEvents("evt-spring");
    }

    /** The map screen's fragment, once its markers are those of the titles. */
    static <T extends GeoMapFragment> T mapShowing(FragmentActivity screen, String... titles) throws InterruptedException {
        waitFor("the map screen", () -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GeoMapFragment);
        // Unchecked cast: the caller's T must match the fragment's class, or the caller's
        // assignment throws ClassCastException.
        T map = (T) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // The comparison is ordered, so titles must be given in the order the marker map's key set
        // yields them.
        waitFor("the markers " + List.of(titles), () -> List.of(titles).equals(titles(map)));
        return map;
    }

    static List<String> titles(GeoMapFragment map) {
        return map.getMarkers().keySet().stream().map(MarkerOptions::getTitle).collect(Collectors.toList());
    }

    /** Opens the location's detail from the guide and its "View on map" link; returns the map screen. */
    private MapDispatchActivity viewOnMap(String locationOid) throws Exception {
        DetailActivity location = open(guide, "nx://detail?tableName=locations&oid=" + locationOid, DetailActivity.class);
        RecyclerView sections = location.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.view_detail_main_recyclerview);
        findText(rows(sections, 1), location.getString(R.string.location_detail_view_on_map)).performClick();
        DetailActivity mapLink = start(nextStarted(location), DetailActivity.class);
        // The location's "View on map" opens a second DetailActivity, and that one starts the map
        // screen.
        return start(nextStarted(mapLink, MapDispatchActivity.class), MapDispatchActivity.class);
    }

    private static BufferedImage image(Tile tile) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(tile.data));
    }

    @Test
    public void theExpoFloorsTilesUnpackToWhereItsTileSourceReadsThem() throws Exception {
        // The tile source is read only after the tiles are unpacked, or it would find no files.
        waitFor("the expo floor's tiles", () -> mapsReady.get() > 0);
        // Booth A's detail links to the floor plan it is on
        ImageMapFragment floor = mapShowing(viewOnMap("loc-booth"), "Booth A");
        TileProvider tiles = floor.getTileOverlayOptions().getTileProvider();

        // at full size, the first tile shows the booth ({{128, 128}, {256, 192}}) from its pixel 128 on
        Tile first = tiles.getTile(0, 0, 21);
        assertEquals(256, first.width);
        // Pixel (200, 200) lies inside the booth; (100, 100) lies before it, on the floor's
        // 0xEEEEEE.
        assertEquals(SPRING_GREEN, image(first).getRGB(200, 200) & 0xFFFFFF);
        assertEquals(0xEEEEEE, image(first).getRGB(100, 100) & 0xFFFFFF);
        // two levels out the 1024 pixels wide floor is one tile; nothing lies beyond it
        assertEquals(SPRING_GREEN, image(tiles.getTile(0, 0, 19)).getRGB(50, 50) & 0xFFFFFF);
        // Tile x 4 at zoom 21 starts at pixel 4 × 256 = 1024, past the floor's width, so there is
        // no tile.
        assertSame(TileProvider.NO_TILE, tiles.getTile(4, 0, 21));
    }

    @Test
    public void theCampusMarkersNarrowToASearchAndToTheBookmarked() throws Exception {
        UrlFragmentActivity screen = open(guide, "nx://geoMap", UrlFragmentActivity.class);
        View view = mapShowing(screen, "Garden Terrace", "Main Hall").getView();

        EditText search = view.findViewById(R.id.geo_map_search);
        search.setText("keynote");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        mapShowing(screen, "Main Hall");

        // Bookmarks the keynote off the main thread; the bookmark filter below then leaves only
        // the Main Hall.
        offMain(() -> Bookmark.createBookmarkAndSync("activities", "sess-keynote"));
        view.findViewById(R.id.cc_event_map_footer_bookmark).performClick();
        // Switching to the bookmarked markers clears the search text.
        assertEquals("", search.getText().toString());
        mapShowing(screen, "Main Hall");
        // The location footer brings every campus marker back.
        view.findViewById(R.id.cc_event_map_footer_location).performClick();
        mapShowing(screen, "Garden Terrace", "Main Hall");
    }

    @Test
    public void theMainHallsItemsListTheSessionAndTheExhibitorThere() throws Exception {
        // the hall's detail links to it on its map, which calls it out
        MapDispatchActivity screen = viewOnMap("loc-hall");
        GeoMapFragment campus = mapShowing(screen, "Main Hall");
        ViewGroup popup = campus.getView().findViewById(R.id.geo_map_popup_container);
        waitFor("the hall's popup", () -> findText(List.of(popup), "Main Hall") != null);

        // its popup lists what is there
        popup.getChildAt(0).performClick();
        UrlFragmentActivity items = start(nextStarted(screen), UrlFragmentActivity.class);
        ListView list = items.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);
        // Three items: the hall itself, its exhibitor and its session, in the order asserted
        // below.
        waitFor("the hall's items", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_title)).getText().toString());
        }
        assertEquals(List.of("Main Hall", "Acme", "Opening Keynote"), names);

        // the session opens its detail
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("nx://detail?tableName=activities&oid=sess-keynote", nextStarted(items).getDataString());
    }
}

package com.pelnenix.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the app's back end: a small HTTP server on 127.0.0.1 that answers the CompassUriBuilder paths
 * (the part after the host tag, e.g. {@code <v3>/api/events/{eventOid}/notes}) from its own in-memory data.
 * Every answer is computed from the request and that data. It records the last requests it got (method,
 * path, headers, body) so that tests can check what the app sent. "Token" below is the {@code Access-Token}
 * header, valid when the server issued it for the event ({@link #issueToken}, {@link #issueTokenInfo}) and neither
 * expired nor {@link #revoke revoked}; a protected endpoint answers 401 when it is missing, unknown, expired or revoked.
 * <ul>
 * <li>{@code GET /api/events}: the events, as a JSON array; {@code GET /api/events/{eventOid}[?event_secret=|short_code=]}
 * (an event's {@code directory_info_url}): {@code {"event": {...}, "has_hidden_events": b}}, the event with its
 * download URLs; 403 for a locked or hidden event without its short code or the secret that the code gives</li>
 * <li>{@code GET /assets/...}: the download archives, see {@link #asset}</li>
 * <li>{@code GET /api/events/{eventOid}/theme}: the event's theme, {@code {"theme": {"colors": {name: {"hex"}},
 * "images": {}}}} with the event's colour for the navigation bar and buttons; 404 for an unknown event (so for all
 * below)</li>
 * <li>{@code GET .../user}: the token's user (401 without a valid token), its {@code extra} with its name and its
 * badge for the event ({@code "badge": {"image_url"}}) and its photo ({@code "avatar_url"}, once it has one);
 * {@code POST|PUT .../user/avatar} (multipart, the photo in part {@code data}) sets the photo, 400 without it;
 * {@code GET .../user/aggregate?since=}: the user's own records changed since, by collection, as
 * {@code [{"<element>": {...}}]} (with the appointments the user is invited to and their invitees), with
 * {@code deleted_items}</li>
 * <li>{@code GET .../credentials}: {@code {"status"}} of the token; {@code POST .../access} with
 * {@code {"short_code"}}: {@code {"event_secret"}} derived from the event when the code is the event's, else 403</li>
 * <li>{@code POST .../tokens} with {@code {"username", "password"}} of a user {@link #addUser added}: 201 with the
 * token info of {@link #issueTokenInfo} (an hour's token); 401 for an unknown user or a wrong password</li>
 * <li>{@code POST .../tokens/refresh} with the {@code Refresh-Token} header (of {@link #issueTokenInfo}): 201
 * {@code {"accessToken", "accessTokenExpiry"}}, a new token for the same user with the first one's lifetime (the old
 * one stays valid until it expires; the refresh token can be used again); 401 for an unknown refresh token or one
 * whose user's access was revoked</li>
 * <li>collections {@code notes, shares, checkins, ratings, photos, bookmarks,
 * schedule_items} (and {@code schedule_items/{oid}/schedule_item_invitees}): {@code POST} stores the body
 * (flat or wrapped as {@code {"<element>": {...}}} beside other fields, answered in the same shape, 201; the element of
 * notes, shares, checkins and photos is {@code compass_item}) with {@code oid},
 * {@code created_at}, {@code updated_at}; {@code GET} lists them (flat, {@code since=} on {@code updated_at});
 * {@code GET|PUT|PATCH|DELETE .../{oid}} reads (wrapped), updates or removes one (404 if unknown; 403 for another
 * user's, but an invitee answers its own invitation). All but notes need a token</li>
 * <li>the activity feed: {@code GET .../feed_items} its posts (the shares and finished photos) in pages ({@link #feed}),
 * {@code GET .../feed_items/{post}/comments} a post's comments in pages ({@link #comments}), {@code POST|DELETE
 * .../feed_items/{post}/flag} and {@code .../comments/{comment}/flag} the user's flags ({@link #flag}); a photo is
 * reserved ({@code POST .../photos}, {@link #reservePhoto}), its file uploaded to the storage form ({@code POST
 * /uploads/...}, {@link #upload}) and finished ({@code PUT .../photos/{oid}})</li>
 * <li>{@code GET .../attendees?since=}: the attendees changed since, in pages ({@link #attendees}); {@code PUT
 * .../attendees/visibility} with {@code {"visible"}}: shows or hides the token's user's attendee (its {@code ident} is the
 * user's oid) on the list, 404 for a user who is no attendee; the user's {@code extra.visible_on_attendee_list_event_oids}
 * follow it</li>
 * <li>{@code GET .../sync?since=&schema_version=} (the event's {@code sync_url}): the row counts of the synced tables
 * (activities, from the sessions, and the {@link #CATALOG} tables) changed or deleted since, or the full database's URL for a
 * database of an older schema version ({@link #upgradeSchema}); {@code GET .../sync/changes|deleted?tables=&since=}:
 * the tables' rows changed / deleted since. The event's database holds its schema version and build time as the
 * {@code schemaVersion} and {@code lastDownSyncUTC} event settings</li>
 * <li>{@code .../session_registrations}: the places of sessions, see {@link #registrations}; they need a token</li>
 * <li>{@code .../contact_shares/share/{attendee}} (POST), {@code accept|ignore/{contact}} (PUT),
 * {@code received|shared} (GET: {@code [{"contact": {...}}]}, the other attendee's profile under the other user's oid,
 * with the share's status); {@code GET .../galleries/{session}}: {@code {"photos": [...]}} of the session</li>
 * <li>{@code GET|PUT .../live_qa_states/{session}}: the session's live Q&amp;A state
 * ({@code {"data": {"attributes", "links"}}}); {@code POST .../live_qa_states/{session}/questions} stores one (state
 * "new"); the session's moderators (its {@code moderators} user oids) {@code GET} them ({@code {"data": [{"id",
 * "attributes": {"body", "state"}}]}}) and {@code PUT .../questions/{oid}} a state ({@code approved|dismissed})</li>
 * <li>{@code POST|PUT .../respondents}: a survey respondent {@code {"respondent_id", "survey_token"}}</li>
 * <li>{@code .../contests/{short}/submissions[/{oid}]} and {@code .../uploads/{oid}}: a photo contest's submissions,
 * see {@link #contest}; the user aggregate's {@code attachments} are the user's (e.g. travel data)</li>
 * <li>game: {@code POST .../players} creates (or, with a user token, merges) a player; {@code GET|PUT|DELETE
 * .../players/{uuid}}, {@code POST|DELETE .../players/{uuid}/actions} and {@code GET .../leaderboard} need the
 * player's token; progress, scores and ranks are computed from the stored actions and the event's game ({@code GET
 * .../game}, its game settings: categories, achievements and their rules)</li>
 * <li>{@code /api/facts[/{oid}]}: analytics facts stored and listed; {@code POST /api/push_notifications},
 * {@code GET|DELETE /api/push_notifications/{apid}?resource_oid=}: device subscriptions; {@code GET
 * /api/push_notifications?resource_oid=&since=}: the event's notifications sent since then</li>
 * <li>{@code GET /api/directory?window=current|past[&hidden=true&search=q][&page=n]}: the event directory, pages of
 * {@value #DIRECTORY_PAGE} events in time order, {@code {"events": [...], "prev": url|null, "next": url|null}}. An
 * event is past when its end date is before the server's today; {@code search} matches names (case-insensitive)
 * and only a search with {@code hidden=true} lists hidden events. The current window starts at its first page and
 * continues by {@code next}; the past window starts at its last (latest) page and continues by {@code prev}</li>
 * <li>the event database ({@code android-*.zip}) has the event's sessions as activities and its records of the
 * {@link #CATALOG} tables</li>
 * <li>direct messages: {@code .../messaging/ping|subscribe|channels} and PubNub's REST calls, see {@link MessagingRelay}</li>
 * <li>{@code GET /events/{eventOid}[/{table}/{oid}]}: the online event guide's HTML page of the event / record</li>
 * <li>any request with the query parameter {@code delay=<ms>} is answered only after that delay, to make a
 * client time out</li>
 * </ul>
 * A stopped server can be started again on the same port; its data is kept.
 */
public final class LocalServer {

    /** A request as the server received it. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final String body;

        Recorded(String method, String path, String query, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** @return the first value of the header (case-insensitive name), or null */
        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    private static final int RECORDED = 20;
    private static final int DIRECTORY_PAGE = 2;
    private static final int ATTENDEE_PAGE = 20;
    private static final int FEED_PAGE = 5;
    private static final int COMMENT_PAGE = 3;
    private static final Set<String> COLLECTIONS = Set.of("notes", "shares", "checkins", "ratings", "photos",
            "bookmarks", "session_registrations", "schedule_items");
    /** The tables the event database takes from the server's records as they are. */
    private static final List<String> CATALOG = List.of("launch_items", "locations", "people", "presenters", "organizations",
            "pages", "group_restrictions", "tags", "taggings", "assets", "surveys", "tracks", "maps", "map_settings",
            "beacon_triggers");
    /** Collections that need no Access-Token. */
    private static final Set<String> OPEN = Set.of("notes");
    /** The user aggregate's collections and the server collections they hold. */
    private static final Map<String, List<String>> AGGREGATES = Map.of("bookmarks", List.of("bookmarks"),
            "ratings", List.of("ratings"), "schedule_items", List.of("schedule_items"),
            "schedule_item_invitees", List.of("schedule_item_invitees"),
            "compass_items", List.of("notes", "shares", "checkins", "photos"), "attachments", List.of("attachments"));

    /** The event database's tables that the down-sync keeps up to date, and the server collections they hold. */
    private static final Map<String, String> SYNCED = new LinkedHashMap<>(Map.of("activities", "sessions"));

    static {
        CATALOG.forEach(t -> SYNCED.put(t, t));
    }

    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    /** event oid ("" for app-wide data) -> collection -> oid -> record */
    private final Map<String, Map<String, Map<String, JSONObject>>> data = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> deleted = new LinkedHashMap<>();
    private final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    /** access token -> when it expires (epoch millis), for the tokens issued with a lifetime */
    private final Map<String, Long> expiries = new LinkedHashMap<>();
    /** refresh token -> {"accessToken" (the one issued with it), "lifetime" (seconds)} */
    private final Map<String, JSONObject> refreshTokens = new LinkedHashMap<>();
    /** user name -> password */
    private final Map<String, String> users = new LinkedHashMap<>();
    /** the built database archives, kept so that a resumed download gets the same bytes */
    private final Map<String, byte[]> archives = new LinkedHashMap<>();
    /** user oid -> the photo the user uploaded last, as its bytes in ISO-8859-1 */
    private final Map<String, String> avatars = new LinkedHashMap<>();
    private final Deque<Recorded> requests = new ArrayDeque<>();
    private final AtomicInteger nextOid = new AtomicInteger(1);
    private final MessagingRelay messaging = new MessagingRelay(this);
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    public LocalServer() {
        try {
            // dates in days from the server's today: current / upcoming, then past; "hidden" events are listed only by
            // search, "locked" and "hidden" ones are downloaded only with their short code (or the secret it gives)
            addEvent("evt-spring", "Spring Summit", "#2E7D32", "SPRING", -1, 2, "public");
            addEvent("evt-autumn", "Autumn Forum", "#E65100", "AUTUMN", 30, 32, "locked");
            addEvent("evt-winter", "Winter Expo", "#1565C0", "WINTER", 60, 61, "public");
            addEvent("evt-insiders", "Insiders Retreat", "#6A1B9A", "INSIDE", 10, 12, "hidden");
            addEvent("evt-mountain", "Mountain Summit", "#4E342E", "MOUNT", -30, -29, "public");
            addEvent("evt-harbor", "Harbor Conference", "#00838F", "HARBOR", -100, -98, "public");
            addEvent("evt-lakeside", "Lakeside Meetup", "#558B2F", "LAKE", -200, -199, "public");
            addEvent("evt-founders", "Founders Dinner", "#AD1457", "FOUND", -50, -50, "hidden");
            table("evt-spring", "sessions").put("sess-keynote", stamp(new JSONObject().put("oid", "sess-keynote")
                    .put("name", "Opening Keynote").put("live_qa", "active").put("moderators", new JSONArray()), null));
            events.get("evt-spring").put("default_home", "guide").put("appointment_mode", "native").put("checkin_enabled", true);
            launchItem("evt-spring", "li-spring-schedule", "Schedule", "nx://activities", 1, false);
            launchItem("evt-spring", "li-spring-contacts", "My Contacts", "nx://contacts", 2, true);
            launchItem("evt-spring", "li-spring-programme", "Programme", "/assets/events/evt-spring/programme.pdf", 3, false);
            launchItem("evt-winter", "li-schedule", "Schedule", "nx://activities", 1, false);
            launchItem("evt-winter", "li-contacts", "My Contacts", "nx://contacts", 2, true);
            // the day after tomorrow, so that at no time of day is it up next (within 24 hours) on the guide
            table("evt-spring", "sessions").put("sess-panel", stamp(new JSONObject().put("oid", "sess-panel")
                    .put("name", "Closing Panel").put("live_qa", "off").put("featured", 1)
                    .put("start_datetime", LocalDate.now().plusDays(2) + " 15:00:00.000").put("end_datetime", LocalDate.now().plusDays(2) + " 16:00:00.000"), null));
            detailRecords();
            feedRecords();
            gameRecords();
            events.get("evt-winter").put("session_scheduling_enabled", true).put("my_schedule_enabled", true)
                    .put("session_capacity_integration_enabled", true);
            // Winter Expo's programme on its two days (listed out of time order), with a track; a limited session has
            // the server's own "capacity" of places
            table("evt-winter", "tracks").put("trk-design", stamp(new JSONObject().put("oid", "trk-design").put("name", "Design")
                    .put("color", "21, 101, 192"), null));
            session("evt-winter", "sess-w-closing", "Closing Keynote", 1, "16:00", "17:00").put("activity_description", "Farewell");
            session("evt-winter", "sess-w-data", "Data Panel", 1, "09:30", "10:30").put("capacity_type", "limited").put("capacity", 1);
            session("evt-winter", "sess-w-workshop", "Sketching Workshop", 0, "10:00", "11:00").put("track_oid", "trk-design")
                    .put("capacity_type", "limited").put("capacity", 20).put("activity_description", "Hands-on design");
            session("evt-winter", "sess-w-clinic", "Portfolio Clinic", 0, "10:30", "11:30").put("track_oid", "trk-design")
                    .put("capacity_type", "limited").put("capacity", 20);
            session("evt-winter", "sess-w-welcome", "Welcome Breakfast", 0, "08:00", "09:00");
            table("evt-winter", "session_registrations").put("session_registration-0", stamp(new JSONObject().put("oid", "session_registration-0")
                    .put("activity_oid", "sess-w-data").put("schedule_item_oid", "schedule_item-0").put("user_oid", "usr-other")
                    .put("status", "registered"), null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The records the Spring Summit's detail screens show: the keynote's place, speaker, organization, tag and slides,
     * a page its description links to, and a page only a group may see. Each is a row of the event database's table
     * of the same name (the keynote's extra fields are activity columns).
     */
    private void detailRecords() throws JSONException {
        String pdf = "/assets/events/evt-spring/programme.pdf";
        table("evt-spring", "sessions").get("sess-keynote").put("location_oid", "loc-hall").put("location_name", "Main Hall")
                .put("activity_description", "Where we go next. See the <a href=\"nx://detail?tableName=pages&amp;oid=page-venue\">venue guide</a>.");
        record("locations", "loc-hall", "name", "Main Hall", "location_description", "The ground floor's hall.",
                "phone_work", "+1 555 0100", "twitter_url", "https://twitter.example/mainhall", "map_oid", "map-campus",
                "latitude", "51.5033", "longitude", "-0.1196");
        record("people", "per-ada", "first_name", "Ada", "last_name", "Lovelace", "display_name", "Ada Lovelace",
                "title", "Chief Engineer", "bio", "Ada builds engines.", "organization_oid", "org-acme", "organization_name", "Acme");
        record("presenters", "pre-ada", "person_oid", "per-ada", "activity_oid", "sess-keynote", "role", "Keynote speaker",
                "sort_order_key", "1");
        record("organizations", "org-acme", "organization_name", "Acme", "org_description", "Engines since 1843.",
                "location_oid", "loc-hall", "website", "https://acme.example");
        record("pages", "page-venue", "name", "Venue Guide", "description", "Doors open at eight.");
        record("pages", "page-vip", "name", "VIP Lounge", "description", "Members only.");
        record("group_restrictions", "gr-vip", "entity_table_name", "pages", "entity_record_oid", "page-vip", "group_oid", "grp-vip");
        record("tags", "tag-ai", "name", "AI");
        record("taggings", "tg-keynote", "entity_table_name", "activities", "entity_record_oid", "sess-keynote", "tag_oid", "tag-ai");
        mapRecords();
        record("assets", "as-slides", "entity_table_name", "activities", "entity_record_oid", "sess-keynote", "name", "slides",
                "asset_type", "DOCUMENT", "caption", "Keynote slides", "asset_path", pdf, "asset_url", pdf);
    }

    /**
     * The Spring Summit's maps: the campus (a geo map) with the Main Hall and the Garden Terrace, and the expo floor (an
     * image map of 1024×768 pixels, its tile package built from it, see {@link #tilePackage}) with Booth A.
     */
    private void mapRecords() throws JSONException {
        record("maps", "map-campus", "name", "Campus", "map_type", "GEO");
        record("maps", "map-floor", "name", "Expo Floor", "map_type", "IMAGE", "image_updated_at", LocalDate.now().minusDays(7) + " 09:00:00.000");
        record("map_settings", "ms-floor-width", "map_oid", "map-floor", "name", "map.width", "value", "1024");
        record("map_settings", "ms-floor-height", "map_oid", "map-floor", "name", "map.height", "value", "768");
        record("map_settings", "ms-floor-tile", "map_oid", "map-floor", "name", "map.tileSideLength", "value", "256");
        record("locations", "loc-terrace", "name", "Garden Terrace", "map_oid", "map-campus", "latitude", "51.5040", "longitude", "-0.1180");
        record("locations", "loc-booth", "name", "Booth A", "map_oid", "map-floor", "coordinates", "{{128, 128}, {256, 192}}");
    }

    /**
     * The Spring Summit's activity feed as its attendees left it: six posts (shares) an hour apart, the oldest about
     * the keynote, and four comments on the newest; and its social wall ({@code GET .../social_wall}, the event's
     * {@code feeds}), two posts of the summit's account, in pages as the feed's.
     */
    private void feedRecords() throws JSONException {
        String[][] posts = {{"usr-bea", "Bea Stone", "Great start to the summit!"}, {"usr-carl", "Carl Diaz", "Coffee is in the lobby."},
                {"usr-bea", "Bea Stone", "Who is going to the panel?"}, {"usr-carl", "Carl Diaz", "Slides are up."},
                {"usr-bea", "Bea Stone", "Lunch was excellent."}, {"usr-carl", "Carl Diaz", "The keynote was inspiring."}};
        for (int i = 0; i < posts.length; i++) {
            JSONObject share = stamp(new JSONObject().put("oid", "share-s" + i).put("user_oid", posts[i][0]).put("author_name", posts[i][1])
                    .put("message", posts[i][2]), null).put("created_at", Instant.now().truncatedTo(ChronoUnit.MILLIS).minus(i + 1, ChronoUnit.HOURS).toString());
            table("evt-spring", "shares").put(share.getString("oid"), i == posts.length - 1 ? share.put("entity_oid", "sess-keynote") : share);
        }
        for (int i = 0; i < 2; i++) {
            String oid = "wall-s" + i;
            table("evt-spring", "social_wall").put(oid, new JSONObject().put("oid", oid).put("verb", "post")
                    .put("published", Instant.now().truncatedTo(ChronoUnit.MILLIS).minus(i + 1, ChronoUnit.DAYS).toString())
                    .put("actor", new JSONObject().put("name", "@springsummit")).put("object", new JSONObject()
                            .put("content", i == 0 ? "Doors open at eight! #spring" : "Tickets are going fast #spring")));
        }
        for (int i = 0; i < 4; i++) {
            table("evt-spring", "comments").put("comment-s" + i, stamp(new JSONObject().put("oid", "comment-s" + i).put("post_oid", "share-s0")
                    .put("user_oid", i % 2 == 0 ? "usr-carl" : "usr-bea").put("author_name", i % 2 == 0 ? "Carl Diaz" : "Bea Stone")
                    .put("body", "Comment " + (i + 1)), null).put("created_at", Instant.now().truncatedTo(ChronoUnit.MILLIS).minus(50 - i, ChronoUnit.MINUTES).toString()));
        }
    }

    /**
     * The Winter Expo's game (its settings at {@code GET .../game} once the event has the "game" feature): two
     * categories, three achievements, each earned by its rule's count of one player action, and Bea's and Carl's players.
     */
    private void gameRecords() throws JSONException {
        JSONObject game = new JSONObject().put("categories", new JSONArray()).put("achievements", new JSONArray())
                .put("rule_actions", new JSONArray());
        String[][] achievements = {{"schedule-builder", "cat-sessions", "Build your schedule", "Schedule builder", "20", "ADD_SESSION", "2"},
                {"session-explorer", "cat-sessions", "View a session", "Explorer", "5", "VIEW_SESSION_DETAIL", "1"},
                {"login-to-join-the-leaderboard", "cat-social", "Log in", "Welcome", "10", "SIGNUP_LOGIN", "1"}};
        for (String[] a : achievements) {
            game.getJSONArray("achievements").put(new JSONObject().put("uid", a[0]).put("category_uid", a[1]).put("name", a[2])
                    .put("completion_title", a[3]).put("completion_text", a[2] + ": done.").put("points", Integer.parseInt(a[4]))
                    .put("position", game.getJSONArray("achievements").length()));
            game.getJSONArray("rule_actions").put(new JSONObject().put("achievement_uid", a[0]).put("trigger_name", a[5])
                    .put("times", Integer.parseInt(a[6])));
        }
        game.getJSONArray("categories").put(new JSONObject().put("uid", "cat-sessions").put("name", "Sessions").put("position", 1))
                .put(new JSONObject().put("uid", "cat-social").put("name", "Social").put("position", 2));
        events.get("evt-winter").put("game", game);
        String[][] players = {{"usr-bea", "Bea Stone", "ADD_SESSION", "ADD_SESSION", "VIEW_SESSION_DETAIL"}, {"usr-carl", "Carl Diaz", "VIEW_SESSION_DETAIL"}};
        for (String[] p : players) {
            JSONArray actions = new JSONArray();
            for (int i = 2; i < p.length; i++) {
                actions.put(new JSONObject().put("uuid", UUID.randomUUID().toString()).put("trigger_name", p[i]));
            }
            table("evt-winter", "players").put("player-" + p[0], stamp(new JSONObject().put("uuid", "player-" + p[0]).put("event_oid", "evt-winter")
                    .put("user_oid", p[0]).put("name", p[1]).put("player_visible", true).put("visible", true).put("game_opt_out", false)
                    .put("actions", actions), null));
        }
    }

    private void record(String table, String oid, String... fields) throws JSONException {
        JSONObject row = new JSONObject().put("oid", oid);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        table("evt-spring", table).put(oid, stamp(row, null));
    }

    /** A session of the event on its day'th day (from 0), from start to end ("HH:mm"). */
    private JSONObject session(String eventOid, String oid, String name, int day, String start, String end) throws JSONException {
        LocalDate date = LocalDate.parse(events.get(eventOid).getString("start_date")).plusDays(day);
        JSONObject session = stamp(new JSONObject().put("oid", oid).put("name", name).put("start_datetime", date + " " + start + ":00.000")
                .put("end_datetime", date + " " + end + ":00.000"), null);
        table(eventOid, "sessions").put(oid, session);
        return session;
    }

    private void launchItem(String eventOid, String oid, String name, String url, int sequence, boolean authRequired)
            throws JSONException {
        table(eventOid, "launch_items").put(oid, stamp(new JSONObject().put("oid", oid).put("name", name).put("display_name", name)
                .put("url", url).put("sequence_number", sequence).put("auth_required", authRequired ? 1 : 0), null));
    }

    private void addEvent(String oid, String name, String color, String shortCode, int startDay, int endDay, String type)
            throws JSONException {
        events.put(oid, new JSONObject().put("oid", oid).put("name", name).put("primaryColor", color)
                .put("short_code", shortCode).put("type", type).put("hidden", "hidden".equals(type))
                .put("start_date", LocalDate.now().plusDays(startDay).toString()).put("end_date", LocalDate.now().plusDays(endDay).toString()));
    }

    /** Starts the server (on the port it had before, if it ran already) and returns its port. */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "LocalServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    /** Stops the server at once; delayed answers are abandoned. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** @return {@code http://127.0.0.1:<port>}, what every host tag maps to */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Changes an event's colour, as its organiser would; the theme answers it from then on. */
    public synchronized void setEventColor(String eventOid, String color) throws JSONException {
        events.get(eventOid).put("primaryColor", color);
    }

    /** Adds or changes a record of the event's collection (e.g. a session), as its organiser would. */
    public synchronized void putRecord(String eventOid, String collection, JSONObject record) throws JSONException {
        Map<String, JSONObject> rows = table(eventOid, collection);
        rows.put(record.getString("oid"), stamp(record, rows.get(record.getString("oid"))));
    }

    /** Sends a message to the event's attendees at the time, as its organiser would; the notification list answers it. */
    public synchronized void sendNotification(String eventOid, String oid, String message, String nxUrl, Instant sentAt)
            throws JSONException {
        String at = sentAt.truncatedTo(ChronoUnit.MILLIS).toString();
        table(eventOid, "notifications").put(oid, new JSONObject().put("oid", oid).put("message", message).put("nx_url", nxUrl)
                .put("published_at", at).put("created_at", at).put("updated_at", at));
    }

    /** Removes a record of the event's collection, as its organiser would; the down-sync's deletions list it. */
    public synchronized void removeRecord(String eventOid, String collection, String oid) throws JSONException {
        table(eventOid, collection).remove(oid);
        String tableName = SYNCED.entrySet().stream().filter(t -> t.getValue().equals(collection)).map(Map.Entry::getKey)
                .findFirst().orElse(collection);
        deleted.computeIfAbsent(eventOid, key -> new ArrayList<>()).add(stamp(new JSONObject()
                .put("oid", "deleted_item-" + nextOid.getAndIncrement()).put("entity_table_name", tableName)
                .put("entity_record_oid", oid), null));
    }

    /**
     * Builds the event's database anew under the next schema version, as the back end does when its schema changes:
     * a sync from a database of the older version gets the full database from then on.
     */
    public synchronized void upgradeSchema(String eventOid) throws JSONException {
        JSONObject event = events.get(eventOid);
        event.put("schema_version", event.optInt("schema_version", 1) + 1);
        archives.remove(eventOid + "/database");
    }

    /** Turns a feature of the event on (e.g. "survey"), as its organiser would; the event's JSON lists it from then on. */
    public synchronized void enableFeature(String eventOid, String feature) throws JSONException {
        JSONObject event = events.get(eventOid);
        event.put("features", (event.optJSONArray("features") != null ? event.getJSONArray("features") : new JSONArray()).put(feature));
    }

    /** Sets the home the event's guide opens on (e.g. "activity_feed"), as its organiser would. */
    public synchronized void setDefaultHome(String eventOid, String home) throws JSONException {
        events.get(eventOid).put("default_home", home);
    }

    /** Makes the event one that requires login, as its organiser would; the directory lists it so from then on. */
    public synchronized void requireLogin(String eventOid) throws JSONException {
        events.get(eventOid).put("login_required", true);
    }

    /** Makes the user (its oid, the token info's {@code ident}) a moderator of the session's live Q&amp;A. */
    public synchronized void addModerator(String eventOid, String sessionOid, String userOid) throws JSONException {
        table(eventOid, "sessions").get(sessionOid).getJSONArray("moderators").put(userOid);
    }

    /** Issues an access token for a user of the event; the user endpoints accept it from then on. */
    public synchronized String issueToken(String eventOid, String userName) throws JSONException {
        String token = "tok-" + nextOid.getAndIncrement();
        // a user's oid is its messaging id too, which has no "-" (the app reads an oid with one as an attendee's)
        tokens.put(token, new JSONObject().put("oid", "user" + token.substring("tok-".length())).put("eventOid", eventOid).put("name", userName)
                .put("status", "ok"));
        return token;
    }

    /**
     * Issues an access token that expires after the lifetime, with a refresh token for {@code .../tokens/refresh}.
     * @return the token info as the secure login gives it ({@code User.saveAccessTokenFromSecureLogin}):
     * {@code {"accessToken", "accessTokenExpiry", "refreshToken", "refreshTokenExpiry", "refreshUrl", "ident",
     * "limitedTo"}}, expiries in epoch millis
     */
    public synchronized String issueTokenInfo(String eventOid, String userName, long accessLifetimeSeconds) throws JSONException {
        String token = issueToken(eventOid, userName);
        String refreshToken = "refresh-" + nextOid.getAndIncrement();
        refreshTokens.put(refreshToken, new JSONObject().put("accessToken", token).put("lifetime", accessLifetimeSeconds));
        return expiring(token, accessLifetimeSeconds).put("refreshToken", refreshToken)
                .put("refreshTokenExpiry", System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
                .put("refreshUrl", baseUrl() + "/api/events/" + eventOid + "/tokens/refresh")
                .put("ident", tokens.get(token).getString("oid")).put("limitedTo", eventOid).toString();
    }

    /** Adds a user who can log in with {@code POST .../tokens}. */
    public synchronized void addUser(String userName, String password) {
        users.put(userName, password);
    }

    /**
     * The user sends a message to the others from another app, as the app does: it opens their conversation if they
     * have none (which tells each of them of it) and publishes the message on it.
     * @return the conversation's channel
     */
    public synchronized String sendMessage(String eventOid, String fromUserOid, List<String> toUserOids, String text)
            throws JSONException {
        String channel = messaging.open(eventOid, fromUserOid, toUserOids).getString("channel_oid");
        messaging.publish(channel, fromUserOid, new JSONObject().put("text", text).put("sender_oid", fromUserOid)
                .put("receiver_oid", toUserOids.size() == 1 ? toUserOids.get(0) : new JSONArray(toUserOids))
                .put("send_date", System.currentTimeMillis()).put("event_oid", eventOid).toString());
        return channel;
    }

    /** @return the texts published on the event's conversation of just these users, in order (none without one) */
    public synchronized List<String> messageTexts(String eventOid, String... users) throws JSONException {
        return messaging.texts(eventOid, Set.of(users));
    }

    /** Revokes the user's access: this token, the others of its user and their refresh tokens answer 401 from then on. */
    public synchronized void revoke(String accessToken) {
        JSONObject user = tokens.get(accessToken);
        tokens.values().removeIf(u -> u == user);
    }

    /** @return {"accessToken", "accessTokenExpiry"} of the token, which expires after the lifetime from now */
    private JSONObject expiring(String token, long lifetimeSeconds) throws JSONException {
        long expiry = System.currentTimeMillis() + lifetimeSeconds * 1000L;
        expiries.put(token, expiry);
        return new JSONObject().put("accessToken", token).put("accessTokenExpiry", expiry);
    }

    /** @return the last request received, or null */
    public synchronized Recorded lastRequest() {
        return requests.peekLast();
    }

    /** @return the requests received (at most the last 20), oldest first */
    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** @return copies of the event's records of the collection as the server holds them (e.g. "schedule_items") */
    public synchronized List<JSONObject> records(String eventOid, String coll) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : table(eventOid, coll).values()) {
            try {
                out.add(new JSONObject(rec.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            // an upload's file is kept byte for byte
            String body = read(exchange.getRequestBody(), uri.getPath().startsWith("/uploads/") || uri.getPath().endsWith("/user/avatar")
                    ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Headers headers = new Headers();
            headers.putAll(exchange.getRequestHeaders());
            synchronized (this) {
                requests.addLast(new Recorded(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(), headers, body));
                while (requests.size() > RECORDED) {
                    requests.removeFirst();
                }
            }
            long delay = delayOf(uri.getQuery());
            if (delay > 0) {
                Thread.sleep(delay);
            }
            synchronized (this) {
                answer(exchange, exchange.getRequestMethod(), uri.getPath(), query(uri.getRawQuery()), body);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (JSONException e) {
            send(exchange, 400, error("invalid JSON: " + e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, String method, String path, Map<String, String> query, String body)
            throws IOException, JSONException, InterruptedException {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        if ("/api/events".equals(path) && "GET".equals(method)) {
            JSONArray list = new JSONArray();
            for (JSONObject event : events.values()) {
                list.put(new JSONObject().put("oid", event.getString("oid")).put("name", event.getString("name")));
            }
            send(exchange, 200, list.toString());
        } else if ("/api/directory".equals(path) && "GET".equals(method)) {
            directory(exchange, path, query);
        } else if (s.length >= 2 && "api".equals(s[0]) && "facts".equals(s[1])) {
            crud(exchange, method, "", "facts", s.length > 2 ? s[2] : null, query, body, null);
        } else if (s.length >= 2 && "api".equals(s[0]) && "push_notifications".equals(s[1])) {
            push(exchange, method, s.length > 2 ? s[2] : null, query, body);
        } else if ((s.length >= 4 || s.length == 3 && "photos".equals(s[1])) && "assets".equals(s[0]) && "GET".equals(method)) {
            asset(exchange, s);
        } else if (s.length == 3 && "uploads".equals(s[0]) && "POST".equals(method)) {
            upload(exchange, s[1], s[2], body);
        } else if (s.length >= 2 && "events".equals(s[0])) {
            page(exchange, method, s);
        } else if (MessagingRelay.isPubNub(s)) {
            messaging.pubnub(exchange, exchange.getRequestURI().getRawPath(), query);
        } else if (s.length >= 3 && "api".equals(s[0]) && "events".equals(s[1])) {
            JSONObject event = events.get(s[2]);
            String token = exchange.getRequestHeaders().getFirst("Access-Token");
            JSONObject user = tokens.get(token);
            user = user != null && s[2].equals(user.getString("eventOid"))
                    && expiries.getOrDefault(token, Long.MAX_VALUE) > System.currentTimeMillis() ? user : null;
            if (event == null) {
                send(exchange, 404, error("unknown event " + s[2]));
            } else if (s.length == 3 && "GET".equals(method)) {
                boolean preview = query.containsKey("preview") && user != null;
                long hidden = events.values().stream().filter(e -> e.optBoolean("hidden")).count();
                if (!"public".equals(event.getString("type")) && !secret(event).equals(query.get("event_secret"))
                        && !event.getString("short_code").equalsIgnoreCase(query.getOrDefault("short_code", ""))) {
                    send(exchange, 403, error("event " + s[2] + " needs its short code"));
                } else {
                    send(exchange, 200, new JSONObject().put("event", downloadInfo(event)).put("has_hidden_events", preview && hidden > 0).toString());
                }
            } else if (s.length > 3) {
                eventAnswer(exchange, method, event, Arrays.copyOfRange(s, 3, s.length), query, body, token, user);
            } else {
                send(exchange, 404, error("no such endpoint: " + method + " " + path));
            }
        } else {
            send(exchange, 404, error("no such endpoint: " + method + " " + path));
        }
    }

    private void eventAnswer(HttpExchange exchange, String method, JSONObject event, String[] r, Map<String, String> query,
                             String body, String token, JSONObject user) throws IOException, JSONException {
        String eventOid = event.getString("oid");
        String resource = r[0];
        String id = r.length > 1 ? r[1] : null;
        if ((COLLECTIONS.contains(resource) && !OPEN.contains(resource) || "user".equals(resource)
                || "contact_shares".equals(resource)) && user == null) {
            send(exchange, 401, error("missing or invalid Access-Token"));
        } else if ("messaging".equals(resource)) {
            messaging.api(exchange, method, eventOid, r, body, user);
        } else if ("theme".equals(resource) && "GET".equals(method)) {
            // the app's colour resources that the event's colour replaces
            JSONObject colors = new JSONObject().put("app_navigation_bar_color", new JSONObject().put("hex", event.getString("primaryColor")))
                    .put("app_button_color", new JSONObject().put("hex", event.getString("primaryColor")))
                    .put("nav_bar_text", new JSONObject().put("hex", "#FFFFFF"));
            send(exchange, 200, new JSONObject().put("theme", new JSONObject().put("colors", colors).put("images", new JSONObject()))
                    .put("eventOid", eventOid).put("title", event.getString("name")).toString());
        } else if ("user".equals(resource) && id == null && "GET".equals(method)) {
            send(exchange, 200, userJson(user, event).toString());
        } else if ("user".equals(resource) && "avatar".equals(id) && ("POST".equals(method) || "PUT".equals(method))) {
            String[] photo = multipart(exchange, body).get("data");
            if (photo == null) {
                send(exchange, 400, error("no photo in part data"));
            } else {
                avatars.put(user.getString("oid"), photo[0]);
                send(exchange, 200, userJson(user, event).toString());
            }
        } else if ("user".equals(resource) && "aggregate".equals(id) && "GET".equals(method)) {
            JSONObject aggregate = new JSONObject();
            for (Map.Entry<String, List<String>> entry : AGGREGATES.entrySet()) {
                JSONArray rows = new JSONArray();
                for (String coll : entry.getValue()) {
                    for (JSONObject rec : since(table(eventOid, coll).values(), query.get("since"))) {
                        if (mine(eventOid, coll, rec, user.getString("oid"))) {
                            rows.put(new JSONObject().put(element(entry.getKey()), rec));
                        }
                    }
                }
                aggregate.put(entry.getKey(), rows);
            }
            aggregate.put("deleted_items", deletedRows(eventOid, null, query.get("since"), user.getString("oid")));
            send(exchange, 200, aggregate.toString());
        } else if ("credentials".equals(resource) && "GET".equals(method)) {
            if (token == null) {
                send(exchange, 401, error("missing Access-Token"));
            } else {
                send(exchange, 200, new JSONObject().put("status", user == null ? "invalid" : user.optString("status", "ok")).toString());
            }
        } else if ("tokens".equals(resource) && id == null && "POST".equals(method)) {
            JSONObject login = parse(body);
            String userName = login.optString("username");
            if (users.containsKey(userName) && users.get(userName).equals(login.optString("password"))) {
                send(exchange, 201, issueTokenInfo(eventOid, userName, 3600));
            } else {
                send(exchange, 401, error("wrong user name or password"));
            }
        } else if ("tokens".equals(resource) && "refresh".equals(id) && "POST".equals(method)) {
            JSONObject refresh = refreshTokens.get(exchange.getRequestHeaders().getFirst("Refresh-Token"));
            JSONObject owner = refresh == null ? null : tokens.get(refresh.getString("accessToken"));
            if (owner == null || !eventOid.equals(owner.getString("eventOid"))) {
                send(exchange, 401, error("missing, unknown or revoked Refresh-Token"));
            } else {
                String fresh = "tok-" + nextOid.getAndIncrement();
                tokens.put(fresh, owner);
                send(exchange, 201, expiring(fresh, refresh.getLong("lifetime")).toString());
            }
        } else if ("access".equals(resource) && "POST".equals(method)) {
            String code = parse(body).optString("short_code");
            if (code.equalsIgnoreCase(event.getString("short_code"))) {
                send(exchange, 200, new JSONObject().put("event_secret", secret(event)).toString());
            } else {
                send(exchange, 403, error("wrong access code for event " + eventOid));
            }
        } else if ("attendees".equals(resource) && id == null && "GET".equals(method)) {
            attendees(exchange, eventOid, query);
        } else if ("attendees".equals(resource) && "visibility".equals(id) && "PUT".equals(method)) {
            JSONObject me = user == null ? null : table(eventOid, "attendees").values().stream()
                    .filter(a -> user.optString("oid").equals(a.optString("ident"))).findFirst().orElse(null);
            if (me == null) {
                send(exchange, user == null ? 401 : 404, error("the user is no attendee of " + eventOid));
            } else {
                stamp(me.put("visible", parse(body).optBoolean("visible")).put("generation", me.optInt("generation") + 1), me);
                send(exchange, 200, new JSONObject().put("attendee", me).toString());
            }
        } else if ("sync".equals(resource) && "GET".equals(method) && id == null) {
            syncRowCounts(exchange, event, query);
        } else if ("sync".equals(resource) && "GET".equals(method) && ("changes".equals(id) || "deleted".equals(id))) {
            List<String> tables = List.of(query.getOrDefault("tables", "").split(","));
            JSONArray rows = new JSONArray();
            if ("deleted".equals(id)) {
                rows = deletedRows(eventOid, tables, query.get("since"), null);
            } else {
                for (String t : tables) {
                    for (JSONObject rec : since(table(eventOid, SYNCED.getOrDefault(t, t)).values(), query.get("since"))) {
                        rows.put(new JSONObject().put(element(t), "activities".equals(t) ? activity(event, rec) : catalogRow(event, t, rec)));
                    }
                }
            }
            send(exchange, 200, rows.toString());
        } else if ("schedule_items".equals(resource) && r.length >= 3 && "schedule_item_invitees".equals(r[2])) {
            if (!table(eventOid, "schedule_items").containsKey(id)) {
                send(exchange, 404, error("unknown schedule item " + id));
            } else {
                crud(exchange, method, eventOid, "schedule_item_invitees", r.length > 3 ? r[3] : null, query, body, user,
                        "schedule_item_oid", id);
            }
        } else if ("session_registrations".equals(resource) && r.length <= 2) {
            registrations(exchange, method, eventOid, id, body, user);
        } else if ("feed_items".equals(resource) && id == null && "GET".equals(method)) {
            feed(exchange, eventOid, query, user);
        } else if ("social_wall".equals(resource) && id == null && "GET".equals(method)) {
            List<JSONObject> wall = new ArrayList<>(table(eventOid, "social_wall").values());
            wall.sort(Comparator.comparing((JSONObject w) -> w.optString("published")).reversed());
            int page = Integer.parseInt(query.getOrDefault("page", "0"));
            String next = (page + 1) * FEED_PAGE >= wall.size() ? null : baseUrl() + "/api/events/" + eventOid + "/social_wall?page=" + (page + 1);
            send(exchange, 200, new JSONObject().put("items", new JSONArray(page(wall, page, FEED_PAGE))).putOpt("next", next).toString());
        } else if ("feed_items".equals(resource) && r.length == 3 && "comments".equals(r[2]) && "GET".equals(method)) {
            comments(exchange, eventOid, id, query, user);
        } else if (("feed_items".equals(resource) || "comments".equals(resource)) && r.length == 3 && "flag".equals(r[2])) {
            flag(exchange, method, eventOid, resource, id, user);
        } else if ("photos".equals(resource) && id == null && "POST".equals(method)) {
            reservePhoto(exchange, eventOid, body, user);
        } else if ("photos".equals(resource) && id != null && "PUT".equals(method) && table(eventOid, "photos").containsKey(id)
                && !table(eventOid, "photos").get(id).has("upload_size")) {
            send(exchange, 409, error("the file of photo " + id + " was not uploaded"));
        } else if (COLLECTIONS.contains(resource) && r.length <= 2) {
            if ("photos".equals(resource) && id != null && "PUT".equals(method) && table(eventOid, "photos").containsKey(id)) {
                table(eventOid, "photos").get(id).put("status", "finalized");
            }
            crud(exchange, method, eventOid, resource, id, query, body, user);
        } else if ("contact_shares".equals(resource) && id != null) {
            contactShares(exchange, method, eventOid, id, r.length > 2 ? r[2] : null, user);
        } else if ("galleries".equals(resource) && id != null && "GET".equals(method)) {
            JSONArray photos = new JSONArray();
            for (JSONObject photo : table(eventOid, "photos").values()) {
                if (id.equals(photo.optString("entity_oid"))) {
                    String asset = "/assets/photos/" + photo.getString("oid");
                    JSONObject p = new JSONObject(photo.toString()).put("asset_path", asset + ".jpg")
                            .put("asset_thumb_path", asset + "_thumb.jpg");
                    photos.put(p.put("asset_url", baseUrl() + asset + ".jpg").put("asset_thumb_url", baseUrl() + asset + "_thumb.jpg")
                            .put("caption", photo.optString("caption")).put("entity_type", photo.optString("entity_type", "sessions")));
                }
            }
            send(exchange, 200, new JSONObject().put("photos", photos).toString());
        } else if ("live_qa_states".equals(resource) && id != null) {
            liveQa(exchange, method, eventOid, id, r.length > 2 ? r[2] : null, r.length > 3 ? r[3] : null, body, user);
        } else if ("respondents".equals(resource) && ("POST".equals(method) || "PUT".equals(method))) {
            JSONObject in = parse(body);
            Map<String, JSONObject> respondents = table(eventOid, "respondents");
            JSONObject known = respondents.get(in.optString("respondent_id"));
            if ("PUT".equals(method) && (known == null || !known.getString("survey_token").equals(in.optString("survey_token")))) {
                send(exchange, 401, error("unknown respondent or survey token"));
                return;
            }
            String respondentId = known != null ? known.getString("respondent_id") : "respondent-" + nextOid.getAndIncrement();
            JSONObject respondent = new JSONObject().put("respondent_id", respondentId).put("user_oid", in.optString("user_oid"))
                    .put("survey_token", sha256(eventOid + ":" + respondentId + ":" + nextOid.getAndIncrement()));
            respondents.put(respondentId, stamp(respondent, known));
            send(exchange, known == null ? 201 : 200, respondent.toString());
        } else if ("game".equals(resource) && id == null && "GET".equals(method) && event.has("game")) {
            LocalDate end = LocalDate.parse(event.getString("end_date"));
            send(exchange, 200, new JSONObject().put("game", new JSONObject(event.getJSONObject("game").toString()).put("event_oid", eventOid)
                    .put("enabled", true).put("ends_at", end + "T23:59:00.000Z").put("end_date", end.toString()).put("end_time", "23:59:00")
                    .put("time_zone", "UTC")).toString());
        } else if ("players".equals(resource) || "leaderboard".equals(resource)) {
            game(exchange, method, event, r, body, token, user);
        } else if ("contests".equals(resource) && r.length >= 3 && "submissions".equals(r[2])
                || "uploads".equals(resource) && id != null && "POST".equals(method)) {
            contest(exchange, method, eventOid, r, body, user);
        } else {
            send(exchange, 404, error("no such endpoint: " + method + " /api/events/" + eventOid + "/" + String.join("/", r)));
        }
    }

    /** Generic collection: list/create without an id, read/update/delete with one; extra = fields set on create. */
    private void crud(HttpExchange exchange, String method, String eventOid, String coll, String id, Map<String, String> query,
                      String body, JSONObject user, String... extra) throws IOException, JSONException {
        Map<String, JSONObject> rows = table(eventOid, coll);
        String element = element(coll);
        // the compass item collections' records come and go wrapped as the aggregate lists them
        String wrapper = AGGREGATES.get("compass_items").contains(coll) ? element("compass_items") : element;
        JSONObject in = parse(body);
        boolean wrapped = in.optJSONObject(wrapper) != null;
        JSONObject fields = wrapped ? in.getJSONObject(wrapper) : in;
        JSONObject rec = id == null ? null : rows.get(id);
        if (id == null && "GET".equals(method)) {
            send(exchange, 200, new JSONArray(since(rows.values(), query.get("since"))).toString());
        } else if (id == null && "POST".equals(method)) {
            String oid = fields.optString("oid");
            fields.put("oid", oid.isEmpty() || rows.containsKey(oid) ? element + "-" + nextOid.getAndIncrement() : oid);
            fields.put("eventOid", eventOid).put("event_oid", eventOid);
            for (int i = 0; i + 1 < extra.length; i += 2) {
                fields.put(extra[i], extra[i + 1]);
            }
            if (user != null) {
                fields.put("user_oid", user.getString("oid"));
            }
            rows.put(fields.getString("oid"), stamp(fields, null));
            send(exchange, 201, (wrapped ? new JSONObject().put(wrapper, fields) : fields).toString());
        } else if (rec == null) {
            send(exchange, 404, error("unknown " + element + " " + id));
        } else if (user != null && rec.has("user_oid") && !user.getString("oid").equals(rec.getString("user_oid"))
                && !user.getString("oid").equals(rec.optString("ident"))) {
            send(exchange, 403, error(element + " " + id + " belongs to another user"));
        } else if ("GET".equals(method)) {
            send(exchange, 200, new JSONObject().put(wrapper, rec).toString());
        } else if ("PUT".equals(method) || "PATCH".equals(method)) {
            for (String key : keys(fields)) {
                if (!Set.of("oid", "created_at", "updated_at", "user_oid", "event_oid", "eventOid").contains(key)) {
                    rec.put(key, fields.get(key));
                }
            }
            stamp(rec, rec);
            send(exchange, 200, (wrapped || fields.length() == 0 ? new JSONObject().put(wrapper, rec) : rec).toString());
        } else if ("DELETE".equals(method)) {
            delete(eventOid, coll, rec);
            send(exchange, 200, new JSONObject().put("status", "deleted").put("oid", rec.getString("oid")).toString());
        } else {
            send(exchange, 405, error(method + " not allowed on " + coll));
        }
    }

    /** The event's posts: its shares and the photos whose upload was finished, newest first. */
    private List<JSONObject> posts(String eventOid) {
        List<JSONObject> posts = new ArrayList<>(table(eventOid, "shares").values());
        table(eventOid, "photos").values().stream().filter(p -> "finalized".equals(p.optString("status"))).forEach(posts::add);
        posts.sort(Comparator.comparing((JSONObject p) -> p.optString("created_at")).reversed());
        return posts;
    }

    /**
     * {@code GET .../feed_items[?page=]}: the event's activity feed, {@value #FEED_PAGE} posts a page, as
     * {@code {"items": [{"oid", "verb", "published", "actor": {"oid", "ident", "name"}, "object": {"oid", "object_type",
     * "content", "image_url", "comment_count", "flag"}, "target": {"object_type", "oid", "name"}}], "next": url|null}}.
     * A share as the app posts it holds its fields in {@code compass_item}.
     */
    private void feed(HttpExchange exchange, String eventOid, Map<String, String> query, JSONObject user) throws IOException, JSONException {
        List<JSONObject> posts = posts(eventOid);
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        JSONArray items = new JSONArray();
        for (JSONObject rec : page(posts, page, FEED_PAGE)) {
            boolean photo = "finalized".equals(rec.optString("status"));
            JSONObject fields = rec.optJSONObject("compass_item") != null ? rec.getJSONObject("compass_item") : rec;
            String oid = rec.getString("oid");
            String userOid = rec.optString("user_oid");
            String name = rec.optString("author_name", tokens.values().stream().filter(u -> userOid.equals(u.optString("oid")))
                    .map(u -> u.optString("name")).findFirst().orElse(""));
            long comments = table(eventOid, "comments").values().stream().filter(c -> oid.equals(c.optString("post_oid"))).count();
            JSONObject object = new JSONObject().put("oid", oid).put("object_type", photo ? "photo" : "share")
                    .put("content", fields.optString(photo ? "caption" : "message")).put("comment_count", comments)
                    .put("flag", flagJson(eventOid, oid, user)).putOpt("image_url", photo ? baseUrl() + "/assets/photos/" + oid + ".jpg" : null);
            String entityOid = fields.optString("entity_record_oid", fields.optString("entity_oid"));
            JSONObject target = null;
            for (Map.Entry<String, String> t : SYNCED.entrySet()) {
                JSONObject entity = table(eventOid, t.getValue()).get(entityOid);
                target = target == null && entity != null ? new JSONObject().put("object_type", t.getKey()).put("oid", entityOid)
                        .put("name", entity.optString("name", entity.optString("display_name"))) : target;
            }
            items.put(new JSONObject().put("oid", oid).put("verb", "post").put("published", rec.getString("created_at"))
                    .put("actor", new JSONObject().put("oid", userOid).put("ident", userOid).put("name", name))
                    .put("object", object).putOpt("target", target));
        }
        String next = (page + 1) * FEED_PAGE >= posts.size() ? null : baseUrl() + "/api/events/" + eventOid + "/feed_items?page=" + (page + 1);
        send(exchange, 200, new JSONObject().put("items", items).put("next", next == null ? JSONObject.NULL : next).toString());
    }

    /**
     * {@code GET .../feed_items/{post}/comments[?page=]}: the post's comments, oldest first, {@value #COMMENT_PAGE} a page,
     * as {@code {"data": [{"oid", "body", "created_at", "contact": {"oid", "ident", "name"}, "flag"}], "links": {"next"}}}
     * ({@code next} only when there is a next page); 404 for a post that is not (or no longer) in the feed.
     */
    private void comments(HttpExchange exchange, String eventOid, String postOid, Map<String, String> query, JSONObject user)
            throws IOException, JSONException {
        if (posts(eventOid).stream().noneMatch(p -> postOid.equals(p.optString("oid")))) {
            send(exchange, 404, error("unknown post " + postOid));
            return;
        }
        List<JSONObject> comments = new ArrayList<>();
        table(eventOid, "comments").values().stream().filter(c -> postOid.equals(c.optString("post_oid"))).forEach(comments::add);
        comments.sort(Comparator.comparing((JSONObject c) -> c.optString("created_at")));
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        JSONArray data = new JSONArray();
        for (JSONObject comment : page(comments, page, COMMENT_PAGE)) {
            String userOid = comment.optString("user_oid");
            data.put(new JSONObject().put("oid", comment.getString("oid")).put("body", comment.optString("body"))
                    .put("created_at", comment.getString("created_at")).put("flag", flagJson(eventOid, comment.getString("oid"), user))
                    .put("contact", new JSONObject().put("oid", userOid).put("ident", userOid).put("name", comment.optString("author_name"))));
        }
        JSONObject links = new JSONObject();
        if ((page + 1) * COMMENT_PAGE < comments.size()) {
            links.put("next", baseUrl() + "/api/events/" + eventOid + "/feed_items/" + postOid + "/comments?page=" + (page + 1));
        }
        send(exchange, 200, new JSONObject().put("data", data).put("links", links).toString());
    }

    /** A post's or comment's flags: {@code {"includes_you", "count"}}. */
    private JSONObject flagJson(String eventOid, String oid, JSONObject user) throws JSONException {
        long count = table(eventOid, "flags").values().stream().filter(f -> oid.equals(f.optString("target_oid"))).count();
        return new JSONObject().put("includes_you", user != null && table(eventOid, "flags").containsKey(oid + ":" + user.getString("oid")))
                .put("count", count);
    }

    /**
     * {@code POST|DELETE .../feed_items/{post}/flag}, {@code .../comments/{comment}/flag}: the token's user flags the post
     * or comment, or takes the flag back; {@code {"flag": {"includes_you", "count"}}}. 404 for an unknown one.
     */
    private void flag(HttpExchange exchange, String method, String eventOid, String coll, String oid, JSONObject user)
            throws IOException, JSONException {
        boolean known = "comments".equals(coll) ? table(eventOid, "comments").containsKey(oid)
                : posts(eventOid).stream().anyMatch(p -> oid.equals(p.optString("oid")));
        Map<String, JSONObject> flags = table(eventOid, "flags");
        if (user == null) {
            send(exchange, 401, error("missing or invalid Access-Token"));
        } else if (!known) {
            send(exchange, 404, error("unknown " + element(coll) + " " + oid));
        } else if ("POST".equals(method) || "DELETE".equals(method)) {
            String key = oid + ":" + user.getString("oid");
            if ("POST".equals(method)) {
                flags.put(key, stamp(new JSONObject().put("oid", key).put("target_oid", oid).put("user_oid", user.getString("oid")), null));
            } else {
                flags.remove(key);
            }
            send(exchange, 200, new JSONObject().put("flag", flagJson(eventOid, oid, user)).toString());
        } else {
            send(exchange, 405, error(method + " not allowed on a flag"));
        }
    }

    /**
     * A photo's first step, {@code POST .../photos} with {@code {"photo": {"caption", "entity_type", "entity_oid"}}}: the
     * photo is kept as reserved, and the answer (201 {@code {"photo", "_upload_form": {"target", "form"}, "_finish_form":
     * {"target", "method", "params"}}}) says where its file goes (the storage's form, whose signature the upload must carry,
     * see {@link #upload}) and where it is finished ({@code PUT .../photos/{oid}}, which puts it in the feed; 409 before
     * its file arrived).
     */
    private void reservePhoto(HttpExchange exchange, String eventOid, String body, JSONObject user) throws IOException, JSONException {
        JSONObject in = parse(body);
        JSONObject photo = in.optJSONObject("photo") != null ? in.getJSONObject("photo") : in;
        String oid = "photo-" + nextOid.getAndIncrement();
        photo.put("oid", oid).put("event_oid", eventOid).put("user_oid", user.getString("oid")).put("status", "reserved")
                .put("asset_thumb_url", baseUrl() + "/assets/photos/" + oid + "_thumb.jpg");
        table(eventOid, "photos").put(oid, stamp(photo, null));
        JSONObject form = new JSONObject().put("key", "photos/" + oid + ".jpg").put("signature", sha256(eventOid + ":" + oid));
        JSONObject finish = new JSONObject().put("target", baseUrl() + "/api/events/" + eventOid + "/photos/" + oid).put("method", "PUT")
                .put("params", new JSONObject().put("photo", new JSONObject().put("oid", oid)));
        send(exchange, 201, new JSONObject().put("photo", photo).put("_upload_form", new JSONObject()
                .put("target", baseUrl() + "/uploads/" + eventOid + "/" + oid).put("form", form)).put("_finish_form", finish).toString());
    }

    /**
     * The storage's upload of a reserved photo's file, {@code POST /uploads/{eventOid}/{photo}} (multipart: the upload
     * form's fields, then part {@code file}): 201 {@code {"key"}} when the form's signature is the photo's, and the photo
     * keeps the file's size and type; 403 otherwise.
     */
    private void upload(HttpExchange exchange, String eventOid, String photoOid, String body) throws IOException, JSONException {
        JSONObject photo = table(eventOid, "photos").get(photoOid);
        Map<String, String[]> parts = multipart(exchange, body);
        String[] file = parts.get("file");
        String[] signature = parts.get("signature");
        if (photo == null || file == null || signature == null || !sha256(eventOid + ":" + photoOid).equals(signature[0])) {
            send(exchange, 403, error("no such upload form"));
        } else {
            stamp(photo.put("upload_size", file[0].length()).putOpt("upload_type", file[1]), photo);
            send(exchange, 201, new JSONObject().put("key", parts.containsKey("key") ? parts.get("key")[0] : null).toString());
        }
    }

    /** A multipart/form-data body's parts: name -> {content, its Content-Type or null}. */
    private static Map<String, String[]> multipart(HttpExchange exchange, String body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? null : "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String[]> parts = new LinkedHashMap<>();
        for (String part : boundary == null ? new String[0] : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher contentType = java.util.regex.Pattern.compile("(?i)Content-Type: *([^\r\n]*)").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new String[] {part.substring(split + 4, Math.max(split + 4, part.length() - 2)),
                        contentType.find() ? contentType.group(1) : null});
            }
        }
        return parts;
    }

    /** Removes the record from the collection and lists it in the deleted items. */
    private void delete(String eventOid, String coll, JSONObject rec) throws JSONException {
        table(eventOid, coll).remove(rec.getString("oid"));
        deleted.computeIfAbsent(eventOid, key -> new ArrayList<>()).add(stamp(new JSONObject()
                .put("oid", "deleted_item-" + nextOid.getAndIncrement()).put("entity_table_name", coll)
                .put("entity_record_oid", rec.getString("oid")).put("user_oid", rec.optString("user_oid")), null));
    }

    /**
     * The user's places in sessions, as the scheduling server keeps them. {@code POST} with {@code {"activity_oid",
     * "schedule_item_oid"}} queues a registration: 202 {@code {"status": "pending", "status_data": {"status_url",
     * "status_poll_schedule", "expires_at"}}}. {@code GET .../{oid}} (the status URL) decides a pending one against
     * the data as it then is: {@code "rejected"} with the error {@code session_full} when the registered places of a
     * limited session reach its {@code capacity}, {@code session_conflict} when it overlaps another session on the
     * user's schedule (its schedule items here), else {@code "registered"}, and the session goes on the user's
     * schedule. {@code DELETE .../{oid or schedule item oid}} gives the place up and takes the session off the
     * schedule. 404 for an unknown session or registration of the user.
     */
    private void registrations(HttpExchange exchange, String method, String eventOid, String id, String body, JSONObject user)
            throws IOException, JSONException {
        Map<String, JSONObject> rows = table(eventOid, "session_registrations");
        JSONObject rec = id == null ? null : rows.values().stream().filter(row -> user.optString("oid").equals(row.optString("user_oid"))
                && (id.equals(row.optString("oid")) || id.equals(row.optString("schedule_item_oid")))).findFirst().orElse(null);
        if (id == null && "POST".equals(method)) {
            JSONObject in = parse(body);
            if (!table(eventOid, "sessions").containsKey(in.optString("activity_oid"))) {
                send(exchange, 404, error("unknown session " + in.optString("activity_oid")));
                return;
            }
            String oid = "session_registration-" + nextOid.getAndIncrement();
            String item = in.optString("schedule_item_oid");
            JSONObject registration = stamp(new JSONObject().put("oid", oid).put("activity_oid", in.getString("activity_oid"))
                    .put("schedule_item_oid", item.isEmpty() ? "schedule_item-" + nextOid.getAndIncrement() : item)
                    .put("user_oid", user.getString("oid")).put("status", "pending"), null);
            rows.put(oid, registration);
            JSONObject status = new JSONObject().put("status_url", baseUrl() + "/api/events/" + eventOid + "/session_registrations/" + oid)
                    .put("status_poll_schedule", new JSONArray().put(50).put(200)).put("expires_at", Instant.now().plusSeconds(10).toString());
            send(exchange, 202, reservation(registration).put("status_data", status).toString());
        } else if (rec == null) {
            send(exchange, 404, error("unknown session registration " + id));
        } else if ("GET".equals(method)) {
            if ("pending".equals(rec.getString("status"))) {
                decide(eventOid, rec);
            }
            send(exchange, 200, reservation(rec).toString());
        } else if ("DELETE".equals(method)) {
            rows.remove(rec.getString("oid"));
            JSONObject item = table(eventOid, "schedule_items").get(rec.getString("schedule_item_oid"));
            if (item != null) {
                delete(eventOid, "schedule_items", item);
            }
            send(exchange, 200, reservation(rec.put("status", "unregistered")).put("operation", "unregister").toString());
        } else {
            send(exchange, 405, error(method + " not allowed on session_registrations"));
        }
    }

    /** Decides a pending registration by the session's capacity and the user's schedule (see {@link #registrations}). */
    private void decide(String eventOid, JSONObject registration) throws JSONException {
        Map<String, JSONObject> sessions = table(eventOid, "sessions");
        JSONObject session = sessions.get(registration.getString("activity_oid"));
        long taken = table(eventOid, "session_registrations").values().stream().filter(row -> "registered".equals(row.optString("status"))
                && session.optString("oid").equals(row.optString("activity_oid"))).count();
        String clash = null;
        for (JSONObject item : table(eventOid, "schedule_items").values()) {
            JSONObject other = "activities".equals(item.optString("entity_table_name")) ? sessions.get(item.optString("entity_record_oid")) : null;
            if (other != null && other != session && registration.getString("user_oid").equals(item.optString("user_oid"))
                    && !"deleted".equals(item.optString("status"))
                    && other.optString("start_datetime").compareTo(session.optString("end_datetime")) < 0
                    && session.optString("start_datetime").compareTo(other.optString("end_datetime")) < 0) {
                clash = other.getString("oid");
            }
        }
        if ("limited".equals(session.optString("capacity_type")) && taken >= session.optInt("capacity")) {
            registration.put("status", "rejected").put("errors", new JSONArray().put(new JSONObject().put("code", "session_full")));
        } else if (clash != null) {
            registration.put("status", "rejected").put("errors", new JSONArray().put(new JSONObject().put("code", "session_conflict")
                    .put("activity_oid", clash)));
        } else {
            registration.put("status", "registered");
            String item = registration.getString("schedule_item_oid");
            table(eventOid, "schedule_items").put(item, stamp(new JSONObject().put("oid", item).put("entity_table_name", "activities")
                    .put("entity_record_oid", session.getString("oid")).put("name", session.getString("name"))
                    .putOpt("start_datetime", session.opt("start_datetime")).putOpt("end_datetime", session.opt("end_datetime"))
                    .put("status", "added").put("registration_status", "registered").put("user_oid", registration.getString("user_oid")), null));
        }
        stamp(registration, registration);
    }

    /** A registration as the app reads it (ReservationResponse). */
    private static JSONObject reservation(JSONObject registration) throws JSONException {
        return new JSONObject().put("oid", registration.getString("oid")).put("status", registration.getString("status"))
                .put("operation", "register").put("activity_oid", registration.getString("activity_oid"))
                .put("scheduled_activity_oid", registration.getString("schedule_item_oid")).putOpt("errors", registration.optJSONArray("errors"));
    }

    /**
     * A photo contest's submissions (the contest a record of the event's {@code contests}, its oid the short name), in
     * three stages: {@code POST .../contests/{short}/submissions} with {@code {"submission": {"caption"}}} reserves
     * one (201, with the {@code _upload_form} and {@code _finish_form} to use); the photo is posted (multipart) to
     * {@code .../uploads/{oid}}, which needs no token; {@code PUT .../submissions/{oid}} finishes it (409 without a
     * photo). The contest's submissions need a token (401) and a known contest (404).
     */
    private void contest(HttpExchange exchange, String method, String eventOid, String[] r, String body, JSONObject user)
            throws IOException, JSONException {
        Map<String, JSONObject> submissions = table(eventOid, "submissions");
        String base = baseUrl() + "/api/events/" + eventOid;
        if ("uploads".equals(r[0])) {
            JSONObject submission = submissions.get(r[1]);
            if (submission == null) {
                send(exchange, 404, error("no upload reserved as " + r[1]));
            } else {
                stamp(submission.put("photo_bytes", body.length()), submission);
                send(exchange, 201, "{}");
            }
        } else if (user == null) {
            send(exchange, 401, error("missing or invalid Access-Token"));
        } else if (!table(eventOid, "contests").containsKey(r[1])) {
            send(exchange, 404, error("unknown contest " + r[1]));
        } else if (r.length == 3 && "POST".equals(method)) {
            JSONObject in = parse(body).optJSONObject("submission");
            String oid = "submission-" + nextOid.getAndIncrement();
            JSONObject submission = stamp(new JSONObject().put("oid", oid).put("contest", r[1]).put("status", "reserved")
                    .put("caption", in == null ? "" : in.optString("caption")).put("user_oid", user.getString("oid")), null);
            submissions.put(oid, submission);
            send(exchange, 201, new JSONObject().put("submission", submission)
                    .put("_upload_form", new JSONObject().put("target", base + "/uploads/" + oid).put("form", new JSONObject().put("key", oid)))
                    .put("_finish_form", new JSONObject().put("target", base + "/contests/" + r[1] + "/submissions/" + oid).put("method", "PUT")
                            .put("params", new JSONObject().put("submission", new JSONObject().put("status", "submitted")))).toString());
        } else if (r.length == 4 && "PUT".equals(method)) {
            JSONObject submission = submissions.get(r[3]);
            if (submission == null || !user.getString("oid").equals(submission.getString("user_oid"))) {
                send(exchange, 404, error("unknown submission " + r[3]));
            } else if (!submission.has("photo_bytes")) {
                send(exchange, 409, error("submission " + r[3] + " has no photo yet"));
            } else {
                send(exchange, 200, new JSONObject().put("submission", stamp(submission.put("status", "submitted"), submission)).toString());
            }
        } else {
            send(exchange, 405, error(method + " not allowed on contest submissions"));
        }
    }

    private void contactShares(HttpExchange exchange, String method, String eventOid, String action, String other,
                               JSONObject user) throws IOException, JSONException {
        Map<String, JSONObject> shares = table(eventOid, "contact_shares");
        String me = user.getString("oid");
        if ("share".equals(action) && other != null && "POST".equals(method)) {
            JSONObject share = new JSONObject().put("oid", me + ">" + other).put("from_oid", me)
                    .put("from_name", user.getString("name")).put("to_oid", other).put("status", "pending");
            shares.put(share.getString("oid"), stamp(share, shares.get(share.getString("oid"))));
            send(exchange, 201, new JSONObject().put("contact_share", share).toString());
        } else if (("accept".equals(action) || "ignore".equals(action)) && other != null && "PUT".equals(method)) {
            JSONObject share = shares.get(other + ">" + me);
            if (share == null) {
                send(exchange, 404, error("no contact share from " + other));
            } else {
                stamp(share.put("status", "accept".equals(action) ? "accepted" : "ignored"), share);
                send(exchange, 200, new JSONObject().put("contact_share", share).toString());
            }
        } else if (("received".equals(action) || "shared".equals(action)) && "GET".equals(method)) {
            boolean received = "received".equals(action);
            JSONArray contacts = new JSONArray();
            for (JSONObject share : shares.values()) {
                if (me.equals(share.getString(received ? "to_oid" : "from_oid")) && !"ignored".equals(share.getString("status"))) {
                    // the other attendee's profile as the contact, under the other user's oid
                    String contactOid = share.getString(received ? "from_oid" : "to_oid");
                    JSONObject attendee = table(eventOid, "attendees").values().stream().filter(a -> contactOid.equals(a.optString("ident"))
                            || contactOid.equals(a.optString("contact_id"))).findFirst().orElse(new JSONObject());
                    JSONObject contact = new JSONObject(attendee.optJSONObject("profile") == null ? "{}" : attendee.getJSONObject("profile").toString())
                            .put("oid", contactOid).put("status", share.getString("status")).put("is_public", attendee.optBoolean("is_public"))
                            .put("updated_at", share.getString("updated_at"));
                    contacts.put(new JSONObject().put("contact", contact));
                }
            }
            send(exchange, 200, contacts.toString());
        } else {
            send(exchange, 404, error("no such endpoint: " + method + " contact_shares/" + action));
        }
    }

    private void liveQa(HttpExchange exchange, String method, String eventOid, String sessionOid, String sub, String questionOid,
                        String body, JSONObject user) throws IOException, JSONException {
        JSONObject session = table(eventOid, "sessions").get(sessionOid);
        String base = "/api/events/" + eventOid + "/live_qa_states/" + sessionOid;
        JSONArray moderators = session == null ? null : session.optJSONArray("moderators");
        boolean moderator = user != null && moderators != null && list(moderators).contains(user.getString("oid"));
        Map<String, JSONObject> questions = table(eventOid, "questions");
        if (session == null) {
            send(exchange, 404, error("unknown session " + sessionOid));
        } else if ("questions".equals(sub) && !"POST".equals(method) && !moderator) {
            send(exchange, user == null ? 401 : 403, error("only the session's moderators see its questions"));
        } else if ("questions".equals(sub) && questionOid == null && "GET".equals(method)) {
            JSONArray list = new JSONArray();
            for (JSONObject question : questions.values()) {
                if (sessionOid.equals(question.optString("session_oid"))) {
                    list.put(questionJson(question));
                }
            }
            send(exchange, 200, new JSONObject().put("data", list).toString());
        } else if ("questions".equals(sub) && questionOid != null && ("PUT".equals(method) || "PATCH".equals(method))) {
            JSONObject question = questions.get(questionOid);
            JSONObject in = parse(body).optJSONObject("data");
            JSONObject attributes = in == null ? null : in.optJSONObject("attributes");
            String state = attributes == null ? "" : attributes.optString("state");
            if (question == null || !sessionOid.equals(question.optString("session_oid"))) {
                send(exchange, 404, error("unknown question " + questionOid));
            } else if (!Set.of("new", "approved", "dismissed").contains(state)) {
                send(exchange, 422, error("a question's state is new, approved or dismissed"));
            } else {
                stamp(question.put("state", state), question);
                send(exchange, 200, new JSONObject().put("data", questionJson(question)).toString());
            }
        } else if ("questions".equals(sub) && "POST".equals(method)) {
            if (!"active".equals(session.optString("live_qa"))) {
                send(exchange, 409, error("live Q&A of " + sessionOid + " is not active"));
            } else {
                crud(exchange, method, eventOid, "questions", null, Map.of(), body, user, "session_oid", sessionOid);
            }
        } else if (sub == null && ("GET".equals(method) || "PUT".equals(method))) {
            if ("PUT".equals(method)) {
                JSONObject in = parse(body);
                stamp(session.put("live_qa", in.optBoolean("enabled", true) ? in.optBoolean("active") ? "active" : "on" : "off"), session);
            }
            String state = session.optString("live_qa", "off");
            send(exchange, 200, new JSONObject().put("data", new JSONObject().put("id", sessionOid).put("type", "live_qa_state")
                    .put("attributes", new JSONObject().put("enabled", !"off".equals(state)).put("active", "active".equals(state))
                            .put("moderator", moderator))
                    .put("links", new JSONObject().put("self", baseUrl() + base).put("create", baseUrl() + base + "/questions")))
                    .toString());
        } else {
            send(exchange, 404, error("no such endpoint: " + method + " " + base));
        }
    }

    /** A stored question as the live Q&A lists it: {@code {"id", "type", "attributes": {"body", "state"}}}. */
    private static JSONObject questionJson(JSONObject question) throws JSONException {
        JSONObject posted = question.optJSONObject("data");
        JSONObject attributes = posted == null ? null : posted.optJSONObject("attributes");
        return new JSONObject().put("id", question.getString("oid")).put("type", "questions").put("attributes", new JSONObject()
                .put("body", attributes == null ? "" : attributes.optString("body")).put("state", question.optString("state", "new")));
    }

    private void game(HttpExchange exchange, String method, JSONObject event, String[] r, String body, String token,
                      JSONObject user) throws IOException, JSONException {
        String eventOid = event.getString("oid");
        Map<String, JSONObject> players = table(eventOid, "players");
        JSONObject caller = players.values().stream().filter(p -> token != null && (token.equals(p.optString("anonymous_access_token"))
                || user != null && user.optString("oid").equals(p.optString("user_oid")))).findFirst().orElse(null);
        if ("players".equals(r[0]) && r.length == 1 && "POST".equals(method)) {
            JSONObject in = parse(body).optJSONObject("player");
            String anonymous = in == null ? "" : in.optString("anonymous_access_token");
            JSONObject merged = players.values().stream().filter(p -> !anonymous.isEmpty()
                    && anonymous.equals(p.optString("anonymous_access_token"))).findFirst().orElse(null);
            JSONObject player = user != null ? caller : null;
            if (player == null) {
                player = stamp(new JSONObject().put("uuid", UUID.randomUUID().toString()).put("event_oid", eventOid)
                        .put("player_visible", true).put("visible", true).put("game_opt_out", false).put("actions", new JSONArray()), null);
                if (user != null) {
                    player.put("user_oid", user.getString("oid")).put("name", user.getString("name"));
                } else {
                    player.put("anonymous_access_token", "anon-" + sha256(player.getString("uuid")).substring(0, 24));
                }
                players.put(player.getString("uuid"), player);
            }
            if (merged != null && merged != player && user != null) {
                for (Object action : list(merged.getJSONArray("actions"))) {
                    player.getJSONArray("actions").put(action);
                }
                players.remove(merged.getString("uuid"));
            }
            send(exchange, 201, new JSONObject().put("player", playerJson(event, player)).toString());
        } else if (caller == null) {
            send(exchange, 401, error("missing or invalid player Access-Token"));
        } else if ("leaderboard".equals(r[0]) && "GET".equals(method)) {
            JSONArray board = new JSONArray();
            for (JSONObject player : ranked(event)) {
                JSONObject view = playerJson(event, player);
                if (view.getInt("rank") <= 10) {
                    board.put(new JSONObject().put("oid", player.getString("uuid")).put("name", player.opt("name"))
                            .put("score", view.getInt("score")).put("rank", view.getInt("rank")).put("avatar_url", JSONObject.NULL));
                }
            }
            JSONObject me = playerJson(event, caller).put("oid", caller.getString("uuid")).put("avatar_url", JSONObject.NULL);
            send(exchange, 200, new JSONObject().put("leaderboard", board).put("me", me).toString());
        } else if (r.length < 2 || !r[1].equals(caller.getString("uuid"))) {
            send(exchange, r.length < 2 || !players.containsKey(r[1]) ? 404 : 403, error("not the caller's player"));
        } else if (r.length == 2 && ("GET".equals(method) || "PUT".equals(method))) {
            JSONObject in = parse(body).optJSONObject("player");
            for (String key : List.of("visible", "player_visible", "game_opt_out", "name")) {
                if (in != null && in.has(key)) {
                    caller.put(key, in.get(key));
                }
            }
            send(exchange, 200, new JSONObject().put("player", playerJson(event, stamp(caller, caller))).toString());
        } else if (r.length == 2 && "DELETE".equals(method)) {
            players.remove(caller.getString("uuid"));
            send(exchange, 200, new JSONObject().put("status", "deleted").put("uuid", caller.getString("uuid")).toString());
        } else if (r.length == 3 && "actions".equals(r[2]) && ("POST".equals(method) || "DELETE".equals(method))) {
            JSONArray actions = "DELETE".equals(method) ? new JSONArray() : caller.getJSONArray("actions");
            JSONArray posted = parse(body).optJSONArray("player_actions");
            for (int i = 0; posted != null && i < posted.length(); i++) {
                JSONObject action = posted.getJSONObject(i);
                if (list(actions).stream().noneMatch(a -> action.optString("uuid").equals(((JSONObject) a).optString("uuid")))) {
                    actions.put(action);
                }
            }
            caller.put("actions", actions);
            send(exchange, 200, new JSONObject().put("player", playerJson(event, stamp(caller, caller))).toString());
        } else {
            send(exchange, 404, error("no such endpoint: " + method + " " + String.join("/", r)));
        }
    }

    /**
     * The player as the app reads it: its progress in each of the game's rules (its actions of the rule's trigger, up to
     * the rule's count), its score (the points of the achievements whose rules are met) and its rank on the leaderboard
     * (-1 when it is not on it).
     */
    private JSONObject playerJson(JSONObject event, JSONObject player) throws JSONException {
        JSONObject view = new JSONObject(player.toString());
        view.remove("actions");
        view.put("score", score(event, player)).put("progress", new JSONArray());
        JSONObject game = event.optJSONObject("game");
        for (Object rule : game == null ? List.of() : list(game.getJSONArray("rule_actions"))) {
            JSONObject r = (JSONObject) rule;
            long count = list(player.getJSONArray("actions")).stream()
                    .filter(a -> r.optString("trigger_name").equals(((JSONObject) a).optString("trigger_name"))).count();
            view.getJSONArray("progress").put(new JSONObject(r.toString()).put("total", r.getInt("times"))
                    .put("completed", Math.min(count, r.getInt("times"))));
        }
        int rank = 1;
        for (JSONObject other : ranked(event)) {
            rank += score(event, other) > view.getInt("score") ? 1 : 0;
        }
        return view.put("rank", ranked(event).contains(player) ? rank : -1);
    }

    /** The players the leaderboard shows: registered, visible, not opted out of the game; the highest score first. */
    private List<JSONObject> ranked(JSONObject event) throws JSONException {
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject player : table(event.getString("oid"), "players").values()) {
            if (player.has("user_oid") && player.optBoolean("visible") && player.optBoolean("player_visible")
                    && !player.optBoolean("game_opt_out")) {
                ranked.add(player);
            }
        }
        ranked.sort(Comparator.comparing((JSONObject p) -> {
            try {
                return -score(event, p);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }));
        return ranked;
    }

    private static int score(JSONObject event, JSONObject player) throws JSONException {
        int score = 0;
        JSONObject game = event.optJSONObject("game");
        for (Object achievement : game == null ? List.of() : list(game.getJSONArray("achievements"))) {
            boolean met = true;
            for (Object rule : list(game.getJSONArray("rule_actions"))) {
                JSONObject r = (JSONObject) rule;
                met &= !r.getString("achievement_uid").equals(((JSONObject) achievement).getString("uid"))
                        || list(player.getJSONArray("actions")).stream().filter(a -> r.optString("trigger_name")
                        .equals(((JSONObject) a).optString("trigger_name"))).count() >= r.getInt("times");
            }
            score += met ? ((JSONObject) achievement).getInt("points") : 0;
        }
        return score;
    }

    private void push(HttpExchange exchange, String method, String apid, Map<String, String> query, String body)
            throws IOException, JSONException {
        Map<String, JSONObject> devices = table("", "push_notifications");
        JSONObject in = parse(body);
        for (Map.Entry<String, String> param : query.entrySet()) {
            in.put(param.getKey(), param.getValue());
        }
        String token = apid != null ? apid : in.optString("device_token");
        JSONObject device = devices.get(token);
        String resource = in.optString("resource_type", "Event") + ":" + in.optString("resource_oid");
        if (apid == null && "POST".equals(method) && !token.isEmpty()) {
            device = device != null ? device : new JSONObject().put("apid", token).put("resources", new JSONArray());
            if (!list(device.getJSONArray("resources")).contains(resource)) {
                device.getJSONArray("resources").put(resource);
            }
            for (String key : keys(in)) {
                if (!key.startsWith("resource")) {
                    device.put(key, in.get(key));
                }
            }
            devices.put(token, stamp(device, device));
            send(exchange, 201, new JSONObject().put("push_notification", device).toString());
        } else if (apid == null && "GET".equals(method)) {
            // the event's notifications sent since the time, for any device
            JSONArray out = new JSONArray();
            Instant from = instant(in.optString("since", null));
            for (JSONObject rec : table(in.optString("resource_oid"), "notifications").values()) {
                if (!Instant.parse(rec.getString("created_at")).isBefore(from)) {
                    out.put(new JSONObject().put("notification", rec));
                }
            }
            send(exchange, 200, out.toString());
        } else if (device == null) {
            send(exchange, 404, error("unknown device " + token));
        } else if ("GET".equals(method)) {
            send(exchange, 200, new JSONObject().put("push_notification", device).toString());
        } else if ("DELETE".equals(method)) {
            List<Object> resources = list(device.getJSONArray("resources"));
            resources.remove(resource);
            device.put("resources", new JSONArray(resources));
            send(exchange, 200, new JSONObject().put("push_notification", stamp(device, device)).toString());
        } else {
            send(exchange, 405, error(method + " not allowed on push_notifications"));
        }
    }

    /** The event directory: a page of the window's events matching the search, with the URLs of its neighbours. */
    private void directory(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
        boolean past = "past".equals(query.get("window"));
        String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        boolean withHidden = "true".equals(query.get("hidden")) && !search.isEmpty();
        String today = LocalDate.now().toString();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : events.values()) {
            if (past == e.getString("end_date").compareTo(today) < 0 && (withHidden || !e.optBoolean("hidden"))
                    && e.getString("name").toLowerCase(Locale.ROOT).contains(search)) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparing((JSONObject e) -> e.optString("start_date")).thenComparing(e -> e.optString("end_date")));
        int last = Math.max(0, (found.size() - 1) / DIRECTORY_PAGE);
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : past ? last : 0;
        JSONArray list = new JSONArray();
        for (JSONObject e : page(found, page, DIRECTORY_PAGE)) {
            list.put(new JSONObject().put("oid", e.getString("oid")).put("name", e.getString("name"))
                    .put("start_date", e.getString("start_date")).put("end_date", e.getString("end_date")).put("time_zone", "UTC")
                    .put("locality", "").put("preview", false).put("type", e.getString("type"))
                    .put("icon_url", baseUrl() + "/assets/events/" + e.getString("oid") + "/icon.png").put("login_required", e.optBoolean("login_required"))
                    .put("directory_info_url", baseUrl() + "/api/events/" + e.getString("oid")));
        }
        StringBuilder url = new StringBuilder(baseUrl()).append(path).append('?');
        for (Map.Entry<String, String> p : query.entrySet()) {
            if (!"page".equals(p.getKey())) {
                url.append(p.getKey()).append('=').append(java.net.URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8)).append('&');
            }
        }
        send(exchange, 200, new JSONObject().put("events", list)
                .put("prev", page > 0 ? url + "page=" + (page - 1) : JSONObject.NULL)
                .put("next", page < last ? url + "page=" + (page + 1) : JSONObject.NULL).toString());
    }

    /** The secret that an event's short code unlocks. */
    private static String secret(JSONObject event) throws JSONException {
        return sha256(event.getString("oid") + ":" + event.getString("short_code") + ":" + event.getString("name")).substring(0, 32);
    }

    /**
     * The event as its download reads it: its directory fields, features, and the URLs of its database and of the
     * asset archives per density bucket ({@code asset_packages}, a JSON string).
     */
    private JSONObject downloadInfo(JSONObject event) throws JSONException {
        String oid = event.getString("oid");
        String assets = baseUrl() + "/assets/";
        JSONObject packages = new JSONObject();
        for (String bucket : List.of("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")) {
            packages.put("android-" + bucket, new JSONObject().put("url", assets + "events/" + oid + "/android-" + bucket + ".zip")
                    .put("all_event_themes_graphics_url", assets + "theme-assets_crowdc/event-themes/android-" + bucket + ".zip")
                    .put("all_icon_packs_graphics_url", assets + "theme-assets_crowdc/icon-packs/android-" + bucket + ".zip"));
        }
        JSONObject info = publicEvent(event).put("short_name", event.getString("name")).put("time_zone", "UTC")
                .put("features", event.optJSONArray("features") != null ? event.getJSONArray("features") : new JSONArray()).put("published", true).put("default_home", event.optString("default_home", "home"))
                .put("icon_url", assets + "events/" + oid + "/icon.png")
                .put("database_url", assets + "events/" + oid + "/database.zip").put("asset_packages", packages.toString())
                .put("sync_url", baseUrl() + "/api/events/" + oid + "/sync");
        if (!table(oid, "social_wall").isEmpty()) {
            info.put("feeds", new JSONObject().put("social", baseUrl() + "/api/events/" + oid + "/social_wall").toString());
        }
        if (info.getJSONArray("features").toString().contains("\"game\"")) {
            info.put("game_settings_url", baseUrl() + "/api/events/" + oid + "/game");
        }
        info.remove("schema_version");
        return info;
    }

    /**
     * The download archives and images: an event's icon ({@code events/<oid>/icon.png}, 64×48 in its colour), a user's
     * badge for it ({@code badges/<oid>/<user oid>.png}, 48×64 in its colour), its
     * programme ({@code events/<oid>/programme.pdf}), its database ({@code events/<oid>/database.zip}, built from
     * stubs/schema/event.sql with the event's sessions, launch items and tracks), its assets ({@code events/<oid>/android-<bucket>.zip}),
     * its image maps' tile packages ({@code events/<oid>/maps/<map oid>.zip}, {@link #tilePackage}) and the shared theme and icon
     * pack archives ({@code theme-assets_crowdc/<kind>/android-<bucket>.zip}), a user's photo as uploaded ({@code
     * avatars/<user oid>/<file>}, see {@link #avatarFile}), and a photo's image ({@code photos/<oid>.jpg},
     * 160×120, and its thumbnail {@code photos/<oid>_thumb.jpg}, 48×36, in a colour of the photo's oid). A
     * {@code Range: bytes=n-} request gets the rest from byte n (206).
     */
    private void asset(HttpExchange exchange, String[] s) throws IOException, JSONException {
        JSONObject event = "events".equals(s[1]) || "badges".equals(s[1]) ? events.get(s[2]) : null;
        String file = s[s.length - 1];
        JSONObject photo = "photos".equals(s[1]) ? data.values().stream().map(e -> e.getOrDefault("photos", Map.of())
                .get(file.replaceAll("(_thumb)?\\.jpg$", ""))).filter(p -> p != null).findFirst().orElse(null) : null;
        byte[] bytes;
        if (photo != null) {
            boolean thumb = file.endsWith("_thumb.jpg");
            bytes = image(photo.getString("oid").hashCode() & 0xFFFFFF, thumb ? 48 : 160, thumb ? 36 : 120, "jpg");
        } else if ("avatars".equals(s[1]) && s.length == 4 && avatars.containsKey(s[2]) && file.equals(avatarFile(s[2]))) {
            bytes = avatars.get(s[2]).getBytes(StandardCharsets.ISO_8859_1);
        } else if (event != null && "database.zip".equals(file)) {
            bytes = archives.get(event.getString("oid") + "/database");
            if (bytes == null) {
                bytes = zip(event.getString("oid") + ".sqlite3", database(event));
                archives.put(event.getString("oid") + "/database", bytes);
            }
        } else if (event != null && "badges".equals(s[1]) && tokens.values().stream().anyMatch(u -> file.equals(u.optString("oid") + ".png"))) {
            bytes = png(Integer.parseInt(event.getString("primaryColor").substring(1), 16), 48, 64);
        } else if (event != null && "icon.png".equals(file)) {
            bytes = png(Integer.parseInt(event.getString("primaryColor").substring(1), 16), 64, 48);
        } else if (event != null && "maps".equals(s[3]) && s.length == 5 && table(event.getString("oid"), "maps")
                .containsKey(file.replaceAll("\\.zip$", ""))) {
            bytes = tilePackage(event, table(event.getString("oid"), "maps").get(file.replaceAll("\\.zip$", "")));
        } else if (event != null && "programme.pdf".equals(file)) {
            bytes = pdf(event);
        } else if (event != null && file.startsWith("android-") && file.endsWith(".zip")) {
            bytes = zip("event.json", new JSONObject().put("oid", event.getString("oid")).put("name", event.getString("name"))
                    .put("primaryColor", event.getString("primaryColor")).toString().getBytes(StandardCharsets.UTF_8));
        } else if ("theme-assets_crowdc".equals(s[1]) && file.startsWith("android-") && file.endsWith(".zip")) {
            JSONObject index = new JSONObject();
            for (JSONObject e : events.values()) {
                index.put(e.getString("oid"), e.getString("primaryColor"));
            }
            bytes = zip(s[2] + ".json", index.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, error("no such asset: " + String.join("/", s)));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= bytes.length && from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.endsWith(".png") ? "image/png" : file.endsWith(".jpg") ? "image/jpeg"
                : file.endsWith(".pdf") ? "application/pdf" : "application/zip");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    /**
     * An event's database: the schema of stubs/schema/event.sql with the event's sessions as activities and its launch items and
     * tracks as they are. It is
     * built with the host's SQLite (android.database.sqlite: the server runs inside the app's Robolectric host).
     */
    private byte[] database(JSONObject event) throws IOException, JSONException {
        java.io.File file = java.io.File.createTempFile("event-", ".sqlite3");
        file.delete();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            String schema = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/schema/event.sql")), StandardCharsets.UTF_8);
            StringBuilder statement = new StringBuilder();
            for (String line : schema.split("\n")) {
                if (!line.trim().startsWith("--")) {
                    statement.append(line).append('\n');
                    if (line.trim().endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject session : table(event.getString("oid"), "sessions").values()) {
                rows.add(new JSONObject().put("activities", activity(event, session)));
            }
            for (String t : CATALOG) {
                for (JSONObject row : table(event.getString("oid"), t).values()) {
                    rows.add(new JSONObject().put(t, catalogRow(event, t, row)));
                }
            }
            // the database's schema version and the time its rows are from, where the down-sync goes on
            String now = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(java.time.ZoneOffset.UTC)
                    .format(Instant.now());
            rows.add(new JSONObject().put("event_settings", new JSONObject().put("oid", "setting-schema")
                    .put("attribute_name", "schemaVersion").put("attribute_value", schemaVersion(event)).put("is_user_setting", 0)));
            rows.add(new JSONObject().put("event_settings", new JSONObject().put("oid", "setting-sync")
                    .put("attribute_name", "lastDownSyncUTC").put("attribute_value", now).put("is_user_setting", 0)));
            for (JSONObject row : rows) {
                String tableName = row.keys().next();
                db.insertOrThrow(tableName, null, columns(db, tableName, row.getJSONObject(tableName)));
            }
        } finally {
            db.close();
        }
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** A session as the event database's activities table holds it (without times, at 9 on the event's first day). */
    private static JSONObject activity(JSONObject event, JSONObject session) throws JSONException {
        String day = event.getString("start_date");
        return new JSONObject(session.toString()).put("updated_by", "S")
                .put("start_datetime", session.optString("start_datetime", day + " 09:00:00.000"))
                .put("end_datetime", session.optString("end_datetime", day + " 10:00:00.000")).put("featured", session.optInt("featured"))
                .put("capacity_type", session.optString("capacity_type", "unlimited"));
    }

    /** A map as the event database holds it: an image map with the URL of its tile package. */
    private JSONObject mapRow(JSONObject event, JSONObject map) throws JSONException {
        return "IMAGE".equals(map.optString("map_type")) ? new JSONObject(map.toString()).put("tile_package_url",
                baseUrl() + "/assets/events/" + event.getString("oid") + "/maps/" + map.getString("oid") + ".zip") : map;
    }

    /**
     * A catalog table's row as the event database and the sync give it: a map with its tile package's URL, an asset's
     * URL and a launch item's (also its Android link) made whole where the server gives them from its root.
     */
    private JSONObject catalogRow(JSONObject event, String table, JSONObject row) throws JSONException {
        if ("maps".equals(table)) {
            return mapRow(event, row);
        } else if ("assets".equals(table)) {
            return new JSONObject(row.toString()).put("asset_url", whole(row.optString("asset_url", null)));
        } else if ("launch_items".equals(table)) {
            return new JSONObject(row.toString()).put("url", whole(row.getString("url"))).put("dynamic_url", whole(row.getString("url")));
        }
        return row;
    }

    /** The URL, with the server's address before a path from its root. */
    private String whole(String url) {
        return url != null && url.startsWith("/") ? baseUrl() + url : url;
    }

    private static String schemaVersion(JSONObject event) {
        return String.valueOf(event.optInt("schema_version", 1));
    }

    /**
     * The event's sync URL: for a database of an older schema version, {@code {"full_database": url}} (a big sync);
     * else, for each synced table with rows changed or deleted since {@code since}, a {@code sync_row_count} with
     * its counts and the URLs of those rows.
     */
    private void syncRowCounts(HttpExchange exchange, JSONObject event, Map<String, String> query) throws IOException, JSONException {
        String oid = event.getString("oid");
        String version = query.get("schema_version");
        if (version != null && !version.equals(schemaVersion(event))) {
            send(exchange, 200, new JSONObject().put("full_database", baseUrl() + "/assets/events/" + oid + "/database.zip").toString());
            return;
        }
        String since = query.get("since");
        JSONArray counts = new JSONArray();
        for (Map.Entry<String, String> t : SYNCED.entrySet()) {
            List<JSONObject> changed = since(table(oid, t.getValue()).values(), since);
            long created = changed.stream().filter(rec -> !Instant.parse(rec.optString("created_at")).isBefore(instant(since))).count();
            int deletions = deletedRows(oid, List.of(t.getKey()), since, null).length();
            if (!changed.isEmpty() || deletions > 0) {
                String params = "?tables=" + t.getKey() + (since == null ? "" : "&since=" + since);
                counts.put(new JSONObject().put("sync_row_count", new JSONObject().put("table_name", t.getKey())
                        .put("new_count", created).put("updated_count", changed.size() - created).put("deleted_count", deletions)
                        .put("changes_url", baseUrl() + "/api/events/" + oid + "/sync/changes" + params)
                        .put("deletions_url", baseUrl() + "/api/events/" + oid + "/sync/deleted" + params)));
            }
        }
        send(exchange, 200, counts.toString());
    }

    /** The row's fields that are columns of the table. */
    private static android.content.ContentValues columns(android.database.sqlite.SQLiteDatabase db, String table, JSONObject row)
            throws JSONException {
        android.content.ContentValues values = new android.content.ContentValues();
        try (android.database.Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) {
                String column = info.getString(info.getColumnIndexOrThrow("name"));
                if (row.has(column)) {
                    values.put(column, row.get(column).toString());
                }
            }
        }
        return values;
    }

    /** The event's programme as a one-page PDF: its name, then its sessions. */
    private byte[] pdf(JSONObject event) throws JSONException {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 720 Td (" + event.getString("name").replaceAll("[()\\\\]", "") + ") Tj");
        for (JSONObject session : table(event.getString("oid"), "sessions").values()) {
            text.append(" 0 -24 Td (").append(session.getString("name").replaceAll("[()\\\\]", "")).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * An image map's tile package, built from the map's settings and locations: the image (map.width × map.height
     * pixels, light grey, with the rectangles of the map's locations, their coordinates {@code {{x, y}, {w, h}}}, in the
     * event's colour) cut into 256-pixel PNG tiles at each zoom level z from 21 (the image at full size) out to the one
     * where it fits a tile: the entries {@code tiles<s>/z<z>x<x>y<y>.png}, s = 2^(21 - z) image pixels a tile pixel.
     */
    private byte[] tilePackage(JSONObject event, JSONObject map) throws IOException, JSONException {
        Map<String, Integer> settings = new LinkedHashMap<>();
        for (JSONObject setting : table(event.getString("oid"), "map_settings").values()) {
            if (map.getString("oid").equals(setting.optString("map_oid"))) {
                settings.put(setting.getString("name"), Integer.parseInt(setting.getString("value")));
            }
        }
        int width = settings.getOrDefault("map.width", 256);
        int height = settings.getOrDefault("map.height", 256);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (int scale = 1, z = 21; scale == 1 || width > 128 * scale || height > 128 * scale; scale *= 2, z--) {
                for (int x = 0; x * 256 * scale < width; x++) {
                    for (int y = 0; y * 256 * scale < height; y++) {
                        java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
                        java.awt.Graphics2D g = tile.createGraphics();
                        g.scale(1.0 / scale, 1.0 / scale);
                        g.translate(-x * 256 * scale, -y * 256 * scale);
                        g.setColor(new java.awt.Color(0xEEEEEE));
                        g.fillRect(0, 0, width, height);
                        g.setColor(new java.awt.Color(Integer.parseInt(event.getString("primaryColor").substring(1), 16)));
                        for (JSONObject location : table(event.getString("oid"), "locations").values()) {
                            String[] rect = location.optString("coordinates").replaceAll("[^0-9,]", "").split(",");
                            if (map.getString("oid").equals(location.optString("map_oid")) && rect.length == 4) {
                                g.fillRect(Integer.parseInt(rect[0]), Integer.parseInt(rect[1]), Integer.parseInt(rect[2]), Integer.parseInt(rect[3]));
                            }
                        }
                        g.dispose();
                        zip.putNextEntry(new java.util.zip.ZipEntry("tiles" + scale + "/z" + z + "x" + x + "y" + y + ".png"));
                        javax.imageio.ImageIO.write(tile, "png", zip);
                        zip.closeEntry();
                    }
                }
            }
        }
        return out.toByteArray();
    }

    /** A PNG of the size, filled with the RGB colour. */
    private static byte[] png(int rgb, int width, int height) throws IOException {
        return image(rgb, width, height, "png");
    }

    /** An image of one colour, in the ImageIO format ("png", "jpg"). */
    private static byte[] image(int rgb, int width, int height, String format) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The online event guide: an HTML page of the event, or of one of its records. */
    private void page(HttpExchange exchange, String method, String[] s) throws IOException, JSONException {
        JSONObject event = events.get(s[1]);
        JSONObject rec = event == null || s.length < 4 ? null : table(s[1], s[2]).get(s[3]);
        if (!"GET".equals(method) || event == null || s.length != 2 && (s.length != 4 || rec == null)) {
            send(exchange, 404, "text/html", "<html><body><h1>Not found</h1></body></html>");
        } else {
            String title = rec == null ? "" : "<h2>" + escape(rec.optString("name", rec.optString("title", rec.getString("oid")))) + "</h2>";
            send(exchange, 200, "text/html", "<html><head><title>" + escape(event.getString("name")) + "</title></head><body><h1>"
                    + escape(event.getString("name")) + "</h1>" + title + "</body></html>");
        }
    }

    /**
     * The user as {@code .../user} answers it: with {@code extra} holding its {@code oid} and {@code ident} (the attendees'
     * {@code ident}) and the events whose attendee list shows it ({@code visible_on_attendee_list_event_oids}), its photo's
     * URL ({@code avatar_url}) once it uploaded one, and the {@code md5} of what it says.
     */
    private JSONObject userJson(JSONObject user, JSONObject event) throws JSONException {
        JSONArray visibleOn = new JSONArray();
        for (String eventOid : events.keySet()) {
            if (table(eventOid, "attendees").values().stream().anyMatch(a -> user.optString("oid").equals(a.optString("ident"))
                    && a.optBoolean("visible"))) {
                visibleOn.put(eventOid);
            }
        }
        JSONObject extra = new JSONObject().put("oid", user.getString("oid")).put("ident", user.getString("oid"))
                .put("visible_on_attendee_list_event_oids", visibleOn).put("display_name", user.getString("name"))
                .put("badge", new JSONObject().put("image_url", baseUrl() + "/assets/badges/" + event.getString("oid") + "/"
                        + user.getString("oid") + ".png"))
                .putOpt("avatar_url", avatars.containsKey(user.getString("oid")) ? baseUrl() + "/assets/avatars/"
                        + user.getString("oid") + "/" + avatarFile(user.getString("oid")) : null);
        JSONObject json = new JSONObject(user.toString()).put("eventName", event.getString("name")).put("extra", extra);
        return json.put("md5", sha256(json.toString()));
    }

    /** The file name of the user's last uploaded photo, from its bytes: a new photo has a new URL, the old one goes. */
    private String avatarFile(String userOid) {
        return sha256(avatars.get(userOid)).substring(0, 16) + ".png";
    }

    /**
     * {@code GET .../attendees?since=[&page=]}: the attendees changed since, {@value #ATTENDEE_PAGE} a page, as
     * {@code {"attendees": [...], "next": url of the next page|null}}.
     */
    private void attendees(HttpExchange exchange, String eventOid, Map<String, String> query) throws IOException, JSONException {
        List<JSONObject> changed = since(table(eventOid, "attendees").values(), query.get("since"));
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        String next = (page + 1) * ATTENDEE_PAGE >= changed.size() ? null : baseUrl() + "/api/events/" + eventOid + "/attendees?page=" + (page + 1)
                + (query.containsKey("since") ? "&since=" + java.net.URLEncoder.encode(query.get("since"), StandardCharsets.UTF_8) : "");
        send(exchange, 200, new JSONObject().put("attendees", new JSONArray(page(changed, page, ATTENDEE_PAGE)))
                .put("next", next == null ? JSONObject.NULL : next).toString());
    }

    /** Whether the record of the collection is the user's: theirs, or an appointment (or its invitee) they are invited to. */
    private boolean mine(String eventOid, String coll, JSONObject rec, String userOid) {
        String item = "schedule_items".equals(coll) ? rec.optString("oid")
                : "schedule_item_invitees".equals(coll) ? rec.optString("schedule_item_oid") : null;
        JSONObject appointment = item == null ? null : table(eventOid, "schedule_items").get(item);
        return userOid.equals(rec.optString("user_oid")) || appointment != null && (userOid.equals(appointment.optString("user_oid"))
                || table(eventOid, "schedule_item_invitees").values().stream().anyMatch(i -> item.equals(i.optString("schedule_item_oid"))
                && userOid.equals(i.optString("ident"))));
    }

    private static JSONObject publicEvent(JSONObject event) throws JSONException {
        JSONObject copy = new JSONObject(event.toString());
        copy.remove("short_code");
        copy.remove("game");
        return copy;
    }

    private Map<String, JSONObject> table(String eventOid, String coll) {
        return data.computeIfAbsent(eventOid, key -> new LinkedHashMap<>()).computeIfAbsent(coll, key -> new LinkedHashMap<>());
    }

    private JSONArray deletedRows(String eventOid, List<String> tables, String since, String userOid) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject row : since(deleted.getOrDefault(eventOid, List.of()), since)) {
            if ((tables == null || tables.contains(row.getString("entity_table_name")))
                    && (userOid == null || userOid.equals(row.optString("user_oid")))) {
                rows.put(new JSONObject().put("deleted_item", row));
            }
        }
        return rows;
    }

    /** @return the records updated at or after {@code since} (all when it is null or not a date) */
    private static List<JSONObject> since(Collection<JSONObject> records, String since) {
        Instant from = instant(since);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : records) {
            if (!Instant.parse(rec.optString("updated_at", Instant.EPOCH.toString())).isBefore(from)) {
                out.add(rec);
            }
        }
        return out;
    }

    /** @return the time of a {@code since} parameter (the epoch when it is null or not a date) */
    private static Instant instant(String since) {
        try {
            return since == null ? Instant.EPOCH : Instant.parse(since);
        } catch (DateTimeParseException e) {
            return Instant.EPOCH;
        }
    }

    /** Sets {@code updated_at} (and {@code created_at} from {@code old}, or now). */
    private static JSONObject stamp(JSONObject rec, JSONObject old) throws JSONException {
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        return rec.put("created_at", old != null ? old.optString("created_at", now) : now).put("updated_at", now);
    }

    /** @return the page's part of the list ({@code size} a page, the first page 0; empty past the end) */
    private static <T> List<T> page(List<T> all, int page, int size) {
        return all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size));
    }

    private static List<Object> list(JSONArray array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.opt(i));
        }
        return out;
    }

    private static List<String> keys(JSONObject object) {
        List<String> out = new ArrayList<>();
        object.keys().forEachRemaining(out::add);
        return out;
    }

    private static String element(String coll) {
        return coll.endsWith("ies") ? coll.substring(0, coll.length() - 3) + "y" : coll.endsWith("s") ? coll.substring(0, coll.length() - 1) : coll;
    }

    private static JSONObject parse(String body) throws JSONException {
        return body.isBlank() || !body.trim().startsWith("{") ? new JSONObject() : new JSONObject(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static long delayOf(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("delay=")) {
                    return Long.parseLong(pair.substring("delay=".length()));
                }
            }
        }
        return 0;
    }

    static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

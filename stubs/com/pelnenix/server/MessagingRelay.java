package com.pelnenix.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The {@link LocalServer}'s message server for the app's direct messages, in place of the maker's messaging API and
 * PubNub's network (which can't be reached): the app's PubNub SDK is given the server as its origin and talks PubNub's
 * REST protocol to it. Everything is kept per event; the data is guarded by the LocalServer's monitor, on which a
 * subscribe long-poll waits.
 * <ul>
 * <li>{@code POST /api/events/{e}/messaging/ping}: activates the token's user for messaging (gives them an auth key)</li>
 * <li>{@code GET .../messaging/subscribe}: {@code {"results": {"credentials": {"publish_key", "subscribe_key",
 * "auth_key"}, "targeted_channel_id", "channels": [...]}}}, the user's channels; 403 before a ping</li>
 * <li>{@code GET .../messaging/channels/{name}}: {@code {"results": channel}} of a channel of the user;
 * {@code POST .../messaging/channels} with {@code {"users": [oids]}}: the channel of the user with just these users,
 * opened if they have none: each other user then gets {@code {"message_type": "new channel", "metadata":
 * {"sender_oid", "receiver_oid", "channel_name"}}} on their targeted channel. A channel is {@code {"channel_oid",
 * "event_oid", "users": [{"oid", "status"}]}}</li>
 * <li>PubNub: {@code /time/0}; {@code /v2/subscribe/{sub}/{channels}/0?tt=&auth=} (with {@code tt=0} the current time
 * token at once, else the channels' messages published after {@code tt}, waiting up to 10 s for one);
 * {@code /publish/{pub}/{sub}/0/{channel}/0/{json}}; {@code /v2/history/sub-key/{sub}/channel/{channel}?count=&start=
 * &end=&reverse=&include_token=}; presence calls are acknowledged. The auth key must be a user's of the key's event,
 * who may read their targeted channel and read and write the channels they belong to; else 403</li>
 * </ul>
 */
final class MessagingRelay {

    private static final long POLL_MILLIS = 10_000;

    private final Object lock;
    /** event oid -> user oid -> auth key, for the users who pinged */
    private final Map<String, Map<String, String>> authKeys = new LinkedHashMap<>();
    /** event oid -> channel name -> channel */
    private final Map<String, Map<String, JSONObject>> channels = new LinkedHashMap<>();
    /** channel name -> its messages in order: {"tt", "uuid", "payload"} */
    private final Map<String, List<JSONObject>> messages = new LinkedHashMap<>();
    private long lastTimetoken;
    private int nextChannel = 1;

    MessagingRelay(Object lock) {
        this.lock = lock;
    }

    /** Whether the path's segments are a PubNub call. */
    static boolean isPubNub(String[] s) {
        return s.length >= 2 && ("time".equals(s[0]) || "publish".equals(s[0])
                || "v2".equals(s[0]) && List.of("subscribe", "history", "presence").contains(s[1]));
    }

    /** {@code .../messaging/...} of the event; {@code r} are the path's segments after the event's. */
    void api(HttpExchange exchange, String method, String eventOid, String[] r, String body, JSONObject user)
            throws IOException, JSONException {
        String action = r.length > 1 ? r[1] : "";
        String me = user == null ? null : user.getString("oid");
        if (me == null) {
            LocalServer.send(exchange, 401, LocalServer.error("missing or invalid Access-Token"));
        } else if ("ping".equals(action) && "POST".equals(method)) {
            authKeys.computeIfAbsent(eventOid, e -> new LinkedHashMap<>()).computeIfAbsent(me, u -> "auth-" + UUID.randomUUID());
            LocalServer.send(exchange, 200, new JSONObject().put("status", "ok").toString());
        } else if ("subscribe".equals(action) && "GET".equals(method)) {
            String auth = authKeys.getOrDefault(eventOid, Map.of()).get(me);
            if (auth == null) {
                LocalServer.send(exchange, 403, LocalServer.error("messaging is not activated for the user: ping first"));
                return;
            }
            JSONArray mine = new JSONArray();
            for (JSONObject channel : channels(eventOid).values()) {
                if (members(channel).contains(me)) {
                    mine.put(channel);
                }
            }
            JSONObject credentials = new JSONObject().put("publish_key", "pub-c-" + eventOid).put("subscribe_key", "sub-c-" + eventOid)
                    .put("auth_key", auth);
            LocalServer.send(exchange, 200, new JSONObject().put("results", new JSONObject().put("credentials", credentials)
                    .put("targeted_channel_id", targeted(me)).put("channels", mine)).toString());
        } else if ("channels".equals(action) && r.length == 3 && "GET".equals(method)) {
            JSONObject channel = channels(eventOid).get(r[2]);
            if (channel == null || !members(channel).contains(me)) {
                LocalServer.send(exchange, 404, LocalServer.error("no channel " + r[2] + " of the user"));
            } else {
                LocalServer.send(exchange, 200, new JSONObject().put("results", channel).toString());
            }
        } else if ("channels".equals(action) && r.length == 2 && "POST".equals(method)) {
            JSONArray users = new JSONObject(body.isBlank() ? "{}" : body).optJSONArray("users");
            if (users == null || users.length() == 0) {
                LocalServer.send(exchange, 400, LocalServer.error("a channel needs other users"));
                return;
            }
            List<String> others = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                others.add(users.getString(i));
            }
            LocalServer.send(exchange, 201, new JSONObject().put("results", open(eventOid, me, others)).toString());
        } else {
            LocalServer.send(exchange, 404, LocalServer.error("no such endpoint: " + method + " messaging/" + action));
        }
    }

    /** The channel of the user with just the others, opened (and announced to the others) if they have none. */
    JSONObject open(String eventOid, String me, List<String> others) throws JSONException {
        Set<String> wanted = new HashSet<>(others);
        wanted.add(me);
        for (JSONObject channel : channels(eventOid).values()) {
            if (members(channel).equals(wanted)) {
                return channel;
            }
        }
        String name = "channel-" + eventOid + "-" + nextChannel++;
        JSONArray users = new JSONArray();
        for (String oid : wanted) {
            users.put(new JSONObject().put("oid", oid).put("status", "enabled"));
        }
        JSONObject channel = new JSONObject().put("channel_oid", name).put("event_oid", eventOid).put("users", users);
        channels(eventOid).put(name, channel);
        for (String other : others) {
            publish(targeted(other), me, new JSONObject().put("message_type", "new channel").put("metadata", new JSONObject()
                    .put("sender_oid", me).put("receiver_oid", other).put("channel_name", name)).toString());
        }
        return channel;
    }

    /** Keeps the message on the channel and wakes the subscribers; returns its time token. */
    long publish(String channel, String uuid, String payload) throws JSONException {
        lastTimetoken = Math.max(System.currentTimeMillis() * 10_000, lastTimetoken + 1);
        messages.computeIfAbsent(channel, c -> new ArrayList<>()).add(new JSONObject().put("tt", lastTimetoken)
                .put("uuid", uuid).put("payload", payload));
        lock.notifyAll();
        return lastTimetoken;
    }

    /** The texts published on the event's channel of just these users, in order. */
    List<String> texts(String eventOid, Set<String> users) throws JSONException {
        List<String> texts = new ArrayList<>();
        for (JSONObject channel : channels(eventOid).values()) {
            if (members(channel).equals(users)) {
                for (JSONObject message : messages.getOrDefault(channel.getString("channel_oid"), List.of())) {
                    JSONObject payload = new JSONObject(message.getString("payload"));
                    texts.add(payload.optJSONObject("nameValuePairs") != null
                            ? payload.getJSONObject("nameValuePairs").optString("text") : payload.optString("text"));
                }
            }
        }
        return texts;
    }

    /** A PubNub call, from its raw (still encoded) path. */
    void pubnub(HttpExchange exchange, String rawPath, Map<String, String> query) throws IOException, JSONException,
            InterruptedException {
        String[] s = rawPath.replaceAll("^/+", "").split("/");
        for (int i = 0; i < s.length; i++) {
            s[i] = URLDecoder.decode(s[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        if ("time".equals(s[0])) {
            LocalServer.send(exchange, 200, new JSONArray().put(Math.max(System.currentTimeMillis() * 10_000, lastTimetoken)).toString());
            return;
        }
        if ("presence".equals(s[1])) {
            LocalServer.send(exchange, 200, new JSONObject().put("status", 200).put("message", "OK").put("service", "Presence").toString());
            return;
        }
        String subKey = "publish".equals(s[0]) ? s[2] : "history".equals(s[1]) ? s[3] : s[2];
        String eventOid = subKey.startsWith("sub-c-") ? subKey.substring("sub-c-".length()) : "";
        String user = authKeys.getOrDefault(eventOid, Map.of()).entrySet().stream()
                .filter(e -> e.getValue().equals(query.get("auth"))).map(Map.Entry::getKey).findFirst().orElse(null);
        List<String> wanted = List.of(("publish".equals(s[0]) ? s[4] : "history".equals(s[1]) ? s[5] : s[3]).split(","));
        List<String> refused = new ArrayList<>();
        for (String channel : wanted) {
            JSONObject known = channels(eventOid).get(channel);
            boolean readOnly = !"publish".equals(s[0]) && channel.equals(targeted(user));
            if (user == null || !readOnly && (known == null || !members(known).contains(user))) {
                refused.add(channel);
            }
        }
        if (!refused.isEmpty()) {
            LocalServer.send(exchange, 403, new JSONObject().put("status", 403).put("error", true).put("message", "Forbidden")
                    .put("service", "Access Manager").put("payload", new JSONObject().put("channels", new JSONArray(refused))).toString());
        } else if ("publish".equals(s[0])) {
            long tt = publish(wanted.get(0), query.getOrDefault("uuid", user), s[6]);
            LocalServer.send(exchange, 200, new JSONArray().put(1).put("Sent").put(String.valueOf(tt)).toString());
        } else if ("history".equals(s[1])) {
            history(exchange, wanted.get(0), query);
        } else {
            subscribe(exchange, subKey, wanted, Long.parseLong(query.getOrDefault("tt", "0")));
        }
    }

    private void subscribe(HttpExchange exchange, String subKey, List<String> wanted, long since) throws IOException,
            JSONException, InterruptedException {
        long until = System.currentTimeMillis() + POLL_MILLIS;
        JSONArray found = new JSONArray();
        long last = since == 0 ? Math.max(System.currentTimeMillis() * 10_000, lastTimetoken) : since;
        while (since != 0 && found.length() == 0 && System.currentTimeMillis() < until) {
            for (String channel : wanted) {
                for (JSONObject message : messages.getOrDefault(channel, List.of())) {
                    if (message.getLong("tt") > since) {
                        found.put(new JSONObject().put("a", "1").put("f", 0).put("c", channel).put("b", channel)
                                .put("i", message.getString("uuid")).put("k", subKey).put("d", value(message.getString("payload")))
                                .put("p", new JSONObject().put("t", String.valueOf(message.getLong("tt"))).put("r", 1)));
                        last = Math.max(last, message.getLong("tt"));
                    }
                }
            }
            if (found.length() == 0) {
                lock.wait(Math.max(1, until - System.currentTimeMillis()));
            }
        }
        LocalServer.send(exchange, 200, new JSONObject().put("t", new JSONObject().put("t", String.valueOf(last)).put("r", 1))
                .put("m", found).toString());
    }

    private void history(HttpExchange exchange, String channel, Map<String, String> query) throws IOException, JSONException {
        long start = Long.parseLong(query.getOrDefault("start", "0"));
        long end = Long.parseLong(query.getOrDefault("end", "0"));
        List<JSONObject> slice = new ArrayList<>();
        for (JSONObject message : messages.getOrDefault(channel, List.of())) {
            if ((start == 0 || message.getLong("tt") < start) && message.getLong("tt") >= end) {
                slice.add(message);
            }
        }
        int count = Math.min(Integer.parseInt(query.getOrDefault("count", "100")), slice.size());
        slice = "true".equals(query.get("reverse")) ? slice.subList(0, count) : slice.subList(slice.size() - count, slice.size());
        JSONArray items = new JSONArray();
        for (JSONObject message : slice) {
            Object payload = value(message.getString("payload"));
            items.put("true".equals(query.get("include_token"))
                    ? new JSONObject().put("message", payload).put("timetoken", message.getLong("tt")) : payload);
        }
        LocalServer.send(exchange, 200, new JSONArray().put(items).put(slice.isEmpty() ? 0 : slice.get(0).getLong("tt"))
                .put(slice.isEmpty() ? 0 : slice.get(slice.size() - 1).getLong("tt")).toString());
    }

    private Map<String, JSONObject> channels(String eventOid) {
        return channels.computeIfAbsent(eventOid, e -> new LinkedHashMap<>());
    }

    private static Set<String> members(JSONObject channel) throws JSONException {
        Set<String> members = new HashSet<>();
        JSONArray users = channel.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            members.add(users.getJSONObject(i).getString("oid"));
        }
        return members;
    }

    private static String targeted(String userOid) {
        return "targeted-" + userOid;
    }

    /** A JSON text's value (object, array, string, number...). */
    private static Object value(String json) throws JSONException {
        return new org.json.JSONTokener(json).nextValue();
    }
}

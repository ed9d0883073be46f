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
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's back end: a small HTTP server on 127.0.0.1 that answers the CompassUriBuilder paths
 * (the part after the host tag, e.g. {@code <v3>/api/events/{eventOid}/notes}) from its own in-memory data.
 * Every answer is computed from the request and that data. It records the last requests it got (method,
 * path, headers, body) so that tests can check what the app sent.
 * <ul>
 * <li>{@code GET /api/events}: the events, as a JSON array</li>
 * <li>{@code GET /api/events/{eventOid}/theme}: the event's theme; 404 for an unknown event</li>
 * <li>{@code GET /api/events/{eventOid}/user}: the user that the {@code Access-Token} header names; 401 when it
 * is missing or not one the server issued ({@link #issueToken})</li>
 * <li>{@code POST /api/events/{eventOid}/notes}: stores the JSON body with an assigned {@code oid} and answers
 * 201 with the stored record; {@code GET} of the same path lists the stored notes</li>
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

    private static final Pattern EVENT_PATH = Pattern.compile("/api/events/([^/]+)/([a-z_]+)");
    private static final int RECORDED = 20;

    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> notes = new LinkedHashMap<>();
    private final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    private final Deque<Recorded> requests = new ArrayDeque<>();
    private final AtomicInteger nextOid = new AtomicInteger(1);
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    public LocalServer() {
        addEvent("evt-spring", "Spring Summit", "#2E7D32");
        addEvent("evt-autumn", "Autumn Forum", "#E65100");
    }

    private void addEvent(String oid, String name, String color) {
        try {
            events.put(oid, new JSONObject().put("oid", oid).put("name", name).put("primaryColor", color));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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

    /** Issues an access token for a user of the event; the user endpoint accepts it from then on. */
    public synchronized String issueToken(String eventOid, String userName) throws JSONException {
        String token = "tok-" + nextOid.getAndIncrement();
        tokens.put(token, new JSONObject().put("oid", "user-" + token).put("eventOid", eventOid).put("name", userName));
        return token;
    }

    /** @return the last request received, or null */
    public synchronized Recorded lastRequest() {
        return requests.peekLast();
    }

    /** @return the requests received (at most the last 20), oldest first */
    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String body = read(exchange.getRequestBody());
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
            answer(exchange, exchange.getRequestMethod(), uri.getPath(), body);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (JSONException e) {
            send(exchange, 400, error("invalid JSON: " + e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, String method, String path, String body) throws IOException, JSONException {
        if ("/api/events".equals(path) && "GET".equals(method)) {
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (JSONObject event : events.values()) {
                    list.put(new JSONObject().put("oid", event.getString("oid")).put("name", event.getString("name")));
                }
            }
            send(exchange, 200, list.toString());
            return;
        }
        Matcher matcher = EVENT_PATH.matcher(path);
        if (!matcher.matches()) {
            send(exchange, 404, error("no such endpoint: " + method + " " + path));
            return;
        }
        String eventOid = matcher.group(1);
        String resource = matcher.group(2);
        synchronized (this) {
            JSONObject event = events.get(eventOid);
            if (event == null) {
                send(exchange, 404, error("unknown event " + eventOid));
            } else if ("theme".equals(resource) && "GET".equals(method)) {
                send(exchange, 200, new JSONObject().put("eventOid", eventOid).put("title", event.getString("name"))
                        .put("primaryColor", event.getString("primaryColor")).toString());
            } else if ("user".equals(resource) && "GET".equals(method)) {
                JSONObject user = tokens.get(exchange.getRequestHeaders().getFirst("Access-Token"));
                if (user == null || !eventOid.equals(user.getString("eventOid"))) {
                    send(exchange, 401, error("missing or invalid Access-Token"));
                } else {
                    send(exchange, 200, new JSONObject(user.toString()).put("eventName", event.getString("name")).toString());
                }
            } else if ("notes".equals(resource) && "POST".equals(method)) {
                JSONObject note = new JSONObject(body.isEmpty() ? "{}" : body);
                note.put("oid", "note-" + nextOid.getAndIncrement()).put("eventOid", eventOid);
                notes.computeIfAbsent(eventOid, key -> new ArrayList<>()).add(note);
                send(exchange, 201, note.toString());
            } else if ("notes".equals(resource) && "GET".equals(method)) {
                send(exchange, 200, new JSONArray(notes.getOrDefault(eventOid, new ArrayList<>())).toString());
            } else {
                send(exchange, 404, error("no such endpoint: " + method + " " + path));
            }
        }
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

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the app's news server (the one api.ApiClient calls): serves categories, leagues, clubs, news
// by rubric/language/page, articles, topics, videos, comments, users and push registrations from the data set
// in stubs/server/data, keeps what it is sent (users, comments, votes, views, push registrations) in memory,
// serves the article pages and images of that folder under /files/, and starts the socket.io side (SocketRelay).
package com.peltara.fba.footaddict.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each request runs on its own daemon thread, but route, hold, vote and addComment all synchronize
 * on this object, so the data tree, votes, push and lastId change under one lock. Stored objects
 * are edited in place, so every change lasts as long as this instance.
 */
public class NewsServer {
    /**
     * Pages of news and videos hold 3 items: page n covers sorted indices (n-1)*3 to n*3-1, so
     * page 2 gives items 3 to 5.
     */
    static final int PAGE_SIZE = 3;

    private final File dir;
    private final HttpServer http;
    private final SocketRelay relay;
    private final JsonObject data;
    /**
     * Keyed by kind + field + id (for example "news" + "like" + "n1" gives "newsliken1"), each set
     * holds the user ids that voted, so one user counts once per item and field.
     */
    private final Map<String, Set<String>> votes = new HashMap<>();
    /**
     * Push registrations are keyed by their "id" member, so posting the same id again replaces the
     * earlier one.
     */
    private final JsonObject push = new JsonObject();
    /**
     * One counter serves both new user ids ("u101", ...) and comment ids ("k102", ...), so the
     * first generated id is 101 and no two generated ids share a number.
     */
    private int lastId = 100;
    /**
     * idle() reads active and lastRequest without the lock, which is why one is atomic and the
     * other volatile.
     */
    private final AtomicInteger active = new AtomicInteger();
    private volatile long lastRequest = System.currentTimeMillis();
    private boolean held;
    public final String url;
    public final String socketUrl;

    /** Starts the HTTP server and the socket.io server on free local ports, with the data of dir. */
    public NewsServer(File dir) throws IOException {
        // The directory is made canonical so the prefix check in handle compares fully resolved
        // paths.
        this.dir = dir.getCanonicalFile();
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; url is
        // built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8);
        // Each "{base}" in data.json is replaced by this server's URL before parsing, so the data
        // can hold absolute links to /files/ without knowing the port.
        data = new JsonParser().parse(text.replace("{base}", url)).getAsJsonObject();
        http.createContext("/", this::handle);
        // Daemon threads keep a waiting or running handler from holding the JVM open once the test
        // ends.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "NewsServer");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        relay = new SocketRelay(this);
        // socketUrl is read only after the relay has been built with this server.
        socketUrl = relay.url;
    }

    public void stop() {
        relay.stop();
        http.stop(0);
    }

    /** While held, requests wait before they are answered; a release counts as activity for idle(). */
    public synchronized void hold(boolean on) {
        // notifyAll wakes the handlers that wait in handle. Resetting lastRequest means idle()
        // stays false for a full quiet period after a release, even if no request arrives.
        held = on;
        lastRequest = System.currentTimeMillis();
        notifyAll();
    }

    /** True when no request is running and none came for quietMillis. */
    public boolean idle(long quietMillis) {
        // With quietMillis 2000 and the last request finished at time t, this turns true at t +
        // 2000 if nothing is running then.
        return active.get() == 0 && System.currentTimeMillis() - lastRequest >= quietMillis;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The request is counted before it waits on hold, so held requests keep idle() false.
        active.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                // The loop re-checks held after each wake-up, because hold(true) may have been
                // called again before this thread got the lock; wait releases the lock meanwhile.
                while (held) {
                    wait();
                }
            }
            if (path.startsWith("/files/")) {
                // substring(7) drops "/files/". Resolving to a canonical path and checking it
                // still starts with dir keeps ".." segments from reaching files outside the
                // folder; a missing file or a directory gives 404.
                File file = new File(dir, path.substring(7)).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(dir.getPath())) {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            // A pair without '=' or with an empty key is dropped. Only values are URL-decoded, and
            // a repeated key keeps its last value.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            // The body is read for every method; a GET gives an empty string.
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement reply;
            synchronized (this) {
                // The path is split after its leading slash, so "/news/n1/view" becomes ["news",
                // "n1", "view"].
                reply = route(exchange.getRequestMethod(), path.substring(1).split("/"), query, body);
            }
            if (reply == null) {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any exception from routing, such as a non-numeric page, a malformed JSON body or a
            // missing field, gives 500 with the exception text.
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            // lastRequest is set before active drops, so idle() never sees zero running requests
            // together with a stale time.
            lastRequest = System.currentTimeMillis();
            active.decrementAndGet();
        }
    }

    private JsonElement route(String method, String[] p, Map<String, String> q, String body) {
        // The key uses the first and third path segments, and the second segment is the id: "POST
        // /news/n1/view" routes as "POST news/view" with id "n1", while "GET /news" routes as "GET
        // news" with a null id.
        String what = method + " " + p[0] + (p.length > 2 ? "/" + p[2] : "");
        String id = p.length > 1 ? p[1] : null;
        String lang = q.getOrDefault("langue", "");
        // A missing "page" means page 1; a non-numeric value throws and gives 500. An empty langue
        // means all languages.
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        JsonObject reply = new JsonObject();
        switch (what) {
            case "GET categories":
                JsonArray categories = new JsonArray();
                for (JsonElement element : list("categories")) {
                    // The category is copied so that filtering its sources leaves the stored data
                    // untouched.
                    JsonObject category = copy(element.getAsJsonObject());
                    JsonArray sources = new JsonArray();
                    for (JsonElement source : category.has("sources") ? category.getAsJsonArray("sources") : new JsonArray()) {
                        JsonObject found = find("sources", source.getAsString());
                        // A source is kept when no language is asked for or when the asked
                        // language starts with the source's own, so "fr-FR" keeps "fr" sources.
                        if (lang.isEmpty() || lang.startsWith(found.get("langue").getAsString())) {
                            sources.add(found);
                        }
                    }
                    category.add("sources", sources);
                    categories.add(category);
                }
                reply.add("categories", categories);
                return reply;
            case "GET leagues":
                reply.add("ligues", list("ligues"));
                return reply;
            case "GET clubs":
                reply.add("clubs", list("clubs"));
                return reply;
            case "GET news":
                if (id != null) {
                    JsonObject news = find("news", id);
                    if (news == null) {
                        return null;
                    }
                    reply.add("news", article(news));
                    return reply;
                }
                // The rubric asked for counts together with the direct children of a category with
                // that id. A missing rubrique puts null in the set, which matches no news.
                Set<String> rubrics = new HashSet<>();
                rubrics.add(q.get("rubrique"));
                for (JsonElement category : list("categories")) {
                    if (category.getAsJsonObject().get("id").getAsString().equals(q.get("rubrique")) && category.getAsJsonObject().has("children")) {
                        for (JsonElement child : category.getAsJsonObject().getAsJsonArray("children")) {
                            rubrics.add(child.getAsJsonObject().get("id").getAsString());
                        }
                    }
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement news : list("news")) {
                    if (rubrics.contains(news.getAsJsonObject().get("rubrique").getAsString()) && speaks(news.getAsJsonObject(), lang)) {
                        found.add(news.getAsJsonObject());
                    }
                }
                // The sort compares published_at as strings, newest first, which orders correctly
                // only while every date uses one fixed-width format.
                found.sort((a, b) -> b.get("published_at").getAsString().compareTo(a.get("published_at").getAsString()));
                JsonArray items = new JsonArray();
                JsonArray fluxs = new JsonArray();
                // Both bounds are capped at the list size: with 7 items, page 3 gives index 6 only
                // and page 4 gives an empty page. Page 0 or below gives a negative start, which
                // throws and answers 500.
                for (JsonObject news : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
                    JsonObject item = article(news);
                    items.add(item);
                    // JsonArray.contains compares by value, so the page lists each distinct flux
                    // once, in first-seen order.
                    if (!fluxs.contains(item.get("flux"))) {
                        fluxs.add(item.get("flux"));
                    }
                }
                reply.add("news", items);
                reply.add("fluxs", fluxs);
                return reply;
            case "POST news/view":
                JsonObject viewed = find("news", id);
                if (viewed == null) {
                    return null;
                }
                // The count is written into the stored article, so later reads return the new
                // value; the article must already have a "view" member.
                viewed.addProperty("view", viewed.get("view").getAsInt() + 1);
                reply.add("view", viewed.get("view"));
                return reply;
            case "GET news/comments":
                JsonArray comments = new JsonArray();
                for (JsonElement comment : list("comments")) {
                    if (comment.getAsJsonObject().get("news").getAsString().equals(id)) {
                        JsonObject shown = copy(comment.getAsJsonObject());
                        // The user id is swapped for the stored user object, or JSON null when
                        // that user is unknown. An unknown article gives an empty list, not a 404.
                        shown.add("user", find("users", shown.get("user").getAsString()));
                        comments.add(shown);
                    }
                }
                reply.add("comments", comments);
                return reply;
            case "GET topics":
                JsonArray topic = new JsonArray();
                for (JsonElement news : list("news")) {
                    JsonObject item = news.getAsJsonObject();
                    if (item.has("topic_id") && item.get("topic_id").getAsString().equals(id) && speaks(item, lang)) {
                        topic.add(article(item));
                    }
                }
                // Unlike the other routes, topics answers with a bare array instead of a wrapping
                // object.
                return topic;
            case "GET videos":
                List<JsonObject> videos = new ArrayList<>();
                for (JsonElement video : list("videos")) {
                    String tag = video.getAsJsonObject().get("tag").getAsString();
                    // A video matches when its tag equals the youtube or the vine parameter; an
                    // absent parameter matches nothing.
                    if (tag.equals(q.get("youtube")) || tag.equals(q.get("vine"))) {
                        videos.add(video.getAsJsonObject());
                    }
                }
                videos.sort((a, b) -> b.get("published_at").getAsString().compareTo(a.get("published_at").getAsString()));
                JsonArray videoPage = new JsonArray();
                for (JsonObject video : videos.subList(Math.min(videos.size(), (page - 1) * PAGE_SIZE), Math.min(videos.size(), page * PAGE_SIZE))) {
                    videoPage.add(video);
                }
                reply.add("videos", videoPage);
                return reply;
            case "POST users":
                JsonObject sent = new JsonParser().parse(body).getAsJsonObject();
                sent.remove("_format");
                JsonObject user = null;
                // The keys are tried in this order and every match overwrites the previous one, so
                // when ids point to different users the twitter_id match wins, and within one key
                // the last matching user in the list wins.
                for (String key : new String[]{"facebook_id", "google_id", "twitter_id"}) {
                    for (JsonElement known : list("users")) {
                        if (sent.has(key) && sent.get(key).equals(known.getAsJsonObject().get(key))) {
                            user = known.getAsJsonObject();
                        }
                    }
                }
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("id", "u" + ++lastId);
                    list("users").add(user);
                }
                // Every sent field overwrites the stored one, so the user keeps whatever the
                // latest post said.
                for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                    user.add(field.getKey(), field.getValue());
                }
                // premium becomes true only when the sent value reads as "true" (JSON true or the
                // string); otherwise it is set to false, even for a user stored as premium.
                user.addProperty("premium", "true".equals(sent.has("premium") ? sent.get("premium").getAsString() : null));
                reply.add("user", user);
                return reply;
            case "GET users":
                JsonObject known = find("users", id);
                if (known == null) {
                    return null;
                }
                reply.add("user", known);
                return reply;
            case "POST push":
                JsonObject registration = new JsonParser().parse(body).getAsJsonObject();
                push.add(registration.get("id").getAsString(), registration);
                // The whole body is stored under its id and echoed back; a body without id throws
                // and answers 500.
                return registration;
            case "GET push":
                return push.get(id);
            case "DELETE push":
                // Deleting a known registration answers with an empty object, and an unknown one
                // answers with 404.
                return push.remove(id) == null ? null : reply;
            case "POST purchases":
                // The store cannot be asked from here, so no purchase is ever confirmed.
                reply.addProperty("valid", false);
                return reply;
            default:
                // Unknown paths, and methods not listed, such as PUT, answer with 404.
                return null;
        }
    }

    /** An article as the app reads it: its page URL, flux (source, rubric) and live counts. */
    private JsonObject article(JsonObject news) {
        // The copy lets source and rubrique be moved into flux without changing the stored
        // article.
        JsonObject item = copy(news);
        String id = item.get("id").getAsString();
        item.addProperty("url", url + "/files/pages/" + id + ".html");
        JsonObject flux = new JsonObject();
        flux.add("source", find("sources", item.remove("source").getAsString()));
        JsonObject rubric = new JsonObject();
        rubric.add("id", item.remove("rubrique"));
        flux.add("rubrique", rubric);
        item.add("flux", flux);
        int comments = 0;
        for (JsonElement comment : list("comments")) {
            // Comment counts are recomputed on every call from the comment list, so newly posted
            // comments show at once.
            comments += comment.getAsJsonObject().get("news").getAsString().equals(id) ? 1 : 0;
        }
        item.addProperty("comments", comments);
        if (item.has("topic_id")) {
            int count = 0;
            for (JsonElement other : list("news")) {
                // The count includes the article itself, so three articles sharing one topic_id
                // each get topic_count 3.
                count += item.get("topic_id").equals(other.getAsJsonObject().get("topic_id")) ? 1 : 0;
            }
            item.addProperty("topic_count", count);
        }
        return item;
    }

    /** Adds or takes back one user's like or dislike ("like"/"dislike") on a news or comment; null if nothing changed. */
    synchronized Integer vote(String kind, String id, String userId, String field, boolean add) {
        JsonObject item = find(kind, id);
        if (item == null || userId == null) {
            return null;
        }
        // kind is the name of a data list ("news" or "comments"), and field is the counter to
        // change.
        Set<String> users = votes.computeIfAbsent(kind + field + id, k -> new HashSet<>());
        // A repeated like by the same user, or taking back a vote that was never given, changes
        // nothing and returns null.
        if (add ? !users.add(userId) : !users.remove(userId)) {
            return null;
        }
        // A missing field counts as 0 and the result never drops below 0: a stored like of 4 plus
        // one vote gives 5.
        int count = Math.max(0, (item.has(field) ? item.get(field).getAsInt() : 0) + (add ? 1 : -1));
        item.addProperty(field, count);
        return count;
    }

    /** Stores a comment posted on a known article; an unknown author is stored as a new user. */
    synchronized JsonObject addComment(String newsId, String userId, String firstName, String lastName, String picture, String text) {
        if (find("news", newsId) == null || text == null) {
            return null;
        }
        // A null or unknown author becomes a new stored user, keeping the given id or taking "u"
        // plus the next counter value; null names or picture are stored as JSON null.
        if (userId == null || find("users", userId) == null) {
            JsonObject user = new JsonObject();
            user.addProperty("id", userId != null ? userId : "u" + ++lastId);
            user.addProperty("first_name", firstName);
            user.addProperty("last_name", lastName);
            user.addProperty("picture", picture);
            list("users").add(user);
            userId = user.get("id").getAsString();
        }
        // The "Z" pattern writes the offset, so with UTC every date ends in "+0000".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "k" + ++lastId);
        comment.addProperty("news", newsId);
        comment.addProperty("user", userId);
        comment.addProperty("date", format.format(new Date()));
        comment.addProperty("content", text);
        comment.addProperty("like", 0);
        comment.addProperty("dislike", 0);
        list("comments").add(comment);
        return comment;
    }

    private boolean speaks(JsonObject news, String lang) {
        for (JsonElement language : news.getAsJsonArray("langue")) {
            // A request language such as "en-GB" matches an article listed as "en". With no match,
            // the article counts only when no language was asked for.
            if (lang.startsWith(language.getAsString())) {
                return true;
            }
        }
        return lang.isEmpty();
    }

    private static JsonObject copy(JsonObject object) {
        // A round trip through text gives a deep copy, so edits to it never reach the stored data.
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    private JsonArray list(String name) {
        // The stored array itself is returned, so adding to it changes the data set.
        return data.getAsJsonArray(name);
    }

    /**
     * A linear search by id that returns the stored object, so callers' edits persist; a null id
     * finds nothing.
     */
    private JsonObject find(String name, String id) {
        for (JsonElement element : list(name)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reading stops when read returns 0 or -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is sent up front, so the response has a fixed length, and close ends the
        // exchange.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

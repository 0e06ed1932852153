/*
 * Sends HTTP requests to the news server through fetch, which joins a path to
 * AppConstants.serverUrl, sends an optional UTF-8 JSON body and returns the reply text or throws
 * on a non-2xx answer. Static methods start their own thread: send only logs its errors, while
 * loadUser, loadComments and loadNewsTopic always post a Payload to the main thread. Instance
 * methods run on the caller's thread and post their results into the club or league Event, or to
 * their listeners, on the main thread. The query values, including the session language, are
 * URL-encoded by q.
 */
package com.peltara.fba.footaddict.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.callback.ErrorListener;
import com.peltara.fba.footaddict.callback.WarningListener;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Payload;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.parser.CategoryParser;
import com.peltara.fba.footaddict.parser.JsonParser;
import com.peltara.fba.footaddict.parser.LeagueParser;
import com.peltara.fba.footaddict.parser.NewsParser;
import com.peltara.fba.footaddict.parser.TeamParser;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Calls the news server at AppConstants.serverUrl. Instance methods are called from worker threads
 * and do the request there; static ones start their own thread. Listeners are called on the main
 * thread, except the CompletionListener of loadCatalog.
 */
public class ApiClient {

    private static ApiClient instance;

    /**
     * One shared instance, created lazily under the class lock.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Categories, then leagues, then clubs: each parser looks up what the one before filled. */
    public void loadCatalog(CompletionListener listener) {
        // The session lists are emptied first, so after a failure they hold only what the parsers
        // filled before the exception.
        try {
            String lang = lang();
            SessionManager.categories.clear();
            SessionManager.leagues.clear();
            SessionManager.clubs.clear();
            // Leagues are parsed after categories and clubs after leagues, because each parser
            // looks up entries the previous one added to SessionManager.
            CategoryParser.parseCategories(fetch("GET", "/categories?langue=" + lang, null));
            LeagueParser.parseLeagues(fetch("GET", "/leagues?langue=" + lang, null));
            TeamParser.parseClubs(fetch("GET", "/clubs?langue=" + lang, null));
        } catch (Exception e) {
            Log.e("ApiClient", "loadCatalog", e);
            listener.onLoadFailed(e.toString());
            return;
        }
        // Reached only when all three requests and parses succeed; both callbacks run on the
        // calling thread.
        listener.onLoaded();
    }

    /** Posts the saved profile; the reply (the server's user) goes to the listener. */
    public static void loadUser(Activity activity, final ResponseListener listener) {
        final Context context = activity.getApplicationContext();
        background(new Runnable() {
            @Override
            public void run() {
                Payload payload = new Payload();
                // On failure payload.body stays null, and the listener is still called with that
                // payload.
                try {
                    payload.body = fetch("POST", "/users", JsonParser.writeUser(SessionManager.loadAccount(context)));
                } catch (Exception e) {
                    Log.e("ApiClient", "loadUser", e);
                }
                respond(listener, payload);
            }
        });
    }

    public static void deleteToken(final String oldRegistrationId) {
        send("DELETE", "/push/" + q(oldRegistrationId), null);
    }

    public void postToken(String pushUserId, ArrayList<Settings> settings) {
        // Without a push user id no request is made; otherwise the body is {"id", "langue",
        // "settings"} with settings serialised by Gson.
        if (pushUserId == null) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", pushUserId);
        body.addProperty("langue", lang());
        body.add("settings", new Gson().toJsonTree(settings));
        send("POST", "/push", body.toString());
    }

    public static void markViewed(String newsId) {
        send("POST", "/news/" + q(newsId) + "/view", null);
    }

    public static void loadComments(final String newsId, final int page, final ResponseListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                Payload payload = new Payload();
                try {
                    payload.body = fetch("GET", "/news/" + q(newsId) + "/comments?page=" + page, null);
                    // Runs only if the fetch succeeded; if parsing throws, the payload carries the
                    // body but no value.
                    payload.value = JsonParser.readComments(payload);
                } catch (Exception e) {
                    Log.e("ApiClient", "loadComments", e);
                }
                respond(listener, payload);
            }
        });
    }

    public static void loadNewsTopic(final String topicId, final ResponseListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                Payload payload = new Payload();
                try {
                    payload.body = fetch("GET", "/topics/" + q(topicId) + "?langue=" + lang(), null);
                    payload.value = NewsParser.parseNewsList(payload.body);
                } catch (Exception e) {
                    Log.e("ApiClient", "loadNewsTopic", e);
                }
                respond(listener, payload);
            }
        });
    }

    /** Opens the article in WebviewActivity, with the club id, else the league id. */
    public void openArticle(Activity activity, String newsId, Match club, Team league) {
        try {
            // Runs on the caller's thread; any failure is only logged and no activity is started.
            Article article = NewsParser.parseNewsItem(fetch("GET", "/news/" + q(newsId), null), null);
            if (article != null && activity != null) {
                Intent intent = new Intent(activity, WebviewActivity.class).putExtra("news", article);
                // When both are given, the club id is sent and the league id is not.
                if (club != null) {
                    intent.putExtra("club", club.getId());
                } else if (league != null) {
                    intent.putExtra("ligue", league.getId());
                }
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("ApiClient", "openArticle", e);
        }
    }

    /** Page 1 replaces the event's articles, later pages add the ones not yet there. */
    public void loadNews(final ErrorListener listener, Category category, final int page, Match club, Team league) {
        // The club takes precedence over the league as the Event that receives the results.
        final Event target = club != null ? club : league;
        try {
            final ArrayList<Article> news = NewsParser.parseNews(fetch("GET", "/news?rubrique=" + q(category.getName())
                    + "&page=" + page + "&langue=" + lang(), null));
            onMain(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Article> articles = target.getArticles();
                    // Any page of 1 or less replaces the list. For example, page 2 returning [a,
                    // b] when a is already held appends only b, by Article equality.
                    if (page <= 1) {
                        articles.clear();
                    }
                    for (Article article : news) {
                        if (!articles.contains(article)) {
                            articles.add(article);
                        }
                    }
                    listener.onNewsLoaded();
                }
            });
        } catch (final Exception e) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e.toString());
                }
            });
        }
    }

    public void loadVideos(final WarningListener listener, String youtubeTag, String vineTag, final int page, Match club, Team league) {
        final Event target = club != null ? club : league;
        try {
            Payload payload = new Payload();
            payload.body = fetch("GET", "/videos?youtube=" + q(youtubeTag) + "&vine=" + q(vineTag) + "&page=" + page, null);
            final ArrayList<NewsItem> videos = JsonParser.readVideos(payload);
            onMain(new Runnable() {
                @Override
                public void run() {
                    ArrayList<NewsItem> events = target.getEvents();
                    // Unlike loadNews, videos are appended without a duplicate check, and the
                    // merged list is then re-sorted newest first.
                    if (page <= 1) {
                        events.clear();
                    }
                    events.addAll(videos);
                    AppFlavorLookup.sortByDateDescending(events);
                    listener.onVideosLoaded();
                }
            });
        } catch (final Exception e) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onWarning(e.toString());
                }
            });
        }
    }

    /** One request; a path starting with "/" is on the server. Answers other than 2xx throw. */
    public static String fetch(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("/") ? AppConstants.serverUrl + url : url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Connecting and reading may each take up to 15 seconds before the call throws.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setDoOutput(true);
                // The JSON content type is set only when there is a body to write.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps the hundreds digit: 404 gives 4 and throws, while 204 passes
            // and returns an empty string.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + method + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
            // loop ends only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 only once the whole reply has been read, so a
            // multi-byte character split between reads comes out intact.
            return text.toString("UTF-8");
        } finally {
            // Runs on every path, including the non-2xx throw.
            connection.disconnect();
        }
    }

    private static void send(final String method, final String path, final String body) {
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(method, path, body);
                } catch (IOException e) {
                    // Failures are only logged, so callers of send never learn the outcome.
                    Log.e("ApiClient", method + " " + path, e);
                }
            }
        });
    }

    private static void background(Runnable task) {
        // Each call starts a new thread named "ApiClient".
        new Thread(task, "ApiClient").start();
    }

    private static void onMain(Runnable task) {
        // Posting to the main looper lets the listeners and the Event lists be touched only on the
        // UI thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void respond(final ResponseListener listener, final Payload payload) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(payload);
            }
        });
    }

    private static String lang() {
        // The language is encoded like every other query value, so a null language becomes an
        // empty parameter.
        return q(SessionManager.getLanguage());
    }

    private static String q(String value) {
        try {
            // A null value becomes "". For example, "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            // Every Java platform must support UTF-8, so this branch is not reached there.
            throw new IllegalStateException(e);
        }
    }
}

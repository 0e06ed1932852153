package com.peltara.fba.footaddict.api;

import android.app.Activity;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.callback.ErrorListener;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Payload;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.session.PostCommentActions;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.SocketManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ApiClientTest extends AppTestBase {

    private final String[] outcome = new String[1];
    private final CompletionListener loadListener = new CompletionListener() {
        @Override
        public void onCancel() {
            outcome[0] = "loaded";
        }

        @Override
        public void onComplete(String error) {
            outcome[0] = "failed";
        }
    };

    @Test
    public void loadUserFillsCategoriesLeaguesAndClubs() {
        ApiClient.getInstance(null).loadUser(loadListener);

        assertEquals("loaded", outcome[0]);
        assertEquals(9, SessionManager.teams.size());
        assertEquals(3, SessionManager.leagues.size());
        assertEquals(6, SessionManager.clubs.size());
        Match saracens = AppFlavorLookup.findLeagueByName("c4");
        assertEquals("Saracens", saracens.getDate());
        assertEquals("3", saracens.getDetail().getMatchId());
        assertEquals("Saracens", saracens.getCategory().getCode());
    }

    @Test
    public void newsPagesReachTheClubsArticles() throws Exception {
        ApiClient.getInstance(null).loadUser(loadListener);
        final Match saracens = AppFlavorLookup.findLeagueByName("c4");
        final int[] pages = new int[1];
        ErrorListener listener = new ErrorListener() {
            @Override
            public void onDismiss() {
                pages[0]++;
            }

            @Override
            public void onError(String message) {
                fail(message);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        };

        ApiClient.getInstance(null).loadNews(listener, saracens.getCategory(), 1, saracens, null);
        await(() -> pages[0] == 1);
        assertEquals(3, saracens.getArticles().size());
        ApiClient.getInstance(null).loadNews(listener, saracens.getCategory(), 2, saracens, null);
        await(() -> pages[0] == 2);

        ArrayList<Article> articles = saracens.getArticles();
        assertEquals(4, articles.size());
        assertEquals("n1", articles.get(0).getId());
        assertEquals("n4", articles.get(3).getId());
        for (Article article : articles) {
            assertEquals(saracens.getCategory(), article.getRootCategory());
        }
    }

    @Test
    public void postedCommentComesBackFromLoadComments() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SocketManager sockets = new SocketManager(activity);
        sockets.connect();
        await(() -> sockets.socket.connected());
        final Object[] echo = new Object[1];
        sockets.addListener("commentn3", args -> echo[0] = args[3]);
        sockets.emit(PostCommentActions.POST_COMMENT, "n3", "u1", "Owen", "Harris", "", "Well deserved deal", "rugby");
        await(() -> echo[0] != null);

        final Payload[] reply = new Payload[1];
        ApiClient.loadComments("n3", 1, new ResponseListener() {
            @Override
            public void onResponse(Payload payload) {
                reply[0] = payload;
            }

            @Override
            public void onSuccess(Payload payload) {
            }
        });
        await(() -> reply[0] != null);
        sockets.disconnect();

        ArrayList<Standing> comments = (ArrayList<Standing>) reply[0].value;
        assertEquals(1, comments.size());
        Standing comment = comments.get(0);
        assertEquals(echo[0], comment.getCode());
        assertEquals("Well deserved deal", comment.getLogo());
        assertEquals("Owen", comment.getProfile().getAddress());
    }

    @Test
    public void serverErrorMakesLoadUserCallOnComplete() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            AppConstants.serverUrl = "http://127.0.0.1:" + failing.getAddress().getPort();
            ApiClient.getInstance(null).loadUser(loadListener);
        } finally {
            failing.stop(0);
        }
        assertEquals("failed", outcome[0]);
    }
}

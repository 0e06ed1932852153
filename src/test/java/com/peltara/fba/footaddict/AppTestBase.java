package com.peltara.fba.footaddict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.AccessToken;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.server.NewsServer;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseHelper;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

import io.socket.client.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh news server stand-in, with the app's settings pointed at it, on a
 * fresh database, ad pool and session, logged out and unpaid, with networks named as a device names them
 * (Robolectric's carry no type names).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected NewsServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = new NewsServer(new File("stubs/server/data"));
        AppConstants.serverUrl = server.url;
        AppConstants.socketUrl = server.socketUrl;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setField(AdManager.getInstance(), "nativeAdPool", null);
        SessionManager.clubs.clear();
        SessionManager.leagues.clear();
        SessionManager.favoriteClubs.clear();
        SessionManager.getSelectedLeagues().clear();
        AccessToken.setCurrentAccessToken(null);
        app = RuntimeEnvironment.getApplication();
        for (NetworkInfo network : networks()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    protected static NetworkInfo[] networks() {
        return ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
    }

    /** Connects or disconnects every network. */
    protected static void connect(boolean connected) {
        for (NetworkInfo network : networks()) {
            shadowOf(network).setConnectionStatus(connected);
        }
    }

    @After
    public void stopServer() {
        Socket socket = ReflectionHelpers.getField(MyApplication.getInstance(), "socket");
        if (socket != null) {
            socket.disconnect();
        }
        BillingProcessor.resetForTest();
        ReflectionHelpers.setStaticField(SessionManager.class, "premium", null);
        server.stop();
    }

    /** Loads the data and the ads as LoadingActivity does, and follows the clubs ("c…") and leagues given. */
    protected void loadSession(String... ids) {
        AdManager.getInstance().initAds(app);
        ApiClient.getInstance(app).loadCatalog(new CompletionListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onLoadFailed(String error) {
            }
        });
        for (String id : ids) {
            if (id.startsWith("c")) {
                DatabaseManager.getInstance(app).insertClub(AppFlavorLookup.findClubById(id));
            } else {
                DatabaseManager.getInstance(app).insertLeague(AppFlavorLookup.findCompetitionById(id));
            }
        }
        SessionManager.reloadData(app);
    }

    /** Launches the app's first screen as a device does: the network answers once the screen is up. */
    protected LoadingActivity launchApp(Intent launch) {
        server.hold(true);
        try {
            return Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        } finally {
            server.hold(false);
        }
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits for Picasso to set the view's image: it hands its results over after a delay on the paused clock. */
    protected static void awaitImage(ImageView view) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getDrawable() != null;
        });
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent awaitNextActivity(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}

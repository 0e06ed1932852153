/*
 * Covers app start with Robolectric: the first load, choosing the sources language, offline
 * handling and restarts, and the exit dialog. Tests launch LoadingActivity and follow the intents
 * it starts. They assert on SessionManager's loaded lists and push id, on PreferenceStore and on
 * the test server's state. Network state is switched with connect, and the server can be held,
 * idled or pointed at a failing path, which lets the offline paths be reached.
 */
package com.peltara.fba.footaddict.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.parser.NewsParser;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.NoNetworkActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.ui.selectFavorite.SelectTeamsActivity;
import com.peltara.fba.rugbyaddict.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobsTest extends AppTestBase {

    /**
     * Clears the push id and turns the network on before each test, so a push id seen later was
     * set during this test.
     */
    @Before
    public void freshSession() {
        SessionManager.pushUserId = null;
        connect(true);
    }

    /**
     * Clicks the first view whose text matches and returns it, so a caller can inspect its parent.
     * If nothing matches, get(0) throws.
     */
    private static View click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return found.get(0);
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchLoadsTheDataAndOpensTeamPicking() throws Exception {
        Intent launch = new Intent(app, LoadingActivity.class).putExtra("type", "news").putExtra("id_news", "n1");
        LoadingActivity loading = launchApp(launch);
        // The loading container is already visible right after launch, before the data arrives.
        assertEquals(View.VISIBLE, loading.findViewById(R.id.containerLoading2).getVisibility());

        Intent next = awaitNextActivity(loading);
        assertEquals(SelectTeamsActivity.class.getName(), name(next));
        assertEquals("n1", next.getStringExtra("id_news"));
        assertTrue(loading.isFinishing());
        assertEquals(6, SessionManager.leagues.size());
        assertEquals(6, SessionManager.clubs.size());
        // Push registration finishes after navigation, so the test polls until the id appears.
        await(() -> "local-push-user".equals(SessionManager.pushUserId));
    }

    @Test
    public void backWhileLoadingOpensNothing() throws Exception {
        // Holding the server stalls the load, so back is pressed while loading is still running.
        server.hold(true);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        loading.onBackPressed();
        server.hold(false);

        // Waits for the load to complete and the server to settle, so the absence of a started
        // screen below is not just early.
        await(() -> SessionManager.clubs.size() == 6 && server.idle(300));
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void unknownDeviceLanguageAsksForTheSourcesLanguage() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        View flag = click(dialog.getWindow().getDecorView(), "Argentina");
        // The tapped flag's parent holds six flags, one per offered language.
        assertEquals(6, ((ViewGroup) flag.getParent()).getChildCount());
        // Argentina's flag stores "es-ar", and loading then continues to the team picker.
        assertEquals("es-ar", PreferenceStore.getSourcesLanguage(app));
        assertEquals(SelectTeamsActivity.class.getName(), name(awaitNextActivity(loading)));
    }

    @Test
    @Config(qualifiers = "fr-rBE")
    public void matchingDeviceLocalePicksTheSourcesLanguageWithoutAsking() throws Exception {
        LoadingActivity loading = launchApp(new Intent(app, LoadingActivity.class));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("fr-be", PreferenceStore.getSourcesLanguage(app));
        assertEquals(SelectTeamsActivity.class.getName(), name(awaitNextActivity(loading)));
    }

    @Test
    public void offlineStartShowsNoNetworkAndReloadWaitsForTheNetwork() throws Exception {
        // A stored sources language skips the language dialog, so the offline check is reached
        // directly.
        PreferenceStore.setSourcesLanguage(app, "en");
        connect(false);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), name(next));

        NoNetworkActivity noNetwork = Robolectric.buildActivity(NoNetworkActivity.class, next).setup().get();
        // Retry while still offline keeps the no-network screen open and starts nothing.
        click(noNetwork.getWindow().getDecorView(), "Réessayer");
        assertFalse(noNetwork.isFinishing());
        assertNull(shadowOf(noNetwork).getNextStartedActivity());

        connect(true);
        click(noNetwork.getWindow().getDecorView(), "Réessayer");
        // Once the network is back, retry starts LoadingActivity again.
        assertEquals(LoadingActivity.class.getName(), name(shadowOf(noNetwork).getNextStartedActivity()));
    }

    @Test
    @Config(qualifiers = "fr-rBE")
    public void offlineFirstLaunchOpensOneNoNetworkScreen() throws Exception {
        connect(false);
        // offline, the load that the picked language starts fails
        AppConstants.serverUrl = server.url + "/offline";
        LoadingActivity loading = launchApp(new Intent(app, LoadingActivity.class));
        await(() -> server.idle(300));

        assertEquals(NoNetworkActivity.class.getName(), name(shadowOf(loading).getNextStartedActivity()));
        // The second read is null, so only one NoNetworkActivity was started.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void offlineConsultOpensASavedArticle() throws Exception {
        // Loads the catalogue and ignores both callbacks before article n1 is fetched and parsed.
        ApiClient.getInstance(app).loadCatalog(new CompletionListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onLoadFailed(String error) {
            }
        });
        Article article = NewsParser.parseNewsItem(ApiClient.fetch("GET", "/news/n1", null), null);
        // Saves the article as a favourite with its page HTML and a colour, so it can be read
        // offline.
        DatabaseManager.getInstance(app).insertFavorite(article, "<p>Saved page</p>", "#5a146e");
        PreferenceStore.setSourcesLanguage(app, "en");
        connect(false);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        NoNetworkActivity noNetwork = Robolectric.buildActivity(NoNetworkActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();

        click(noNetwork.getWindow().getDecorView(), "Consulter hors ligne");
        Intent next = shadowOf(noNetwork).getNextStartedActivity();
        // Consulting offline opens MainActivity with the consult flag set to true.
        assertTrue(next.getBooleanExtra("consult", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(rows, article.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();

        next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), name(next));
        assertEquals("n1", ((MatchData) next.getSerializableExtra("fav")).getId());
    }

    @Test
    public void screenReachedWithoutSessionRestartsFromLoading() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), name(next));
        // assertEquals means the intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheMainScreenAsksThenLeaves() throws Exception {
        Team league = new Team();
        league.setMatchId("2");
        DatabaseManager.getInstance(app).insertLeague(league);
        LoadingActivity loading = launchApp(new Intent(app, LoadingActivity.class));
        Intent next = awaitNextActivity(loading);
        assertEquals(MainActivity.class.getName(), name(next));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(main, MyApplication.getInstance().mainActivity);

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The back-press only shows the dialog; the screen stays open until "Oui" is tapped.
        assertFalse(main.isFinishing());
        click(exit.getWindow().getDecorView(), "Oui");
        assertTrue(main.isFinishing());
        assertNull(MyApplication.getInstance().mainActivity);
    }
}

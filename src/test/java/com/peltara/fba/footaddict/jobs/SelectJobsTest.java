/*
 * Drives the team and league picking screens through Robolectric, from the app's launch to the
 * main screen. Each test starts at LoadingActivity, follows the started intents, and builds each
 * next screen from the intent the previous one started. It then asserts on three places at once:
 * the database, SessionManager's static lists and PreferenceStore's notification settings. Taps go
 * through real views, such as league rows, club grid tiles and RecyclerView items, found by their
 * shown text. The free limits are checked from the warning dialogs' texts: three teams and five
 * leagues.
 */
package com.peltara.fba.footaddict.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.DialogOneButtonActivity;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.selectFavorite.SelectLeaguesActivity;
import com.peltara.fba.footaddict.ui.selectFavorite.SelectTeamsActivity;
import com.peltara.fba.rugbyaddict.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectJobsTest extends AppTestBase {

    /**
     * Turns premium off before every test, so the free limits apply and no earlier test's premium
     * state carries over.
     */
    @Before
    public void freshSession() {
        SessionManager.setPremium(false);
    }

    /** Launches the app as Android does and returns the screen it opens once loaded. */
    private <T extends Activity> T startApp(Intent launch, Class<T> expected) throws Exception {
        // The launch intent's extras, such as id_news, are carried through to the started screen,
        // and later tests assert on them there.
        LoadingActivity loading = launchApp(launch);
        // The class check comes before building the screen, so a test that expects the team picker
        // fails clearly if loading sent the app elsewhere.
        Intent next = awaitNextActivity(loading);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Opens the league's row if closed, then taps the club's tile in its grid. */
    private static void tapClub(SelectTeamsActivity teams, String league, String club) {
        // Makes at most two passes. A pass that finds the league row collapsed taps it open and
        // breaks to the next pass, which idles the looper again so the grid is laid out before its
        // tiles are read.
        for (int opened = 0; opened < 2; opened++) {
            // Runs one second of main looper time so posted layout and expand work finishes before
            // the rows are scanned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A league whose row is not among the laid-out children is never matched, and the call
            // ends in the AssertionError below.
            for (int i = 0; i < teams.expandableList.getChildCount(); i++) {
                View row = teams.expandableList.getChildAt(i);
                if (((TextView) row.findViewById(R.id.ligueName)).getText().toString().equals(league)) {
                    if (row.findViewById(R.id.clubsContainer).getVisibility() != View.VISIBLE) {
                        row.findViewById(R.id.rowLigue).performClick();
                        // This break leaves only the row loop, not the pass loop.
                        break;
                    }
                    GridView grid = (GridView) row.findViewById(R.id.gridViewClubs);
                    for (int j = 0; j < grid.getChildCount(); j++) {
                        if (((TextView) grid.getChildAt(j).findViewById(R.id.nameClub)).getText().toString().equals(club)) {
                            // Position j is the tile's index among the grid's laid-out children,
                            // so this matches the adapter position only while the grid shows its
                            // first tiles.
                            grid.performItemClick(grid.getChildAt(j), j, 0);
                            return;
                        }
                    }
                }
            }
        }
        // Reached when both passes end without a tap, for example when the row was still collapsed
        // on the second pass or no tile carries the club's name.
        throw new AssertionError("no tile " + club);
    }

    /**
     * Clicks the first view in the window whose text matches. If nothing matches, get(0) throws
     * IndexOutOfBoundsException, so a missing button fails the test.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Returns the stored clubs' ids in the order the database returns them, which the first test
     * compares against an ordered list.
     */
    private static ArrayList<String> storedClubs(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        for (Match club : DatabaseManager.getInstance(context).getClubs()) {
            ids.add(club.getMatchId());
        }
        return ids;
    }

    /**
     * An IOException becomes an empty string, so the caller's contains check is false instead of
     * throwing.
     */
    private static String pushRegistration() {
        try {
            return ApiClient.fetch("GET", "/push/local-push-user", null);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void pickedTeamsAreStoredAndLeadToLeaguePicking() throws Exception {
        SelectTeamsActivity teams = startApp(new Intent(app, LoadingActivity.class).putExtra("id_news", "n1"), SelectTeamsActivity.class);
        tapClub(teams, "Premiership", "Saracens");
        tapClub(teams, "Top 14", "Toulouse");
        tapClub(teams, "Premiership", "Exeter");
        tapClub(teams, "Top 14", "Toulouse");
        assertEquals("Mes équipes (2/3)", ((TextView) teams.findViewById(R.id.tvTitleTeams)).getText().toString());

        click(teams, "Valider");
        // Valider forwards the launch's id_news to the league picker.
        Intent next = shadowOf(teams).getNextStartedActivity();
        assertEquals(SelectLeaguesActivity.class.getName(), name(next));
        assertEquals("n1", next.getStringExtra("id_news"));
        // Saracens is c4 (see the next test), so c6 is Exeter, the only other club still picked.
        // Toulouse is absent because it was deselected.
        ArrayList<String> expected = new ArrayList<>();
        expected.add("c4");
        expected.add("c6");
        assertEquals(expected, storedClubs(app));
        assertEquals(2, SessionManager.favoriteClubs.size());
        assertTrue(PreferenceStore.getClubNotification(app, "c6").reminder);
        // The server's push record is polled until it lists c6, since the upload runs
        // asynchronously.
        await(() -> pushRegistration().contains("\"c6\""));
    }

    @Test
    public void deselectingAFollowedTeamRemovesIt() throws Exception {
        Match saracens = new Match();
        saracens.setMatchId("c4");
        DatabaseManager.getInstance(app).insertClub(saracens);
        MainActivity main = startApp(new Intent(app, LoadingActivity.class), MainActivity.class);
        main.findViewById(R.id.tvAddTeams).performClick();
        SelectTeamsActivity teams = Robolectric.buildActivity(SelectTeamsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Tapping an already followed club deselects it. The database row and the session entry go
        // at once, before Valider is pressed.
        tapClub(teams, "Premiership", "Saracens");
        assertTrue(storedClubs(app).isEmpty());
        assertTrue(SessionManager.favoriteClubs.isEmpty());
        click(teams, "Valider");
        assertEquals(MainActivity.class.getName(), name(shadowOf(teams).getNextStartedActivity()));
    }

    @Test
    public void pickedLeaguesAreStoredAndOpenTheMainScreen() throws Exception {
        // The test sets a Facebook access token before launching.
        AccessToken.setCurrentAccessToken(new AccessToken("token"));
        SelectTeamsActivity teams = startApp(new Intent(app, LoadingActivity.class).putExtra("id_news", "n1"), SelectTeamsActivity.class);
        click(teams, "Valider");
        SelectLeaguesActivity leagues = Robolectric.buildActivity(SelectLeaguesActivity.class, shadowOf(teams).getNextStartedActivity()).setup().get();
        // Idles the main looper so the RecyclerView binds its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) leagues.findViewById(R.id.listLeagues);
        assertEquals(6, list.getChildCount());
        assertEquals("Rugby", ((TextView) list.getChildAt(0).findViewById(R.id.tvNameLeague)).getText().toString());
        // The second row (index 1) is the league with id 2, as the id_ligue extra and the stored
        // league below show.
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ivSelectedLeague).getVisibility());

        click(leagues, "Valider");
        Intent next = shadowOf(leagues).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), name(next));
        assertEquals("n1", next.getStringExtra("id_news"));
        assertEquals("2", next.getStringExtra("id_ligue"));
        ArrayList<Team> stored = DatabaseManager.getInstance(app).getLeagues();
        assertEquals(1, stored.size());
        assertEquals("2", stored.get(0).getMatchId());
        assertEquals("2", SessionManager.getSelectedLeagues().get(0).getMatchId());
        assertNotNull(PreferenceStore.getClubNotification(app, "2"));
    }

    @Test
    public void pickingPastTheFreeLeagueLimitWarns() throws Exception {
        SelectTeamsActivity teams = startApp(new Intent(app, LoadingActivity.class), SelectTeamsActivity.class);
        click(teams, "Valider");
        SelectLeaguesActivity leagues = Robolectric.buildActivity(SelectLeaguesActivity.class, shadowOf(teams).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) leagues.findViewById(R.id.listLeagues);
        for (int i = 0; i < 6; i++) {
            // Scrolls to the row and idles first, so findViewHolderForAdapterPosition finds a
            // bound holder; an unbound holder comes back null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }

        assertEquals(5, leagues.selectedLeagues.size());
        Intent warning = shadowOf(leagues).getNextStartedActivity();
        assertTrue(warning.hasExtra("warning_league"));
        DialogOneButtonActivity dialog = Robolectric.buildActivity(DialogOneButtonActivity.class, warning).setup().get();
        assertEquals("Vous pouvez suivre jusqu'à 5 rubriques.", ((TextView) dialog.findViewById(R.id.textAlert)).getText().toString());
    }

    @Test
    public void pickingPastTheFreeLimitWarnsOncePerAdapter() throws Exception {
        SelectTeamsActivity teams = startApp(new Intent(app, LoadingActivity.class), SelectTeamsActivity.class);
        tapClub(teams, "Top 14", "Toulouse");
        tapClub(teams, "Top 14", "Clermont");
        tapClub(teams, "Top 14", "Toulon");
        tapClub(teams, "Premiership", "Saracens");
        assertEquals(3, teams.selectedTeams.size());
        Intent warning = shadowOf(teams).getNextStartedActivity();
        assertEquals(DialogOneButtonActivity.class.getName(), name(warning));
        DialogOneButtonActivity dialog = Robolectric.buildActivity(DialogOneButtonActivity.class, warning).setup().get();
        assertEquals("Vous pouvez suivre jusqu'à 3 équipes.", ((TextView) dialog.findViewById(R.id.textAlert)).getText().toString());

        tapClub(teams, "Premiership", "Exeter");
        // The dialog is still pending, so this second over-limit tap starts no new warning.
        assertNull(shadowOf(teams).getNextStartedActivity());
        click(dialog, "OK");
        assertTrue(dialog.isFinishing());
        // Delivers the dialog's cancelled result to the team picker, which lets it warn again. The
        // next tap therefore starts a new warning while the selection stays at three.
        shadowOf(teams).receiveResult(warning, Activity.RESULT_CANCELED, null);
        tapClub(teams, "Premiership", "Exeter");
        assertEquals(3, teams.selectedTeams.size());
        assertEquals(DialogOneButtonActivity.class.getName(), name(shadowOf(teams).getNextStartedActivity()));
    }
}

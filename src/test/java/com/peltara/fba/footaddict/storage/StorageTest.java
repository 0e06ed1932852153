/*
 * Runs PreferenceStore and the two database singletons against Robolectric's Application context.
 * Before each test, reflection clears the singletons so each one is rebuilt on that test's
 * context. Notification settings saved per club id are read back. A club inserted through
 * DatabaseHelper returns with the settings saved under its id. A favourite article row survives a
 * round trip and deletion. Inserts made while another thread reads keep every row.
 */
package com.peltara.fba.footaddict.storage;

import android.content.Context;

import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Player;
import com.peltara.fba.footaddict.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Settings round-trip through PreferenceStore, and the database gives back what was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private Context context;

    @Before
    public void freshSingletons() throws Exception {
        // the helpers keep the first Context; each test has a new Application
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, DatabaseManager.class}) {
            // Setting the static 'instance' field to null makes the next getInstance build a new
            // object. If either class renames that field, getDeclaredField throws and every test
            // here fails.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Used by both settings tests: a lead of 2 minutes, full time off and one tag 's1', the values
     * the tests read back.
     */
    private static Settings settingsOf(Match club) {
        Settings settings = new Settings(club);
        settings.leadMinutes = 2;
        settings.fullTimeEnabled = false;
        settings.getTags().add("s1");
        return settings;
    }

    @Test
    public void settingsRoundTrip() {
        Match club = new Match("c1");
        club.setPinned(true);
        PreferenceStore.saveClubNotification(context, settingsOf(club));

        Settings back = PreferenceStore.getClubNotification(context, club.getId());
        // For a club pinned with no reminder set, the settings read back as enabled and not
        // reminding.
        assertEquals("c1", back.matchId);
        assertTrue(back.enabled);
        assertFalse(back.reminder);
        assertEquals(2, back.getLeadMinutes());
        assertFalse(back.isFullTimeEnabled());
        // Substitutions were never set and read back as true.
        assertTrue(back.isSubstitutionsEnabled());
        assertEquals("s1", back.getTags().get(0));
        // An id with nothing saved gives null, not a default Settings.
        assertNull(PreferenceStore.getClubNotification(context, "c2"));
    }

    @Test
    public void storedClubComesBackWithItsSettings() {
        Match club = new Match("c1");
        club.reminder = true;
        PreferenceStore.saveClubNotification(context, settingsOf(club));
        DatabaseHelper.getInstance(context).insertClub(club);

        ArrayList<Match> clubs = DatabaseHelper.getInstance(context).getClubs(false);
        assertEquals(1, clubs.size());
        assertEquals(club, clubs.get(0));
        assertTrue(clubs.get(0).isReminder());
        // The stored club reads back with a limit of 10, though the test never sets one.
        assertEquals(10, clubs.get(0).getLimit());
        // The lead time matches the settings saved before the insert, so the club is returned with
        // the settings stored under its id.
        assertEquals(2, clubs.get(0).getSettings().getLeadMinutes());
    }

    @Test
    public void favouriteRowGivesBackTheArticle() {
        Article article = new Article();
        article.setId("n1");
        article.setTitle("Big win");
        article.setUrl("http://news.example/n1.html");
        article.setPublishedAt("2015-03-01T12:00:00+0200");
        Player source = new Player();
        source.setPlayerId("s1");
        article.setPlayer(source);
        Category category = new Category();
        category.setCode("Top 14");
        article.setRootCategory(category);
        // Stores the article together with its HTML and colour. The category column takes the root
        // category's code, 'Top 14'.
        DatabaseManager.getInstance(context).insertFavorite(article, "<html></html>", "#ff0000");

        assertTrue(DatabaseManager.getInstance(context).hasFavorite("n1"));
        MatchData favourite = DatabaseManager.getInstance(context).findFavorite("n1");
        assertEquals("n1", favourite.getId());
        assertEquals(article.getTitle(), favourite.getTitle());
        assertEquals(article.getUrl(), favourite.getUrl());
        assertEquals("#ff0000", favourite.getColor());
        assertEquals("<html></html>", favourite.getContent());
        assertEquals("Top 14", favourite.getCategory());
        assertEquals("2015-03-01T12:00:00+0200", favourite.getPublishedAt());
        // An Article rebuilt from the row equals the original, since both carry the id 'n1'.
        assertEquals(article, new Article(favourite));

        DatabaseManager.getInstance(context).deleteFavorite("n1");
        assertFalse(DatabaseManager.getInstance(context).hasFavorite("n1"));
    }

    @Test
    public void aSaveDuringABackgroundReadIsKept() throws Exception {
        // This thread reads clubs 100 times while the main thread inserts 50. join waits for the
        // reader to finish before the count, and all 50 must remain, so no insert is lost during a
        // read.
        Thread reader = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                DatabaseManager.getInstance(context).getClubs();
            }
        });
        reader.start();
        for (int i = 0; i < 50; i++) {
            DatabaseManager.getInstance(context).insertClub(new Match("c" + i));
        }
        reader.join();
        assertEquals(50, DatabaseHelper.getInstance(context).getClubs(false).size());
    }
}

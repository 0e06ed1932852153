/*
 * Tests the account screens through Robolectric: signing in from MainActivity's Facebook row,
 * editing a profile and logging out in ProfileActivity, and showing the terms page in TosActivity
 * online and offline. The sign-in receives whatever profile JSON the test puts in
 * GraphRequest.localUser. Both that field and the current access token are static, so the @After
 * step clears them. Each test checks its outcome in PreferenceStore, in which screen was started,
 * and in MainActivity's button visibility after a pause and resume.
 */
package com.peltara.fba.footaddict.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.LoginActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.ProfileActivity;
import com.peltara.fba.footaddict.ui.TosActivity;
import com.peltara.fba.rugbyaddict.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in through the sign-in stand-in, the profile screen, and the terms of service. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Each test starts logged out and with connect(true); the terms test later switches to
     * connect(false) to reach the offline branch.
     */
    @Before
    public void freshApp() {
        SessionManager.logout();
        connect(true);
    }

    /**
     * The token and localUser are static and outlive the test, so they are reset here to keep the
     * next test from starting signed in.
     */
    @After
    public void loggedOut() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.localUser = null;
    }

    /**
     * The session is loaded before MainActivity is built, because setup() runs create, start and
     * resume at once.
     */
    private ActivityController<MainActivity> startMain() {
        loadSession("c4");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Finds views by their visible text and clicks the first match; with no match, get(0) throws
     * IndexOutOfBoundsException, so a renamed label fails the test at this point.
     */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void loginStoresTheProfileRegistersTheUserAndShowsTheProfileButton() throws Exception {
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.llFB).performClick();
        Intent next = awaitNextActivity(main.get());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = login.getWindow().getDecorView();

        // A profile with a first name but no id: the sign-in must leave the login screen open and
        // store no Facebook id.
        GraphRequest.localUser = "{\"first_name\":\"Owen\"}";
        click(root, "Connexion avec Facebook");
        // Idling the main looper runs the tasks the click posted, so both assertions see their
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(PreferenceStore.getFbId(app));

        // A full profile whose picture URL points at the test server, so the stored picture can be
        // compared exactly.
        GraphRequest.localUser = "{\"id\":\"fb42\",\"first_name\":\"Owen\",\"last_name\":\"Harris\","
                + "\"picture\":{\"data\":{\"url\":\"" + server.url + "/files/img/exeter.png\"}}}";
        click(root, "Connexion avec Facebook");
        // The user id is stored only after the registration completes, so the test polls for it
        // before checking the rest.
        await(() -> PreferenceStore.getUserId(app) != null);
        assertTrue(login.isFinishing());
        assertEquals("Harris", PreferenceStore.getLastName(app));
        assertEquals(server.url + "/files/img/exeter.png", PreferenceStore.getPicture(app));
        // The profile carries no email, so the stored email is the fixed default that the
        // assertion names.
        assertEquals("no_email@sports-app.example", PreferenceStore.getEmail(app));

        // The pause and resume cycle lets MainActivity show the new login state: the Facebook row
        // is hidden and the profile button is shown.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.llFB).getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.profileBtn).getVisibility());
    }

    @Test
    public void profileSavesTheNewNameOffersPremiumAndLogsOut() throws Exception {
        // Builds the logged-in state directly (a token, a Facebook id, a user id and a stored
        // profile) instead of going through the sign-in.
        AccessToken.setCurrentAccessToken(new AccessToken("local-token"));
        PreferenceStore.setFbId(app, "fb42");
        PreferenceStore.setUserId(app, "u7");
        PreferenceStore.saveProfile(app, "Owen", "Harris", "owen@example.org", "male", null);
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.profileBtn).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, awaitNextActivity(main.get())).setup().get();
        TextView name = profile.findViewById(R.id.etName);
        assertEquals("Owen", name.getText().toString());
        // The premium button appears only after a later step, so the test waits for it instead of
        // asserting at once.
        await(() -> profile.findViewById(R.id.btnSubscribe).getVisibility() == View.VISIBLE);

        name.setText("Owain");
        // The save takes effect within the click, since the new first name is asserted right after
        // it with no wait.
        click(profile.getWindow().getDecorView(), "Enregistrer");
        assertEquals("Owain", PreferenceStore.getFirstName(app));

        // Logging out clears the token and both ids and finishes the profile screen; the premium
        // flag is checked after MainActivity resumes.
        click(profile.getWindow().getDecorView(), "Se déconnecter");
        assertTrue(profile.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(PreferenceStore.getFbId(app));
        assertNull(PreferenceStore.getUserId(app));
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.llFB).getVisibility());
        assertFalse(SessionManager.isPremium());
    }

    @Test
    public void termsOpenThePageOfTheSourcesLanguageAndUseTheCacheOffline() throws Exception {
        PreferenceStore.setSourcesLanguage(app, "fr-be");
        loadSession("c4");
        // ProfileActivity is built without an intent; no login state was set up for this test.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile.getWindow().getDecorView(), "Conditions d'utilisation");
        // The terms entry opens an alert, and its negative button is the one that leads on to the
        // terms page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The terms page is started for a result, so it is read from the for-result queue.
        Intent tos = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("http://www.sports-app.example/agreement_fr.html", tos.getDataString());

        TosActivity online = Robolectric.buildActivity(TosActivity.class, tos).setup().get();
        WebView page = online.findViewById(R.id.webView);
        assertEquals(tos.getDataString(), shadowOf(page).getLastLoadedUrl());
        // Online, the WebView keeps its default cache mode and loads the URL from the intent's
        // data.
        assertEquals(WebSettings.LOAD_DEFAULT, page.getSettings().getCacheMode());
        connect(false);
        // A new TosActivity is built after connect(false) because it picks its cache mode when it
        // is set up, which is then cache only.
        TosActivity offline = Robolectric.buildActivity(TosActivity.class, tos).setup().get();
        assertEquals(WebSettings.LOAD_CACHE_ONLY, ((WebView) offline.findViewById(R.id.webView)).getSettings().getCacheMode());
    }
}

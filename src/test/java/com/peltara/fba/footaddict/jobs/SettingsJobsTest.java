/*
 * Exercises notification settings, the news frequency picker, push registration and the
 * screen-state service with Robolectric. Most tests load a session and build MainActivity, then
 * open SettingsActivity from one of the side menus. Each settings intent is kept so that fresh
 * SettingsActivity instances can be rebuilt from it, which shows what was actually stored.
 * Validated changes are checked in both PreferenceStore and the database. Changes left with back
 * are checked to be gone. The last two tests follow the server's push record and the screen-off to
 * wake-up path.
 */
package com.peltara.fba.footaddict.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.onesignal.OneSignal;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.session.ScreenStateService;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.DialogActivity;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.WakeScreenActivity;
import com.peltara.fba.footaddict.ui.settings.SettingsActivity;
import com.peltara.fba.footaddict.view.GaleenSwitchView;
import com.peltara.fba.rugbyaddict.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification settings and frequency, push registration, and the screen state and wake-up. */
public class SettingsJobsTest extends AppTestBase {

    /** Loads the data and the ads as LoadingActivity does, follows the Premiership, and opens the main screen. */
    private MainActivity startMain() {
        // The session id "3" matches the league whose stored settings the first test reads back.
        loadSession("3");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View find(View root, String text) {
        // Idles the main looper before searching, so views added by posted work, such as the
        // sliding menu's rows, can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // Content descriptions are matched too, so icon-only views such as the settings icon can
        // be found by their label. If nothing matches, get(0) throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Opens the league's settings from the right menu's settings icon. */
    private static Intent openSettings(MainActivity main) {
        main.rightMenuPresenter.slidingMenu.showMenu();
        find(main.findViewById(R.id.listMenuItems), "Réglages").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1234 tags the settings screen's result for MainActivity.
        assertEquals(1234, started.requestCode);
        // The intent is returned, not the screen, so each test can build a fresh SettingsActivity
        // from it and see only stored state.
        return started.intent;
    }

    private static SettingsActivity settings(Intent open) {
        return Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
    }

    @Test
    public void validatedToggleIsStoredAndReadBackWhileBackDiscardsAndLockedRowsOfferPremium() throws Exception {
        Intent open = openSettings(startMain());
        SettingsActivity screen = settings(open);
        GaleenSwitchView news = screen.findViewById(R.id.cbNews);
        assertTrue(news.isChecked());
        news.performClick();
        find(screen.getWindow().getDecorView(), "Valider").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The validated value goes to both stores: the notification preferences and the league row
        // in the database.
        assertFalse(PreferenceStore.getClubNotification(app, "3").reminder);
        assertFalse(DatabaseManager.getInstance(app).getLeagues().get(0).isReminder());

        screen = settings(open);
        news = screen.findViewById(R.id.cbNews);
        assertFalse(news.isChecked());
        news.performClick();
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // A fresh screen still shows the switch unchecked, so the back-press kept the earlier
        // validated value.
        assertFalse(settings(open).<GaleenSwitchView>findViewById(R.id.cbNews).isChecked());

        screen = settings(open);
        ((ViewGroup) screen.findViewById(R.id.llSources)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), buy.intent.getComponent().getClassName());
        // The purchase dialog is started for result with request code 211.
        assertEquals(211, buy.requestCode);
    }

    @Test
    public void aPremiumUsersClubWithAChampionshipShowsEachGameAlertRowsStoredValue() throws Exception {
        BillingProcessor.markOwnedForTest("abonnement_premium_annuel", true);
        Settings stored = new Settings(new Match("c5"));
        stored.fullTimeEnabled = false;
        stored.substitutionsEnabled = true;
        PreferenceStore.saveClubNotification(app, stored);
        // The notification settings are saved before the session loads, so the screen reads these
        // values and not defaults.
        loadSession("c5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.leftMenuPresenter.slidingMenu.showMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The club settings are reached from the favourites list in the left menu, not the right
        // menu used for leagues.
        main.findViewById(R.id.listFavoritesClubs).findViewById(R.id.subMenuTeamIconSettings).performClick();
        SettingsActivity screen = settings(shadowOf(main).getNextStartedActivityForResult().intent);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.llGameAlerts).getVisibility());
        View endGame = screen.findViewById(R.id.settingsEndGame);
        assertFalse(endGame.findViewById(R.id.rightImage).isSelected());
        assertTrue(screen.findViewById(R.id.settingsHalfGame).findViewById(R.id.rightImage).isSelected());
        // Tapping a row flips its selected state on screen.
        endGame.performClick();
        assertTrue(endGame.findViewById(R.id.rightImage).isSelected());
    }

    @Test
    public void pickedFrequencyComesBackToTheSettingsAndBackThenDropsIt() throws Exception {
        Intent open = openSettings(startMain());
        SettingsActivity screen = settings(open);
        TextView label = screen.findViewById(R.id.tvFrequencyTitle);
        screen.findViewById(R.id.llFrequency).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.settingsMorning).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 fois par jour (matin)", label.getText().toString());

        screen.findViewById(R.id.llFrequency).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the frequency panel with its own back arrow keeps the morning choice on screen.
        screen.findViewById(R.id.ivBackFrequency).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 fois par jour (matin)", label.getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The rebuilt screen shows "4 fois par jour", so the morning choice was never stored.
        assertEquals("4 fois par jour", settings(open).<TextView>findViewById(R.id.tvFrequencyTitle).getText().toString());
    }

    @Test
    public void startRegistersThePushIdAndTheServerHoldsTheFavouritesSettings() throws Exception {
        Match saracens = new Match();
        saracens.setMatchId("c4");
        DatabaseManager.getInstance(app).insertClub(saracens);
        PreferenceStore.saveClubNotification(app, new Settings(saracens));
        launchApp(new Intent());
        // Polls because registration and upload run asynchronously. An IOException counts as not
        // yet there.
        await(() -> {
            try {
                return ApiClient.fetch("GET", "/push/" + OneSignal.userId, null).contains("\"matchId\":\"c4\"");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void screenOffIsRecordedAndAPushThenWakesTheScreen() throws Exception {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenStateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ScreenStateService.class, service).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.getInstance().active);
        // The default of true in getBoolean means a false here proves the service wrote the flag.
        assertFalse(app.getSharedPreferences("ScreenStateService", Context.MODE_PRIVATE).getBoolean("screen", true));

        // The first argument is false, and the push carries an empty JSON payload.
        OneSignal.deliverForTest(false, "Saracens", "Try!", new JSONObject());
        Intent wake = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WakeScreenActivity.class.getName(), wake.getComponent().getClassName());
        WakeScreenActivity woken = Robolectric.buildActivity(WakeScreenActivity.class, wake).create().get();
        // The wake screen only turns the screen on. It finishes during create, with
        // FLAG_TURN_SCREEN_ON already set on its window.
        assertTrue(woken.isFinishing());
        assertTrue((woken.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
    }
}

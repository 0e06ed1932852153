/*
 * Covers premium state, the free team limit, ads, video players and analytics on the main screen.
 * startMain loads the session through loadSession and builds MainActivity without launch extras.
 * Helpers report whether a banner sits in the fragment container and list the news rows as
 * articles and ads. Purchases go through the billing processor's test hooks and the premium
 * screen's billingListener, read by reflection. Ads are checked through AATKit's shown list
 * against placement ids read from AdManager's private fields.
 */
package com.peltara.fba.footaddict.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.youtube.player.YouTubePlayerView;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.model.AdSlot;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.session.AnalyticsHolder;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.DailymotionActivity;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.PremiumActivity;
import com.peltara.fba.footaddict.ui.ProfileActivity;
import com.peltara.fba.footaddict.ui.VideoPlayerActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.ui.YoutubeActivity;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.rugbyaddict.R;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.BannerPlacementLayout;
import com.intentsoftware.addapptr.nativeads.AppNexusNativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium behind the unpaid billing stand-in, the free limits, ads, videos and analytics. */
public class PremiumJobsTest extends AppTestBase {

    /** Loads the data and the ads as LoadingActivity does, follows the clubs, or else the Premiership. */
    private ActivityController<MainActivity> startMain(String... clubIds) {
        loadSession(clubIds.length == 0 ? new String[]{"3"} : clubIds);
        // No intent is passed, so MainActivity starts without push or deep-link extras.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static boolean hasBanner(MainActivity main) {
        ViewGroup container = main.findViewById(R.id.fragmentContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only direct children of the container are checked, so a banner nested deeper would
            // not count.
            if (container.getChildAt(i) instanceof BannerPlacementLayout) {
                return true;
            }
        }
        return false;
    }

    private static MyTeamsFragment feed(MainActivity main) {
        return (MyTeamsFragment) main.fragments.get(0);
    }

    /** The news list as rows: "a" for an article, "ad" for a native ad. */
    private static String rows(MyTeamsFragment feed) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < feed.newsAdapter.getCount(); i++) {
            // Any item that is not an Article counts as an ad: three articles and a slot give "a a
            // a ad".
            rows.append(feed.newsAdapter.getItem(i) instanceof Article ? "a " : "ad ");
        }
        return rows.toString().trim();
    }

    /** Lays the list out on a tall screen and returns its row i after the header. */
    private static View row(ListView list, int i) {
        // At 2000 px tall every row is laid out, and the header count is skipped, so row(list, 0)
        // is the first item.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    @Test
    public void buyingFromTheProfileLeavesTheAppFreeAndARefusedPurchaseClosesTheScreen() throws Exception {
        startMain("c4");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btnSubscribe).performClick();
        // The premium screen is built from the intent the profile's subscribe button started.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, awaitNextActivity(profile)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        premium.findViewById(R.id.btnBuy).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        Button lifetime = offer.findViewById(R.id.btnBuyLifetime);
        // The lifetime label has no price after the dash.
        assertEquals("À vie – ", lifetime.getText().toString());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btnBuyYearly).getVisibility());
        lifetime.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping an offer neither closes the screen nor grants premium, so the free limit of 3
        // teams stays.
        assertFalse(premium.isFinishing());
        assertFalse(SessionManager.isPremium());
        assertEquals(3, SessionManager.getTeamLimit());

        BillingProcessor.IBillingHandler billing = ReflectionHelpers.getField(premium, "billingListener");
        // A purchase callback for the lifetime item closes the screen, yet premium stays off: only
        // an owned item grants it, as the next test shows.
        billing.onProductPurchased("abonnement_lifetime",
                new TransactionDetails(new PurchaseInfo("{\"orderId\":\"o1\",\"purchaseToken\":\"t1\"}", "")));
        await(premium::isFinishing);
        assertFalse(SessionManager.isPremium());
    }

    @Test
    public void onlyAnOwnedItemMakesThePremiumThatLiftsTheLimitAndHidesAds() throws Exception {
        PreferenceStore.setPermissionGranted(app, true);
        ActivityController<MainActivity> main = startMain("c4", "c5", "c6", "c1");
        assertFalse(SessionManager.isPremium());
        // Four clubs are requested, but only 3 are stored, the free limit.
        assertEquals(3, DatabaseManager.getInstance(app).getClubs().size());
        assertTrue(hasBanner(main.get()));

        BillingProcessor.markOwnedForTest("abonnement_premium_annuel", true);
        // Pausing and resuming makes the activity read ownership again: premium turns on, the
        // limit rises to 10 and the banner goes.
        main.pause().resume();
        assertTrue(SessionManager.isPremium());
        assertEquals(10, SessionManager.getTeamLimit());
        assertFalse(hasBanner(main.get()));
    }

    @Test
    public void adsShowTheBannerNativeRowsEveryFourthRowAndTheInterstitialAfterAnArticle() throws Exception {
        MainActivity main = startMain().get();
        assertTrue(hasBanner(main));
        MyTeamsFragment feed = feed(main);
        // Each page holds three articles followed by a native ad row, so two pages give eight
        // rows, with the second ad at index 7.
        await(() -> rows(feed).equals("a a a ad"));
        feed.newsList.setSelection(feed.newsList.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        feed.onScrollStateChanged(feed.newsList, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows(feed).equals("a a a ad a a a ad"));
        assertTrue(((AdSlot) feed.newsAdapter.getItem(7)).ad instanceof AppNexusNativeAd);

        Intent article = new Intent(app, WebviewActivity.class)
                .putExtra("news", (Article) feed.newsAdapter.getItem(0)).putExtra("ligue", "3");
        WebviewActivity reader = Robolectric.buildActivity(WebviewActivity.class, article).setup().get();
        // The placement id is private, so it is read by reflection; leaving the article reader
        // must show that fullscreen placement.
        int fullscreenNews = ReflectionHelpers.getField(AdManager.getInstance(), "fullscreenNewsPlacement");
        reader.onBackPressed();
        await(() -> AATKit.shown.contains(fullscreenNews));
    }

    @Test
    public void aFullscreenAdIsShownOnceAndOnlyItsOwnFillTellsItsCaller() throws Exception {
        MainActivity main = startMain().get();
        AdManager ads = AdManager.getInstance();
        int video = ReflectionHelpers.getField(ads, "fullscreenVideoPlacement");
        int banner = ReflectionHelpers.getField(ads, "homeBannerPlacement");
        List<String> told = new ArrayList<>();
        AdManager.AdCallback player = new AdManager.AdCallback() {
            @Override
            public void onAdReady() {
                told.add("ready");
            }

            @Override
            public void onAdUnavailable() {
                told.add("unavailable");
            }
        };

        // The banner's auto-reload fills while the video's ad is awaited, then the video's ad fills.
        AATKit.reloadPlacement(banner);
        ads.showFullscreenVideo(main, player);
        shadowOf(Looper.getMainLooper()).idle();
        // The banner's fill does not reach the video callback; only the video's own fill does, and
        // it shows the ad once.
        assertEquals(Collections.singletonList("ready"), told);
        assertEquals(1, Collections.frequency(AATKit.shown, video));

        // Its auto-reload fills again while the screen stays open.
        AATKit.reloadPlacement(video);
        shadowOf(Looper.getMainLooper()).idle();
        // A second fill of the same placement neither shows the ad again nor calls the callback a
        // second time.
        assertEquals(1, Collections.frequency(AATKit.shown, video));
        assertEquals(Collections.singletonList("ready"), told);
    }

    @Test
    public void anAppNexusAdIsReadyOnlyOnceItsResponseCame() {
        AppNexusNativeAd ad = new AppNexusNativeAd();
        ad.placementId = AdManager.getInstance().getNativePlacementId();
        // The ad is not ready right after load either; it becomes ready only once the main looper
        // has delivered its response.
        assertFalse(ad.isReady());
        ad.load(null, null, null, null);
        assertFalse(ad.isReady());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isReady());
    }

    @Test
    public void videoRowsOpenThePlayerOfTheirType() throws Exception {
        MainActivity main = startMain().get();
        MyTeamsFragment feed = feed(main);
        // Switches to the video list, which for league "3" holds two items of different player
        // types.
        main.videos(null);
        await(() -> feed.videoAdapter.getCount() == 2);

        row(feed.videoList, 0).performClick();
        Intent youtube = awaitNextActivity(main);
        assertEquals(YoutubeActivity.class.getName(), youtube.getComponent().getClassName());
        YoutubeActivity player = Robolectric.buildActivity(YoutubeActivity.class, youtube).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kL9mN1oP3qR", ((YouTubePlayerView) player.findViewById(R.id.youTubePlayerView)).player.loadedVideoId);

        row(feed.videoList, 1).performClick();
        Intent dailymotion = awaitNextActivity(main);
        assertEquals(DailymotionActivity.class.getName(), dailymotion.getComponent().getClassName());
        DailymotionActivity dmPlayer = Robolectric.buildActivity(DailymotionActivity.class, dailymotion).setup().get();
        // The Dailymotion player's web view loads a URL that carries the row's video id.
        assertTrue(shadowOf((android.webkit.WebView) dmPlayer.findViewById(R.id.dmWebVideoView)).getLastLoadedUrl().contains("x8abc12"));
    }

    /** Without its video item the player has nothing to load once the ad step is over, and stays open. */
    @Test
    public void thePlayerOpenedWithoutAVideoDoesNotCrash() throws Exception {
        loadSession("3");
        SessionManager.setPremium(true);
        // No intent is given, so the player gets no video item.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
    }

    @Test
    public void screensSendTheirHitsToTheRealAnalyticsClients() throws Exception {
        // The launch screen is run first, as in a real start, before the main screen is built.
        LoadingActivity loading = launchApp(new Intent());
        awaitNextActivity(loading);
        MainActivity main = startMain("c4").get();
        main.videos(null);
        // "&cd" is the tracker's screen-name field, so showing the video list sets it to that
        // screen's name.
        assertEquals("Vue - Liste Vidéos", AnalyticsHolder.getDefaultTracker().get("&cd"));
    }
}

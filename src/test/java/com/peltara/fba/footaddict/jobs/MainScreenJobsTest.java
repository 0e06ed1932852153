/*
 * Drives the main screen under Robolectric against the test server that AppTestBase provides. Each
 * test follows clubs or leagues through startMain, which requests the catalog, stores the
 * selections, runs the launch screen and builds MainActivity from the intent that screen starts
 * next. Tests then poll with await on what the club feed fragment shows, read through helpers such
 * as shownNews. They cover paging on scroll, pulls to refresh, the stream tabs, the two sliding
 * menus, push notifications and launch extras. The failing helper points the app's server URL at
 * an error path while the server is held, then restores both, so each screen's failure handling
 * can be checked before normal answers resume.
 */
package com.peltara.fba.footaddict.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.onesignal.OneSignal;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.adapter.ClubListAdapter;
import com.peltara.fba.footaddict.adapter.FavoriteClubListAdapter;
import com.peltara.fba.footaddict.adapter.NewsImagesAdapter;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.model.AdSlot;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.ui.fragments.FavoritesFragment;
import com.peltara.fba.footaddict.ui.fragments.LeagueNewsFragment;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.rugbyaddict.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's feeds and match tab, the two menus, and push or deep link routing. */
public class MainScreenJobsTest extends AppTestBase {

    /**
     * Kept so a later intent, such as an opened push, can be delivered to the running activity
     * through newIntent instead of building a second one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void loggedOutAndUnpaid() {
        // The premium flag is static session state that any test can change, so each test starts
        // unpaid whatever an earlier test left behind.
        SessionManager.setPremium(false);
    }

    /** Follows the clubs ("c…") and leagues as the selection screens store them, then starts the app with the launch intent. */
    private MainActivity startMain(Intent launch, String... ids) throws Exception {
        // The catalog is requested before the ids below are resolved through AppFlavorLookup; both
        // callbacks are empty, so a failed load is not reported here.
        ApiClient.getInstance(app).loadCatalog(new CompletionListener() {
            public void onLoaded() { }
            public void onLoadFailed(String error) { }
        });
        for (String id : ids) {
            // An id starting with "c" is a club: it is stored in the database and gets saved
            // notification settings. Any other id, such as "3", is looked up as a league.
            if (id.startsWith("c")) {
                Match club = AppFlavorLookup.findClubById(id);
                DatabaseManager.getInstance(app).insertClub(club);
                PreferenceStore.saveClubNotification(app, new Settings(club));
            } else {
                DatabaseManager.getInstance(app).insertLeague(AppFlavorLookup.findCompetitionById(id));
            }
        }
        // A fixed sources language keeps the stored preference the same from one test to the next.
        PreferenceStore.setSourcesLanguage(app, "en-gb");
        // The intent that the launch screen starts next becomes MainActivity's intent, so extras
        // in launch reach MainActivity only as far as that screen passes them on; visible()
        // attaches the window so views can be clicked and laid out.
        Intent next = awaitNextActivity(launchApp(launch));
        controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        return controller.get();
    }

    private static MyTeamsFragment feed(MainActivity main) {
        // The club feed is expected at index 0; once another screen such as favourites replaces it
        // there, this cast throws ClassCastException.
        return (MyTeamsFragment) main.fragments.get(0);
    }

    /** The ids of the articles in the news list, ad rows left out. */
    private static String shownNews(MainActivity main) {
        MyTeamsFragment feed = feed(main);
        StringBuilder ids = new StringBuilder();
        // Until the first page arrives the adapter can be null, which gives "" so await simply
        // polls again. For three articles followed by an ad slot at index 3, the result is "n1 n2
        // n3".
        for (int i = 0; feed.newsAdapter != null && i < feed.newsAdapter.getCount(); i++) {
            if (feed.newsAdapter.getItem(i) instanceof Article) {
                ids.append(((Article) feed.newsAdapter.getItem(i)).getId()).append(' ');
            }
        }
        return ids.toString().trim();
    }

    /**
     * Runs pending main-looper work first so freshly bound rows exist before their text is
     * searched; when no view carries the text, found.get(0) throws IndexOutOfBoundsException.
     */
    private static View find(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * A released pull: the frame starts its refresh as it does once pulled far enough, with its loading start time
     * (the library's own pull animation never ends under a paused clock).
     */
    private static void pull(PtrFrameLayout frame) {
        // The frame's private performRefresh is what calls the refresh handler, and the status is
        // set to loading first, as a released pull would leave it.
        ReflectionHelpers.setField(frame, "mStatus", PtrFrameLayout.PTR_STATUS_LOADING);
        ReflectionHelpers.callInstanceMethod(frame, "performRefresh");
    }

    /**
     * Takes the step while the server answers with errors, waits until the app has had the failure, then lets a
     * pull's minimum loading time pass on the paused clock.
     */
    private void failing(Runnable step) throws Exception {
        // Requests sent while serverUrl ends in "/offline" get error answers, which makes the step
        // fail without touching the app's own code.
        AppConstants.serverUrl = server.url + "/offline";
        server.hold(true);
        step.run();
        // The URL is restored only after the server has seen the step's traffic, so its request is
        // sure to have gone to the error path; restoring earlier could let it reach the normal
        // one.
        await(() -> !server.idle(0));
        AppConstants.serverUrl = server.url;
        server.hold(false);
        await(() -> server.idle(300));
        // Without moving the paused clock forward, the frame would still report isRefreshing when
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lays the list out short enough to scroll and puts its row at position first at the top. */
    private static void showFirst(ListView list, int first) {
        // At 100 px tall the list has rows below the fold, so a selection can become the first
        // visible row. With showFirst(newsList, 3), row 3 is adapter item 2, because row 0 is the
        // header.
        list.setSelection(first);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        assertEquals(first, list.getFirstVisiblePosition());
    }

    /** The push registration the server holds for this device, "" if none. */
    private static String pushTags() {
        try {
            // Any failure, including a device with no registration, yields "", so a contains check
            // inside await returns false instead of throwing.
            return ApiClient.fetch("GET", "/push/" + OneSignal.userId, null);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void mainScreenShowsTheClubFeedPagesOnRefreshesAndSwipesToTheNextClub() throws Exception {
        // c4 is followed first, so the feed opens on it, and the team adapter holds both clubs.
        MainActivity main = startMain(new Intent(), "c4", "c6");
        MyTeamsFragment feed = feed(main);
        await(() -> shownNews(main).equals("n1 n2 n3"));
        // After three articles, index 3 holds the ad slot that the free app inserts.
        assertTrue(feed.newsAdapter.getItem(3) instanceof AdSlot);
        assertEquals(2, feed.teamAdapter.getCount());

        // Selecting the last row and then reporting an idle scroll makes the feed fetch its next
        // page, which appends n4.
        feed.newsList.setSelection(feed.newsList.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        feed.onScrollStateChanged(feed.newsList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> shownNews(main).equals("n1 n2 n3 n4"));

        // a pull on the list (the library's own pull animation never ends under a paused clock)
        ((PtrHandler) ReflectionHelpers.getField(feed.newsRefresh, "mPtrHandler")).onRefreshBegin(feed.newsRefresh);
        // The pull reloads from the first page, so n4 from the second page is gone.
        await(() -> shownNews(main).equals("n1 n2 n3"));

        feed.rootView.findViewById(R.id.imageStream).performClick();
        assertEquals(View.VISIBLE, feed.rootView.findViewById(R.id.containerImages).getVisibility());
        // the photos of n1, n2 and n4, after the grid's two header cells
        assertEquals(2 + 3, feed.imagesAdapter.getItemCount());
        feed.rootView.findViewById(R.id.videoStream).performClick();
        assertEquals(View.VISIBLE, feed.rootView.findViewById(R.id.containerVideo).getVisibility());
        assertEquals("Saracens v Exeter: highlights", ((NewsItem) feed.videoAdapter.getItem(0)).getTitle());

        // Moves on to c6, whose only article is n5; as the last followed club, its next button is
        // hidden.
        feed.rootView.findViewById(R.id.nextTeam).performClick();
        await(() -> shownNews(main).equals("n5"));
        assertEquals("Exeter", feed.titleView.getText().toString());
        assertEquals(View.GONE, feed.rootView.findViewById(R.id.nextTeam).getVisibility());
    }

    /** While a list scrolls, its floating label shows the item of the first visible row; each list starts with a header row. */
    @Test
    public void theScrollLabelShowsTheFirstVisibleRowsItem() throws Exception {
        MainActivity main = startMain(new Intent(), "c4");
        MyTeamsFragment feed = feed(main);
        await(() -> shownNews(main).equals("n1 n2 n3"));

        // The label reads the item behind the first visible row, which is one less than the row
        // index: row 3 shows item 2.
        showFirst(feed.newsList, 3);
        feed.onScrollStateChanged(feed.newsList, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(feed.newsAdapter.getItem(2).toString(), feed.headerLabel.getText().toString());

        feed.rootView.findViewById(R.id.videoStream).performClick();
        await(() -> feed.videoAdapter.getCount() == 1);
        // In the video list, row 1 is item 0 for the same reason.
        showFirst(feed.videoList, 1);
        feed.onScrollStateChanged(feed.videoList, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(feed.videoAdapter.getItem(0).toString(), feed.headerLabel.getText().toString());
    }

    /** The leagues' pages: a failed news or video page ends its pull, and the next scroll asks again. */
    @Test
    public void aFailedLeaguePageEndsThePullAndTheNextScrollAsksAgain() throws Exception {
        // Both a club and league "3" are followed, because the leagues screen needs at least one
        // league selected to lay out.
        MainActivity main = startMain(new Intent(), "c4", "3");
        LeagueNewsFragment leagues = new LeagueNewsFragment();
        Bundle init = new Bundle();
        init.putBoolean("init", true);
        leagues.setArguments(init);
        main.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, leagues).commit();
        // The first selected league is the one the screen loads, and its article list grows as
        // pages arrive: 3 after the first page.
        Team premiership = SessionManager.getSelectedLeagues().get(0);
        await(() -> premiership.getArticles().size() == 3);
        ListView news = leagues.getView().findViewById(R.id.listNews);
        PtrFrameLayout newsPull = leagues.getView().findViewById(R.id.rotate_header_list_view_frame);
        PtrFrameLayout videoPull = leagues.getView().findViewById(R.id.rotate_header_list_view_frame_video);

        try {
            failing(() -> pull(newsPull));
            // A failed pull must end the refresh, or the frame would stay in its loading state.
            assertFalse(newsPull.isRefreshing());
            // After a failed page request, the idle scroll that follows must ask the server again
            // instead of treating the page as still loading.
            failing(() -> leagues.onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
            leagues.onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            await(() -> premiership.getArticles().size() == 3);

            failing(() -> pull(videoPull));
            assertFalse(videoPull.isRefreshing());
            // videos and news are called directly with null to change which list is active before
            // each scroll.
            leagues.videos(null);
            failing(() -> leagues.onScrollStateChanged(leagues.getView().findViewById(R.id.listVideos), AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
            leagues.news(null);
            leagues.onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // With the server restored, this scroll loads a further page, so the league holds more
            // than its first 3 articles.
            await(() -> premiership.getArticles().size() > 3);
        } finally {
            // Later tests start with no leagues selected, which this screen cannot lay out.
            main.getFragmentManager().beginTransaction().remove(leagues).commit();
            // Runs the pending fragment removal before the test ends.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recycledRowsShowTheirOwnClubAndSource() throws Exception {
        MainActivity main = startMain(new Intent(), "c4");
        MyTeamsFragment feed = feed(main);
        // More than one child means the header and at least the first news row are laid out, since
        // getChildAt(1) is read below.
        await(() -> shownNews(main).equals("n1 n2 n3") && feed.newsList.getChildCount() > 1);

        // a club without a logo or a name takes the row, then the grid tile, that showed Saracens
        Match unnamed = new Match("c9");
        unnamed.setLogo("");
        unnamed.setName("");
        ArrayList<Match> clubs = new ArrayList<>(Arrays.asList(AppFlavorLookup.findClubById("c4"), unnamed));
        ListView menu = main.findViewById(R.id.listFavoritesClubs);
        FavoriteClubListAdapter menuRows = new FavoriteClubListAdapter(main, R.layout.row_favorite_team, clubs, false);
        ClubListAdapter gridTiles = new ClubListAdapter(main, R.layout.row_grid_team, clubs);
        // For each adapter, the row is first bound to c4 and waits for its logo, then recycled for
        // the unnamed club. Its name and image must be cleared rather than left showing c4.
        for (BaseAdapter adapter : Arrays.asList(menuRows, gridTiles)) {
            View row = adapter.getView(0, null, menu);
            ImageView logo = row.findViewById(R.id.logoClub);
            awaitImage(logo);
            adapter.getView(1, row, menu);
            assertEquals("", ((TextView) row.findViewById(R.id.nameClub)).getText().toString());
            assertNull(logo.getDrawable());
        }

        // an article whose source has no name takes the news row that named n1's source
        TextView readMore = feed.newsList.getChildAt(1).findViewById(R.id.readMoreNew);
        assertEquals("Lire sur Try Line", readMore.getText().toString());
        ((Article) feed.newsAdapter.getItem(1)).getPlayer().setName("");
        // The same child view is bound again for item 1, whose source name is now empty, so the
        // read-more text must empty too.
        feed.newsAdapter.getView(1, feed.newsList.getChildAt(1), feed.newsList);
        assertEquals("", readMore.getText().toString());
    }

    /** The grid's two header cells stay the header and the footer when the adapter is set on a new grid. */
    @Test
    public void imageGridHeaderCellsKeepTheirViewsOnANewGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View header = new View(activity);
        View footer = new View(activity);
        NewsImagesAdapter images = new NewsImagesAdapter(activity, R.layout.row_grid_photo, new ArrayList<>(), header, footer);
        // Each pass sets the same adapter on a fresh grid; setAdapter(null) at the end detaches
        // the header and footer views, since a view can have only one parent, so the next grid can
        // take them.
        for (int i = 0; i < 2; i++) {
            RecyclerView grid = new RecyclerView(activity);
            grid.setLayoutManager(new GridLayoutManager(activity, 2));
            grid.setAdapter(images);
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            assertSame(header, grid.findViewHolderForAdapterPosition(0).itemView);
            assertSame(footer, grid.findViewHolderForAdapterPosition(1).itemView);
            grid.setAdapter(null);
        }
    }

    @Test
    public void matchTabLoadsTheClubsScorePage() throws Exception {
        MainActivity main = startMain(new Intent(), "c4");
        MyTeamsFragment feed = feed(main);

        feed.rootView.findViewById(R.id.matchStream).performClick();

        assertEquals(View.VISIBLE, feed.rootView.findViewById(R.id.containerMatch).getVisibility());
        // The score page URL is built from the test server's base URL.
        assertEquals(server.url + "/files/pages/scores.html", shadowOf(feed.webView).getLastLoadedUrl());
    }

    @Test
    public void menuPicksSwitchTheFeedToTheClubOrLeague() throws Exception {
        MainActivity main = startMain(new Intent(), "c4", "c6", "3");
        MyTeamsFragment clubs = feed(main);
        await(() -> shownNews(main).equals("n1 n2 n3"));

        main.leftMenuPresenter.slidingMenu.showMenu();
        // Picking c6 in the left menu switches the same feed fragment to c6's news and closes the
        // menu.
        find(main.findViewById(R.id.listFavoritesClubs), "Exeter").performClick();
        await(() -> shownNews(main).equals("n5"));
        assertSame(clubs, feed(main));
        assertFalse(main.leftMenuPresenter.slidingMenu.isMenuShowing());

        main.rightMenuPresenter.slidingMenu.showMenu();
        ((View) find(main.findViewById(R.id.listMenuItems), "Premiership").getParent()).performClick();
        // The league's feed mixes articles across clubs, so it shows n5 followed by n1 and n2.
        await(() -> shownNews(main).equals("n5 n1 n2"));
        assertFalse(feed(main).favoritesMode);
    }

    @Test
    public void leftMenuDeletesAClubFromTheDatabaseAndPushTags() throws Exception {
        MainActivity main = startMain(new Intent(), "c4", "c6");
        // Waits until c6 is registered for push, so that its later absence shows the removal
        // rather than a registration that never happened.
        await(() -> pushTags().contains("c6"));

        main.leftMenuPresenter.slidingMenu.showMenu();
        View list = main.findViewById(R.id.listFavoritesClubs);
        // Two parents up from the name text is the whole row that holds the delete button.
        View exeterRow = (View) find(list, "Exeter").getParent().getParent();
        exeterRow.findViewById(R.id.tvDeleteTeam).performClick();

        assertEquals(1, DatabaseManager.getInstance(app).getClubs().size());
        assertEquals("c4", DatabaseManager.getInstance(app).getClubs().get(0).getId());
        assertEquals(1, feed(main).teamAdapter.getCount());
        // The push registration is polled rather than checked at once, because the server update
        // is not awaited by the click.
        await(() -> !pushTags().contains("c6"));
    }

    @Test
    public void leftMenuDeleteWhileOfflineShowsAToastAndKeepsTheClub() throws Exception {
        MainActivity main = startMain(new Intent(), "c4", "c6");
        // With the device offline, the delete is refused with the network error toast, and both
        // clubs stay in the database.
        connect(false);

        main.leftMenuPresenter.slidingMenu.showMenu();
        View exeterRow = (View) find(main.findViewById(R.id.listFavoritesClubs), "Exeter").getParent().getParent();
        exeterRow.findViewById(R.id.tvDeleteTeam).performClick();

        assertEquals(main.getString(R.string.ERREUR_RESEAU_ACTION), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DatabaseManager.getInstance(app).getClubs().size());
    }

    @Test
    public void rightMenuOpensFavouritesWhoseButtonsToggleTheMenusAndRemovesALeague() throws Exception {
        MainActivity main = startMain(new Intent(), "c4", "3");
        AccessToken.setCurrentAccessToken(new AccessToken("token"));

        main.rightMenuPresenter.slidingMenu.showMenu();
        main.findViewById(R.id.llMenuFavorite).performClick();
        // Favourites replaces the fragment at index 0, and the right menu closes.
        await(() -> main.fragments.get(0) instanceof FavoritesFragment && !main.rightMenuPresenter.slidingMenu.isMenuShowing());

        View menuLeft = main.findViewById(R.id.menuLeft);
        // The header's left button toggles the left menu, so a second click closes it again.
        menuLeft.performClick();
        assertTrue(main.leftMenuPresenter.slidingMenu.isMenuShowing());
        menuLeft.performClick();
        assertFalse(main.leftMenuPresenter.slidingMenu.isMenuShowing());
        main.findViewById(R.id.menuRight).performClick();
        assertTrue(main.rightMenuPresenter.slidingMenu.isMenuShowing());

        View remove = find(main.findViewById(R.id.listMenuItems), "Supprimer");
        assertTrue(remove.isShown());
        // Removing the only selected league empties both the database and the right menu's list.
        remove.performClick();
        assertEquals(0, DatabaseManager.getInstance(app).getLeagues().size());
        assertEquals(0, ((ListView) main.findViewById(R.id.listMenuItems)).getCount());
    }

    @Test
    public void openedNewsPushOpensTheArticle() throws Exception {
        MainActivity main = startMain(new Intent(), "c4", "c6");

        // The push names club c6 and article n5; the app answers by starting MainActivity, and
        // that intent is handed to the running instance.
        OneSignal.deliverForTest(true, "Exeter", "Missed chances", new JSONObject()
                .put("type", "news").put("id_team", "c6").put("id_news", "n5"));
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), push.getComponent().getClassName());
        controller.newIntent(push);

        // MainActivity then opens the article in WebviewActivity with the article and club as
        // extras, and its feed moves to c6.
        Intent article = awaitNextActivity(main);
        assertEquals(WebviewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("n5", ((Article) article.getSerializableExtra("news")).getId());
        assertEquals("c6", article.getStringExtra("club"));
        await(() -> shownNews(main).equals("n5"));
    }

    /** Unknown ids resolve to nothing: no article opens and the first club's feed shows. */
    @Test
    public void deepLinkWithUnknownIdsKeepsTheDefaultFeed() throws Exception {
        Intent launch = new Intent().putExtra("type", "news").putExtra("id_team", "c99").putExtra("id_news", "n99");
        MainActivity main = startMain(launch, "c4");

        // server.idle(300) makes sure no late request is still pending before the test checks that
        // no activity was started.
        await(() -> shownNews(main).equals("n1 n2 n3") && server.idle(300));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A league push (or a league just picked) opens that league's feed even when clubs are followed. */
    @Test
    public void leagueLaunchWithItsIdOpensTheLeagueFeed() throws Exception {
        // The launch extras name league "3", so the league feed shows and not the feed of the
        // followed club c4.
        MainActivity main = startMain(new Intent().putExtra("type", "TAG_NEW_LEAGUE").putExtra("id_ligue", "3"), "c4", "3");

        await(() -> shownNews(main).equals("n5 n1 n2"));
        assertFalse(feed(main).favoritesMode);
    }
}

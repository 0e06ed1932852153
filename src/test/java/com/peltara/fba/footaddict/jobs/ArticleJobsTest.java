/*
 * Drives the article features end to end through Robolectric. Most tests start the app from
 * LoadingActivity, wait for MainActivity's news feed and its socket, then tap rows, stars, votes,
 * comments, photos and share buttons. They then check the screens started, the local database, the
 * preferences and the counts the test server returns. The inherited helpers (launchApp,
 * awaitNextActivity, await, connect, server) give the network and the polling. served() reads an
 * article back from the server, so server-side effects are polled for rather than assumed. Static
 * session state is reset around each test, and server.hold keeps responses waiting so a test can
 * order events against them.
 */
package com.peltara.fba.footaddict.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.adapter.SlideshowPagerAdapter;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.ListEntry;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.DialogActivity;
import com.peltara.fba.footaddict.ui.DialogOneButtonActivity;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.LoginActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.ui.fragments.FavoritesFragment;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.footaddict.ui.fragments.PhotoViewerFragment;
import com.peltara.fba.footaddict.ui.media.comments.CommentsAdapter;
import com.peltara.fba.footaddict.ui.media.comments.CommentsDialogFragment;
import com.peltara.fba.footaddict.ui.newslist.TopicNewsDialog;
import com.peltara.fba.rugbyaddict.R;
import com.intentsoftware.addapptr.AATKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.socket.client.Socket;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading, saving, voting on, commenting on, sharing articles and their photos, from the app's start. */
public class ArticleJobsTest extends AppTestBase {

    /**
     * The title of article n1 as the feed, the topic dialog and a saved favourite all show it.
     */
    private static final String N1 = "Saracens edge Exeter in a late thriller";
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void freshApp() {
        // The premium flag is set to false so ads and the interstitial behave as for a free user
        // in every test.
        SessionManager.logout();
        SessionManager.setPremium(false);
        // The reader's comment votes are read again from the fresh preferences.
        ReflectionHelpers.setStaticField(SessionManager.class, "commentVotes", null);
    }

    @After
    public void logOut() {
        // Clears the token and session that logIn() sets, so the next test starts logged out.
        AccessToken.setCurrentAccessToken(null);
        SessionManager.logout();
    }

    /** The Facebook sign-in's result: a token, the profile and the server's user id (data.json's u1). */
    private void logIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("token"));
        PreferenceStore.setFbId(app, "100001");
        PreferenceStore.saveProfile(app, "Owen", "Harris", "owen@example.org", "male", server.url + "/files/img/saracens.png");
        PreferenceStore.setUserId(app, "u1");
    }

    /** The app's start for a user who follows Saracens: LoadingActivity, then MainActivity with its first news page. */
    private MainActivity openMainScreen() throws Exception {
        // Saving club c4 before launch gives the feed this club's news; the language picks the
        // English sources.
        DatabaseManager.getInstance(app).insertClub(new Match("c4"));
        PreferenceStore.setSourcesLanguage(app, "en-gb");
        LoadingActivity loading = launchApp(new Intent());
        Intent next = awaitNextActivity(loading);
        // visible() attaches the window so the lists lay out rows that getChildCount and
        // getChildAt can reach.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = mainScreen.get();
        MyTeamsFragment teams = (MyTeamsFragment) main.fragments.get(0);
        // The feed must have a row after the spacer at index 0, and the socket must be connected,
        // because the comment tests rely on live events.
        await(() -> teams.newsList.getChildCount() > 1 && MyApplication.getInstance().getSocket().connected());
        return main;
    }

    /** Opens the first row's comments. */
    private static CommentsDialogFragment openComments(MainActivity main) {
        // Idling commits the dialog fragment's transaction, so the lookup by tag finds it.
        firstRow(main).findViewById(R.id.llComments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (CommentsDialogFragment) main.getFragmentManager().findFragmentByTag(CommentsDialogFragment.class.getSimpleName());
    }

    /** The row of the feed's newest article (n1); the list's first row is a spacer. */
    private static View firstRow(MainActivity main) {
        return ((MyTeamsFragment) main.fragments.get(0)).newsList.getChildAt(1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the article from the server and returns its "news" object, so counts such as view
     * and like can be polled after a tap.
     */
    private static JsonObject served(String newsId) throws Exception {
        return new JsonParser().parse(ApiClient.fetch("GET", "/news/" + newsId, null)).getAsJsonObject().getAsJsonObject("news");
    }

    /**
     * Checks that the intent targets the expected screen before building it, so a wrong
     * destination fails on the class name.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aNewsRowOpensItsArticleCountsTheViewAndLeavesThroughTheInterstitial() throws Exception {
        MainActivity main = openMainScreen();
        assertEquals(N1, text(firstRow(main), R.id.titleNew));

        // Tapping the text area opens the article; the intent carries the Article and the club it
        // came from.
        firstRow(main).findViewById(R.id.containerNewsText).performClick();
        Intent intent = awaitNextActivity(main);
        assertEquals("n1", ((Article) intent.getSerializableExtra("news")).getId());
        assertEquals("c4", intent.getStringExtra("club"));
        // The star stays off until the page shows (at the latest after 1 s).
        ActivityController<WebviewActivity> screen = Robolectric.buildActivity(WebviewActivity.class, intent).create();
        View star = screen.get().findViewById(R.id.favorite);
        assertFalse(star.isEnabled());
        WebviewActivity article = screen.start().resume().visible().get();
        assertTrue(star.isEnabled());
        WebView page = article.findViewById(R.id.webView);
        assertEquals(server.url + "/files/pages/n1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(N1, text(article.getWindow().getDecorView(), R.id.newTitle));
        // The view count is updated on the server after the page opens, so the test polls until it
        // reads 121.
        await(() -> served("n1").get("view").getAsInt() == 121);

        // The interstitial's placement id is read from AdManager's private field, so the check
        // does not depend on its value.
        int interstitial = ReflectionHelpers.getField(AdManager.getInstance(), "fullscreenNewsPlacement");
        article.onBackPressed();
        // Leaving the article must show that placement; the screen then finishes.
        await(() -> AATKit.shown.contains(interstitial));
        assertTrue(article.isFinishing());
    }

    @Test
    public void theRowStarSavesTheArticleWithItsPageAndASecondTapRemovesIt() throws Exception {
        // Saving needs a login, so logIn() runs before the app starts.
        logIn();
        MainActivity main = openMainScreen();
        View star = firstRow(main).findViewById(R.id.ibLike);

        star.performClick();
        // Each star tap starts a confirmation screen, whose extra tells an addition from a
        // removal.
        assertTrue(awaitNextActivity(main).getBooleanExtra("news_added", false));
        MatchData saved = DatabaseManager.getInstance(app).findFavorite("n1");
        assertEquals(N1, saved.getTitle());
        // The saved favourite holds the page content as well as the title, which the offline
        // reading test relies on.
        assertTrue(saved.getContent().contains(N1));
        assertTrue(star.isSelected());

        star.performClick();
        assertTrue(awaitNextActivity(main).getBooleanExtra("news_deleted", false));
        assertFalse(DatabaseManager.getInstance(app).hasFavorite("n1"));
        assertFalse(star.isSelected());
    }

    @Test
    public void withoutLoginTheStarTheVoteAndTheCommentLeadToTheLoginScreen() throws Exception {
        // No logIn() here, so the star, the like and the comment post each must start
        // LoginActivity.
        MainActivity main = openMainScreen();
        View row = firstRow(main);

        row.findViewById(R.id.ibLike).performClick();
        assertEquals(LoginActivity.class.getName(), awaitNextActivity(main).getComponent().getClassName());
        row.findViewById(R.id.llLike).performClick();
        assertEquals(LoginActivity.class.getName(), awaitNextActivity(main).getComponent().getClassName());
        assertFalse(DatabaseManager.getInstance(app).hasFavorite("n1"));
        // The like count stays at 4 and nothing is saved, so the taps changed no state.
        assertEquals("4", text(row, R.id.tvLikeCount));

        row.findViewById(R.id.llComments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View comments = main.getFragmentManager().findFragmentByTag(CommentsDialogFragment.class.getSimpleName()).getView();
        comments.<EditText>findViewById(R.id.etMessageInput).setText("Great read");
        comments.findViewById(R.id.btnPostComment).performClick();
        assertEquals(LoginActivity.class.getName(), awaitNextActivity(main).getComponent().getClassName());
    }

    @Test
    public void savedFavouritesAreListedAndReadOfflineFromTheStoredPage() throws Exception {
        logIn();
        MainActivity main = openMainScreen();
        firstRow(main).findViewById(R.id.containerNewsText).performClick();
        WebviewActivity reading = open(WebviewActivity.class, awaitNextActivity(main));
        // The star is tapped only once the page content is fetched, so the saved favourite
        // includes it.
        await(() -> ReflectionHelpers.getField(reading, "fetchedContent") != null);
        reading.findViewById(R.id.favorite).performClick();
        assertTrue(awaitNextActivity(reading).getBooleanExtra("news_added", false));
        reading.onBackPressed();

        // The favourites menu replaces the fragment at index 0 of main.fragments.
        main.findViewById(R.id.llMenuFavorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FavoritesFragment favourites = (FavoritesFragment) main.fragments.get(0);
        // StickyListHeadersListView wraps a plain ListView, whose rows are the ones counted and
        // read.
        ListView list = favourites.getView().<StickyListHeadersListView>findViewById(R.id.list).getWrappedList();
        await(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals(N1, text(row, R.id.titleNew));

        // Going offline before opening the favourite makes the page load fail, which is the case
        // under test.
        connect(false);
        ((View) row.findViewById(R.id.titleNew).getParent()).performClick();
        Intent intent = awaitNextActivity(main);
        // A favourite opens with a "fav" extra holding the saved MatchData, not with a "news"
        // Article.
        assertEquals("n1", ((MatchData) intent.getSerializableExtra("fav")).getId());
        WebviewActivity article = open(WebviewActivity.class, intent);
        WebView page = article.findViewById(R.id.webView);
        // Firing the WebView's error callback by hand makes the screen load the stored content as
        // data, which the next assertion finds by title.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(N1));
    }

    @Test
    public void aLikeReachesTheServerLocksTheDislikeAndASecondTapTakesItBack() throws Exception {
        logIn();
        MainActivity main = openMainScreen();
        View row = firstRow(main);
        View like = row.findViewById(R.id.llLike);

        // A like raises the count from 4 to 5 at once on screen and disables dislike; the server's
        // count follows later.
        like.performClick();
        assertEquals("5", text(row, R.id.tvLikeCount));
        assertFalse(row.findViewById(R.id.llDislike).isEnabled());
        await(() -> served("n1").get("like").getAsInt() == 5);

        // A second tap takes the like back: the count returns to 4, dislike is enabled again, and
        // the server follows.
        like.performClick();
        assertEquals("4", text(row, R.id.tvLikeCount));
        assertTrue(row.findViewById(R.id.llDislike).isEnabled());
        await(() -> served("n1").get("like").getAsInt() == 4);
    }

    @Test
    public void commentsLoadAPostedOneComesBackAndABlankOneIsNotSent() throws Exception {
        logIn();
        MainActivity main = openMainScreen();
        CommentsDialogFragment dialog = openComments(main);
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        // The two comments the server holds for n1 must be bound before the first row is read.
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("What a finish!", text(list.getChildAt(0), R.id.descriptionComment));

        EditText input = dialog.getView().findViewById(R.id.etMessageInput);
        View post = dialog.getView().findViewById(R.id.btnPostComment);
        // A blank comment must not be sent; only "Great read" is added, giving 3 comments both on
        // screen and on the server.
        input.setText("  ");
        post.performClick();
        input.setText("Great read");
        post.performClick();
        List<Standing> shown = ((CommentsAdapter) list.getAdapter()).getComments();
        await(() -> "Great read".equals(shown.get(shown.size() - 1).getText()));
        assertEquals(3, shown.size());
        // Counts "content" keys in the server's reply: three occurrences split the string into 4
        // pieces, minus 1 gives 3.
        assertEquals(3, ApiClient.fetch("GET", "/news/n1/comments", null).split("\"content\"").length - 1);

        // A like on the first comment comes back through the relay.
        list.getChildAt(0).findViewById(R.id.llLike).performClick();
        // Polled rather than asserted, since the new count arrives through the socket.
        await(() -> "4".equals(text(list.getChildAt(0), R.id.tvLikeCount)));
    }

    /** Other readers' live events: a comment before the list has come, then a like that is not the reader's own vote. */
    @Test
    public void otherReadersCommentsAndLikesReachTheOpenComments() throws Exception {
        logIn();
        MainActivity main = openMainScreen();
        // Holding the server keeps the comments list request waiting, so the live comment arrives
        // before the list does.
        server.hold(true);
        CommentsDialogFragment dialog = openComments(main);
        Socket socket = MyApplication.getInstance().getSocket();
        AtomicBoolean posted = new AtomicBoolean();
        // The emit's acknowledgement callback sets posted once the server has taken the comment
        // from reader u2.
        socket.emit("postComment", new Object[]{"n1", "u2", "Léa", "Martin", "", "Allez !", "rugby"}, args -> posted.set(true));
        await(posted::get);
        // Idling delivers the socket event on the main thread while the list is still held back.
        shadowOf(Looper.getMainLooper()).idle();
        server.hold(false);
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        // Three items: the two loaded comments plus the live one that arrived earlier.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // A like from u2 raises the count, yet leaves dislike enabled and stores no vote for k1,
        // since the reader did not vote.
        socket.emit("like-comment", "k1", "u2", "rugby");
        await(() -> "4".equals(text(list.getChildAt(0), R.id.tvLikeCount)));
        assertTrue(list.getChildAt(0).findViewById(R.id.llDislike).isEnabled());
        assertNull(SessionManager.getCommentVotes().get("k1"));
    }

    /** A comment row the list reuses for a comment without author or text keeps neither of the comment before. */
    @Test
    public void aReusedCommentRowKeepsNoTextOfTheCommentBefore() throws Exception {
        logIn();
        MainActivity main = openMainScreen();
        CommentsDialogFragment dialog = openComments(main);
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // Without the item animator, notifyItemChanged rebinds the same row view instead of
        // animating a new one, so the old text could stay on it.
        list.setItemAnimator(null);

        ((CommentsAdapter) list.getAdapter()).getComments().set(0, new Standing());
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(list.getChildAt(0), R.id.titleComment));
        assertEquals("", text(list.getChildAt(0), R.id.descriptionComment));
    }

    @Test
    public void theTopicDialogListsTheTopicsArticlesAndOpensThem() throws Exception {
        MainActivity main = openMainScreen();
        // The row's more-topic-news button opens TopicNewsDialog with the topic's two articles.
        firstRow(main).findViewById(R.id.llMoreTopicNews).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TopicNewsDialog dialog = (TopicNewsDialog) main.getFragmentManager().findFragmentByTag(TopicNewsDialog.class.getSimpleName());
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(N1, text(list.getChildAt(0), R.id.titleNew));
        // Scrolling to position 1 makes its row laid out, so its view holder exists for the
        // lookup.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Exeter rue missed chances", text(second, R.id.titleNew));

        second.findViewById(R.id.containerNewsText).performClick();
        Intent intent = awaitNextActivity(main);
        // The second row opens article n5 through the same news intent as the feed.
        assertEquals("n5", ((Article) intent.getSerializableExtra("news")).getId());
    }

    @Test
    public void aPhotoOpensFullScreenAndIsSavedOnceStorageIsAllowed() throws Exception {
        MainActivity main = openMainScreen();
        MyTeamsFragment teams = (MyTeamsFragment) main.fragments.get(0);
        // The image stream button switches the feed to the photo grid, whose third item is opened.
        main.findViewById(R.id.imageStream).performClick();
        await(() -> teams.imagesGrid.findViewHolderForAdapterPosition(2) != null);
        teams.imagesGrid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageNews).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoViewerFragment viewer = (PhotoViewerFragment) main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Paging to item 1 shows that photo's source name.
        viewer.getView().<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1);
        assertEquals("Scrum Daily", text(viewer.getView(), R.id.sourceName));

        // Without storage permission, save first asks for it with request code 11.
        viewer.getView().findViewById(R.id.save).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        assertEquals(11, ask.requestCode);
        // Robolectric keeps the request in the started activities too; take it off so the next one is the save's.
        assertSame(ask.intent, shadowOf(main).getNextStartedActivity());

        // The user allows storage (on a device DCIM exists): the save runs again.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The result carries the permission names and grant results, as the system's permission
        // screen returns them, so the save runs again.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        // The saved-image confirmation screen has its "image" extra set, and exactly one file is
        // written under DCIM.
        assertTrue(awaitNextActivity(main).getBooleanExtra("image", false));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/Football-Addict").listFiles().length);
    }

    /** Back on the photo viewer gives the status bar its color back; a save still confirms once the system took the screen down. */
    @Test
    public void thePhotoViewersBackRestoresTheStatusBarAndASaveOutlivesTheScreen() throws Exception {
        MainActivity main = openMainScreen();
        // The status bar color before the viewer opens, to compare after the back key.
        int color = main.getWindow().getStatusBarColor();
        MyTeamsFragment teams = (MyTeamsFragment) main.fragments.get(0);
        main.findViewById(R.id.imageStream).performClick();
        await(() -> teams.imagesGrid.findViewHolderForAdapterPosition(2) != null);
        View photo = teams.imagesGrid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageNews);
        photo.performClick();
        // Idling for a second lets the viewer finish opening before the back key is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PhotoViewerFragment viewer = (PhotoViewerFragment) main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The back key goes to the viewer's view as a key-up event, which is what it reacts to.
        viewer.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(color, main.getWindow().getStatusBarColor());

        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // Only write permission is granted this time, and the photo is opened again for the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoViewerFragment saving = (PhotoViewerFragment) main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The image download is held so the screen can be destroyed while it is still running.
        server.hold(true);
        saving.getView().findViewById(R.id.save).performClick();
        // The user leaves the app, or turns the device, while the image downloads.
        mainScreen.pause().stop().destroy();
        server.hold(false);
        // The confirmation still starts after MainActivity was destroyed, through main's shadow.
        assertTrue(awaitNextActivity(main).getBooleanExtra("image", false));
    }

    @Test
    public void aSlideShowsItsImageThoughAGarbageCollectionRunsDuringTheDownload() throws Exception {
        // The adapter only needs a plain Activity, so the slideshow is tested without the app's
        // start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideshowPagerAdapter slides = new SlideshowPagerAdapter(activity,
                new ArrayList<>(Collections.singletonList(new ListEntry(null, server.url + "/files/img/photo1.png"))));
        // The server holds the image while System.gc runs, so anything reachable only weakly could
        // be collected before the download ends.
        server.hold(true);
        View page = (View) slides.instantiateItem(new ViewPager(activity), 0);
        System.gc();
        server.hold(false);
        ImageView image = page.findViewById(R.id.slideShowImage);
        awaitImage(image);
    }

    @Test
    public void shareOffersFacebookAndOfflineShowsTheNoNetworkDialog() throws Exception {
        logIn();
        MainActivity main = openMainScreen();
        View share = firstRow(main).findViewById(R.id.ibShare);

        // The share button opens DialogActivity with btnTwitter hidden, which leaves Facebook as
        // the option.
        share.performClick();
        DialogActivity dialog = open(DialogActivity.class, awaitNextActivity(main));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnTwitter).getVisibility());
        // ShareDialog.shared is cleared first so index 0 is this share; facebook(null) is then
        // called directly on the dialog.
        ShareDialog.shared.clear();
        dialog.facebook(null);
        assertEquals(server.url + "/files/pages/n1.html", ShareDialog.shared.get(0).getContentUrl().toString());
        assertEquals("Saracens", ShareDialog.shared.get(0).getContentDescription());

        // Offline, the same share button starts DialogOneButtonActivity with no extras instead of
        // the share dialog.
        connect(false);
        share.performClick();
        Intent intent = awaitNextActivity(main);
        assertEquals(DialogOneButtonActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());
    }
}

package com.peltara.fba.footaddict.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;

import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.storage.DatabaseHelper;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.rugbyaddict.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;

/** The main screen's feeds, the two menus, and push or deep link routing, against the news server's stand-in. */
public class MainScreenJobsTest extends AppTestBase {

    @Before
    public void freshApp() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        // NetworkUtils reads the network names, which Robolectric leaves empty
        for (NetworkInfo network : ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Follows the clubs as SelectTeamsActivity does, then starts the app with the launch intent given. */
    private MainActivity startMain(Intent launch, String... clubIds) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiClient.getInstance(app).loadUser(new CompletionListener() {
            public void onCancel() { }
            public void onComplete(String error) { }
        });
        for (String id : clubIds) {
            DatabaseManager.getInstance(app).insert(AppFlavorLookup.findLeagueByName(id));
        }
        PreferenceStore.setSourcesLanguage(app, "en-gb");
        Intent next = awaitNextActivity(Robolectric.buildActivity(LoadingActivity.class, launch).setup().get());
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }

    private static MyTeamsFragment feed(MainActivity main) {
        return (MyTeamsFragment) main.fragments.get(0);
    }

    /** The ids of the articles the news list shows (the list's first row is the header spacer). */
    private static String shownNews(MyTeamsFragment feed) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < feed.newsAdapter.getCount(); i++) {
            Object item = feed.newsAdapter.getItem(i);
            if (item instanceof Article) {
                ids.append(((Article) item).getId()).append(' ');
            }
        }
        return ids.toString().trim();
    }

    @Test
    public void mainScreenShowsTheClubFeedPagesOnAndSwipesToTheNextClub() throws Exception {
        MainActivity main = startMain(new Intent(), "c4", "c6");
        MyTeamsFragment feed = feed(main);
        await(() -> shownNews(feed).equals("n1 n2 n3"));
        assertEquals(2, feed.teamAdapter.getCount());

        System.out.println("DBG before last=" + feed.newsList.getLastVisiblePosition() + " count=" + feed.newsList.getCount() + " loadingMore=" + feed.loadingMore + " children=" + feed.newsList.getChildCount());
        feed.onScrollStateChanged(feed.newsList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        try { await(() -> shownNews(feed).equals("n1 n2 n3 n4")); } catch (Throwable t) { System.out.println("DBG shown=" + shownNews(feed) + " loadingMore=" + feed.loadingMore + " arts=" + feed.currentTeam().getArticles().size()); }
        await(() -> shownNews(feed).equals("n1 n2 n3 n4"));

        feed.rootView.findViewById(R.id.nextTeam).performClick();
        await(() -> shownNews(feed).equals("n5"));
        assertEquals("Exeter", feed.titleView.getText().toString());
    }
}

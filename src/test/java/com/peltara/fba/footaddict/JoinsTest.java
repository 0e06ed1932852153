/*
 * Robolectric tests, built on AppTestBase, for how the feeds mix ads into data and how parsed
 * leagues are ordered. The adapter tests make the session non-premium, start the ad manager and,
 * where needed, tell the native ad pool an ad was fetched. They then read rows through getCount,
 * isAdPosition, getItem and getView. The last test passes Team objects straight to
 * AppFlavorLookup.sortCompetitions. Each test relies on the base class resetting the database, ad
 * pool and session before it runs.
 */
package com.peltara.fba.footaddict;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltara.fba.footaddict.adapter.FeedAdapter;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.ads.InterleavedAdAdapter;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.rugbyaddict.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The joins the feeds rest on: ad rows mixed into a list, and the ordering of parsed leagues. */
public class JoinsTest extends AppTestBase {

    @Test
    public void adRowsAreCappedByTheCachedAdsAndDropWhenAdsAreNotAllowed() {
        // Each adapter test starts non-premium, since the rows under test are ad rows.
        SessionManager.setPremium(false);
        AdManager.getInstance().initAds(RuntimeEnvironment.getApplication());
        AdManager.getInstance().getNativeAdPool().onAdFetched();
        // Overriding onPoolUpdated with an empty body keeps pool callbacks from acting on the
        // adapter while the test reads it.
        InterleavedAdAdapter adapter = new InterleavedAdAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            public void onPoolUpdated() {
            }
        };
        adapter.setItems(new ArrayList<>(Arrays.asList("d0", "d1", "d2", "d3", "d4", "d5", "d6", "d7", "d8", "d9")));

        // One cached ad for three slots: only row 3 is an ad, and every data item still shows.
        assertEquals(11, adapter.getCount());
        assertTrue(adapter.isAdPosition(3));
        assertFalse(adapter.isAdPosition(7));
        // Rows after the ad shift back by one, so position 7 holds d6 and the last position, 10,
        // holds d9.
        assertEquals("d6", adapter.getItem(7));
        assertEquals("d9", adapter.getItem(10));

        // With every network disconnected the ad row is gone and positions map straight to items
        // again, so row 3 is d3.
        connect(false);
        assertEquals(10, adapter.getCount());
        assertFalse(adapter.isAdPosition(3));
        assertEquals("d3", adapter.getItem(3));
    }

    @Test
    public void aRedrawnAdRowShowsTheSameAd() {
        SessionManager.setPremium(false);
        AdManager.getInstance().initAds(app);
        // Runs the work initAds posted to the main looper before any rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        InterleavedAdAdapter adapter = new InterleavedAdAdapter(app) {
            @Override
            public void onPoolUpdated() {
            }
        };
        adapter.setItems(new ArrayList<>(Arrays.asList("d0", "d1", "d2", "d3", "d4", "d5")));

        // Reading the ad slot twice must return the same object, so redrawing that row does not
        // swap in a different ad.
        Object ad = adapter.getItem(3);
        assertSame(ad, adapter.getItem(3));
    }

    @Test
    public void anAdSlotWithoutItsAdDrawsAVideoRowOverARecycledAdRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.setPremium(false);
        AdManager.getInstance().initAds(app);
        // the pool is told of an ad that has not arrived yet
        AdManager.getInstance().getNativeAdPool().onAdFetched();
        ArrayList<NewsItem> videos = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            NewsItem video = new NewsItem();
            video.setTitle("v" + i);
            videos.add(video);
        }
        FeedAdapter feed = new FeedAdapter(activity, R.layout.row_video, videos);
        ListView list = new ListView(activity);
        View recycledAdRow = activity.getLayoutInflater().inflate(R.layout.list_item_ad_card, list, false);

        // Position 3 is an ad slot, but its ad never arrived. Passing a recycled ad row as
        // convertView checks that the adapter still produces a video row instead of binding into
        // the ad layout. The title v3 shows that the slot falls back to the video at that
        // position.
        View row = feed.getView(3, recycledAdRow, list);
        assertEquals("v3", ((TextView) row.findViewById(R.id.titleNew)).getText().toString());
    }

    @Test
    public void sortCompetitionsDropsDuplicatesAndOrdersByRank() {
        // setLimit gives each league its rank, and copy repeats id 7.
        Team first = new Team("7");
        first.setLimit(2);
        Team second = new Team("8");
        second.setLimit(1);
        Team copy = new Team("7");
        copy.setLimit(2);

        // The second id 7 is dropped and rank 1 sorts before rank 2, which gives [second, first].
        assertEquals(Arrays.asList(second, first), AppFlavorLookup.sortCompetitions(new ArrayList<>(Arrays.asList(first, second, copy))));
    }
}

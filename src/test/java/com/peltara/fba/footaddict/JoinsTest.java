package com.peltara.fba.footaddict;

import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.ads.InterleavedAdAdapter;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The joins the feeds rest on: ad rows mixed into a list, and the ordering of parsed leagues. */
public class JoinsTest extends AppTestBase {

    @Test
    public void adRowsAreCappedByTheCachedAdsAndDropWhenAdsAreNotAllowed() {
        SessionManager.setPremium(false);
        AdManager.getInstance().initAds(RuntimeEnvironment.getApplication());
        AdManager.getInstance().getNativeAdPool().onAdFetched();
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
        assertEquals("d6", adapter.getItem(7));
        assertEquals("d9", adapter.getItem(10));

        connect(false);
        assertEquals(10, adapter.getCount());
        assertFalse(adapter.isAdPosition(3));
        assertEquals("d3", adapter.getItem(3));
    }

    @Test
    public void sortCompetitionsDropsDuplicatesAndOrdersByRank() {
        Team first = new Team("7");
        first.setLimit(2);
        Team second = new Team("8");
        second.setLimit(1);
        Team copy = new Team("7");
        copy.setLimit(2);

        assertEquals(Arrays.asList(second, first), AppFlavorLookup.sortCompetitions(new ArrayList<>(Arrays.asList(first, second, copy))));
    }
}

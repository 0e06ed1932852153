/*
 * Base for list adapters that place a native ad from the shared NativeAdPool after every
 * adInterval data items, three by default. getCount, getDataPosition and isAdPosition all cap the
 * ads at the pool's cached count and show none when AdManager.canShowAds is false, so the three
 * agree on which rows are ads. The constructor registers the adapter with the pool, which calls
 * onPoolUpdated after each fill and on destroy; onPoolUpdated is left to subclasses.
 */
package com.peltara.fba.footaddict.ads;

import android.content.Context;

import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.util.EventTracker;

import java.util.List;

public abstract class InterleavedAdAdapter implements NativeAdPool.PoolListener {
    private NativeAdPool adPool;
    private int adInterval;
    /**
     * Held by reference, so clearItems empties the caller's list; null until setItems.
     */
    private volatile List items = null;

    protected InterleavedAdAdapter(Context context) {
        setAdInterval(3);
        adPool = AdManager.getInstance().getNativeAdPool();
        adPool.addListener(this);
    }

    public int getCount() {
        if (items != null) {
            // Example: 10 items and 5 cached ads give min(5, 10/3 = 3) = 3 ads, so 13 rows. An
            // empty list, or ads not allowed, gives no ad rows.
            int adCount = Math.min(getShownAdCount(), items.size() / getAdInterval());
            return items.size() > 0 ? adCount + items.size() : 0;
        }
        return 0;
    }

    public Object getItem(int position) {
        if (isAdPosition(position)) {
            return adPool.loadAd(getAdIndex(position), position);
        } else {
            return items.get(getDataPosition(position));
        }
    }

    public Object getDataItem(int position) {
        return items.get(getDataPosition(position));
    }

    public int getDataPosition(int position) {
        // Example with interval 3 and 5 cached ads: position 5 gives 5 - min(5/4 = 1, 5) = 4.
        int maxAds = getShownAdCount();
        // subtract the ads inserted before this position
        return position - Math.min(position / (getAdInterval() + 1), maxAds);
    }

    private int getShownAdCount() {
        return AdManager.getInstance().canShowAds(MyApplication.getInstance()) ? adPool.getCachedCount() : 0;
    }

    public boolean isAdPosition(int position) {
        if (!AdManager.getInstance().canShowAds(MyApplication.getInstance())) {
            return false;
        } else {
            boolean everyNthSlot = isEveryNthSlot(position);
            boolean hasAdIndex = hasAdIndex(position);
            // Capped by the ads cached, as in getCount and getDataPosition.
            return everyNthSlot && hasAdIndex && position / (getAdInterval() + 1) < adPool.getCachedCount();
        }
    }

    public void setItems(List items) {
            this.items = items;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public int getAdInterval() {
        return adInterval;
    }

    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    /**
     * Example with interval 3: ad rows 3, 7 and 11 give indexes 0, 1 and 2.
     */
    private int getAdIndex(int position) {
        return position / getAdInterval() - 1;
    }

    private boolean isEveryNthSlot(int position) {
        // Example with interval 3: positions 3, 7 and 11 pass, since 4, 8 and 12 divide by 4.
        return (position + 1) % (getAdInterval() + 1) == 0;
    }


    private boolean hasAdIndex(int position) {
        int index = getAdIndex(position);
        return position >= getAdInterval() && index >= 0;
    }

    /**
     * Reports an ad space for the native placement, then tracks the display event.
     */
    public void onAdDisplayed() {
        adPool.reportAdSpace();
        EventTracker.trackEventAndAdjust("Native display and count 1 each time a native ad is displayed", null);
    }
}

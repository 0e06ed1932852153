/*
 * Caches native ads of the AATKit native placement and hands them to list rows by a caller-chosen
 * index. Fills reach onAdFetched and onAdFetchFailed because the constructor registers the pool
 * with AdManager. Each fill raises availableAds, the fresh ads not yet taken, and cachedCount, the
 * fills received minus the ads dropped, and notifies the PoolListeners. loadAd takes a fresh ad
 * when one is available and otherwise reuses a random cached one. reloadIfNeeded requests another
 * ad while fewer than three are available and fewer than four loads in a row have failed.
 */
package com.peltara.fba.footaddict.ads;

import com.intentsoftware.addapptr.AATKit;
import com.peltara.fba.footaddict.model.AdSlot;
import com.peltara.fba.footaddict.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NativeAdPool implements NativeAdListener {
    private static final String TAG = NativeAdPool.class.getSimpleName();


    private List<PoolListener> listeners = new ArrayList<>();

    /**
     * Keyed by the index given to loadAd. indexes holds the same keys in a list for random picks,
     * and both are changed together.
     */
    private Map<Integer, AdSlot> adsByIndex = new HashMap<>();
    private ArrayList<Integer> indexes = new ArrayList<>();

    private int nativePlacementId = -1;
    private int availableAds;
    private int failedLoads;
    private int cachedCount;


    public NativeAdPool() {
        nativePlacementId = AdManager.getInstance().getNativePlacementId();
        AdManager.getInstance().addNativeListener(this);
    }

    /**
     * Shares the old pool's map and list rather than copying them, so the removals below affect
     * both pools; failedLoads starts again at zero.
     */
    public NativeAdPool (NativeAdPool oldPool) {
        this();
        this.adsByIndex = oldPool.adsByIndex;
        this.indexes = oldPool.indexes;
        this.availableAds = oldPool.availableAds;
        this.cachedCount = oldPool.cachedCount;

        ArrayList<Integer> removeIndexes = new ArrayList<>();

        // Dead slots are collected first and removed afterwards, since removing from indexes while
        // iterating over it would throw ConcurrentModificationException.
        for (Integer index : indexes) {

            try {
                final AdSlot adSlot = adsByIndex.get(index);
                if (adSlot == null || adSlot.ad == null || adSlot.ad.isExpired()) {
                    removeIndexes.add(index);
                }
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "crash : " + index);
                removeIndexes.add(index);
            }
        }

        for (Integer removeIndex : removeIndexes) {
            final AdSlot adSlot = adsByIndex.get(removeIndex);
            if (adSlot != null && adSlot.ad != null) {
                AATKit.detachNativeAdFromLayout(adSlot.ad);
            }
            adsByIndex.remove(removeIndex);
            // removeIndex is an Integer, so remove(Object) drops that key rather than the element
            // at that position.
            indexes.remove(removeIndex);
            if (cachedCount > 0) {
                cachedCount--;
            }
        }
    }

    @Override
    public void onAdFetched() {
        LogUtils.logDebug(TAG, "onFetched");

        // A fill ends the run of failures counted by failedLoads.
        availableAds++;
        cachedCount++;
        failedLoads = 0;
        reloadIfNeeded();
        notifyListeners();
    }

    @Override
    public void onAdFetchFailed() {
        LogUtils.logDebug(TAG, "onFetchFailed");
        // After four failures in a row, reloadIfNeeded requests nothing more until a fill resets
        // the count.
        failedLoads++;
        reloadIfNeeded();
    }

    public synchronized void addListener(PoolListener listener) {
        listeners.add(listener);
    }

    /**
     * index is the key used to show the ad again: a live ad already taken for it is returned, so
     * a redrawn row takes no fresh ad. Otherwise a fresh ad replaces an expired one. Falls back to
     * a random cached ad when no fresh one is available, and returns null when the cache is empty.
     */
    public synchronized AdSlot loadAd(int index, int position) {

        AdSlot adSlot = adsByIndex.get(index);

        if (adSlot != null && adSlot.ad != null && !adSlot.ad.isExpired()) {
            return adSlot;
        }

        // availableAds is spent even when AATKit.getNativeAd returns null.
        if (availableAds > 0) {
            availableAds--;
            adSlot = new AdSlot(AATKit.getNativeAd(nativePlacementId), position);
            if (adSlot.ad != null) {
                AdSlot expired = adsByIndex.put(index, adSlot);
                if (expired == null) {
                    indexes.add(index);
                } else {
                    // The expired ad is dropped as loadRandomCachedAd drops one.
                    AATKit.detachNativeAdFromLayout(expired.ad);
                    if (cachedCount > 0) {
                        cachedCount--;
                    }
                }
                LogUtils.logDebug(TAG, "Load unique ad");
            } else {
                LogUtils.logDebug(TAG, "Failed to load unique ad");
                adSlot = loadRandomCachedAd();
            }
        } else {
            adSlot = loadRandomCachedAd();
        }

        // Each take may drop availableAds below three, so a new load may be requested.
        reloadIfNeeded();

        return adSlot;
    }

    private AdSlot loadRandomCachedAd() {
        AdSlot adSlot = null;
        // Each dead pick is removed from both collections, so the loop ends with either a live
        // slot or an empty list.
        while (indexes.size() > 0 && adSlot == null) {
            Random random = new Random();
            Integer index = indexes.get(random.nextInt(indexes.size()));
            adSlot = adsByIndex.get(index);

            // dont show again
            if (adSlot == null || adSlot.ad == null || adSlot.ad.isExpired()) {
                if (adSlot != null && adSlot.ad != null) {
                    AATKit.detachNativeAdFromLayout(adSlot.ad);
                }
                adsByIndex.remove(index);
                indexes.remove(index);
                if (cachedCount > 0) {
                    cachedCount--;
                }
                adSlot = null;
                LogUtils.logDebug(TAG, "expired ad");
            }
        }

        if (adSlot == null) {
            LogUtils.logDebug(TAG, "No ads at all");
        } else {
            LogUtils.logDebug(TAG, "Load old ad");
        }
        return adSlot;
    }

    public synchronized int getCachedCount() {
        return cachedCount;
    }

    /**
     * Listeners are told once more before the pool stops receiving fills; cached ads are kept.
     */
    public synchronized void destroy() {
        notifyListeners();
        AdManager.getInstance().removeNativeListener(this);
    }

    private void notifyListeners() {
        for (PoolListener listener : listeners) {
            listener.onPoolUpdated();
        }
    }

    private synchronized void reloadNativePlacement() {
        // A reload request that AATKit refuses counts as a failed load.
        if (!AATKit.reloadPlacement(nativePlacementId)) {
            failedLoads++;
        }
    }

    public synchronized void reloadIfNeeded() {
        // Example: availableAds 2 with failedLoads 1 requests a reload; availableAds 3 or
        // failedLoads 4 does not.
        if (availableAds < 3 && failedLoads < 4) {
            reloadNativePlacement();
        }
    }

    public interface PoolListener {
        void onPoolUpdated();
    }

    /**
     * Reports to AATKit that a native ad space for this placement was shown.
     */
    public void reportAdSpace() {
        AATKit.reportAdSpaceForNativePlacement(nativePlacementId);
    }
}

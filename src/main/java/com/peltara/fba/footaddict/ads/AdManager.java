/*
 * Single shared ad controller built on AATKit: init creates the banner, native and fullscreen
 * placements, the show methods put placement views into containers or display fullscreen ads, and
 * the delegate from createDelegate receives every fill and empty fill. A fullscreen request adds
 * its placement to pendingPlacements, then shows an ad that is already loaded or starts auto
 * reload. A later fill is shown only while that placement is still pending and the static paused
 * flag is off, and the outcome reaches the caller's AdCallback. onActivityResume and
 * onActivityPause toggle paused, and pause also drops the callback. currentPlacement picks the
 * Adjust event sent for each fill, and native fills and failures go to the registered
 * NativeAdListeners.
 */
package com.peltara.fba.footaddict.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.BannerPlacementLayout;
import com.intentsoftware.addapptr.PlacementSize;
import com.peltara.fba.footaddict.BuildConfig;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.footaddict.ui.VideoPlayerActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdManager {
    /**
     * Created on the first getInstance call and kept in a static field; the private constructor
     * leaves getInstance as the only way to get it.
     */
    private static AdManager instance = null;

    /**
     * Each placement id starts at its own negative value until init replaces it with the id that
     * AATKit.createPlacement returns.
     */
    private int homeBannerPlacement = -1;// 底部 小横条广告
    private int fullscreenNewsPlacement =-2;//插页广告
    private int fullscreenVideoPlacement =-3; //视频广告
    private int nativePlacement =-4; //原生信息流广告
    private int myTeamsNativePlacement =-5; // myteam原生广告
    private int categoryNativePlacement =-6; // my category原生广告
    private int rectanglePlacement =-7; // 方形小广告
    private int startpageInterstitialPlacement =-8;

    /**
     * Static and shared by every activity: onActivityResume clears it and onActivityPause sets it.
     * While it is set, fills are neither tracked nor shown, and showOrReloadPlacement withholds
     * onAdReady.
     */
    private static boolean paused = false;
    //当前需要前台刷新的placement
    private int currentPlacement = -1;
    //等待展示的全屏广告placement的集合
    private Set<Integer> pendingPlacements = new HashSet<>();

    /**
     * Null until initAds runs, and each initAds call replaces it, so holders of the earlier pool
     * keep that one.
     */
    private NativeAdPool nativeAdPool;
    /**
     * At most one callback is held: each fullscreen request replaces it, and onActivityPause
     * clears it.
     */
    private AdCallback adCallback = null;

    /**
     * Told of every fill and empty fill of the native placement; each NativeAdPool adds itself
     * here when it is constructed.
     */
    private List<NativeAdListener> nativeListeners = new ArrayList<NativeAdListener>();

    /**
     * Outcome of a fullscreen request: onAdReady after the ad is shown, onAdUnavailable when ads
     * are not allowed or the pending placement gets an empty fill.
     */
    public interface AdCallback {
        void onAdReady();
        void onAdUnavailable();
    }

    private AdManager(){
        // 私有的构造方法
    }

    // 获取单例类的静态方法
    public static AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Needs to run before the other methods, since until then the placement fields hold their
     * negative starting values. AATKit.init goes first so the delegate is in place for the
     * placements created below.
     */
    public void init(Application application) {
        AATKit.init(application, createDelegate());

        if(BuildConfig.BUILD_TYPE.equals("debug")){
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("174C95A5DC42E2B136AC1A7C75ECF18E")
                    .build();
        }
        // The four banner-sized placements are handled as views (see isBannerPlacement); the three
        // fullscreen ones are displayed with AATKit.showPlacement.
        homeBannerPlacement= AATKit.createPlacement("Home_Banner_Android",PlacementSize.Banner320x53);
        rectanglePlacement = AATKit.createPlacement("Rectangle banner",PlacementSize.Banner300x250);
        myTeamsNativePlacement= AATKit.createPlacement("Native Ads my teams",PlacementSize.Banner320x53);
        categoryNativePlacement= AATKit.createPlacement("Native Ads my category",PlacementSize.Banner320x53);
        fullscreenNewsPlacement= AATKit.createPlacement("Fullscreen_News_Android",PlacementSize.Fullscreen);
        fullscreenVideoPlacement= AATKit.createPlacement("Fullscreen_Video_Android",PlacementSize.Fullscreen);
        startpageInterstitialPlacement= AATKit.createPlacement("Interstitiel startpage",PlacementSize.Fullscreen);
        // NativeAdPool takes native ads from this placement one by one through AATKit.getNativeAd.
        nativePlacement = AATKit.createPlacement("Native", PlacementSize.Native);
    }

    /**
     * When a pool already exists, the new one takes over its cached ads, minus empty or expired
     * ones. Loading starts only when canShowAds holds.
     */
    public void initAds(Context context) {
        if (nativeAdPool != null) {
            nativeAdPool = new NativeAdPool(nativeAdPool);
        } else {
            nativeAdPool = new NativeAdPool();
        }
        if(canShowAds(context)){
            nativeAdPool.reloadIfNeeded();
        }
    }

    /**
     * View-based placements, for which aatkitHaveAd never calls showPlacement. The native
     * placement is left out because the delegate handles it before this check.
     */
    private boolean isBannerPlacement(int placementId) {
        return placementId == homeBannerPlacement || placementId == myTeamsNativePlacement || placementId == categoryNativePlacement || placementId == rectanglePlacement;
    }

    // AATKit 填充广告的回调
    private AATKit.Delegate createDelegate() {

        AATKit.Delegate delegate = new AATKit.Delegate() {
            @Override
            public void aatkitObtainedAdRules(boolean fromTheServer) {

            }

            @Override
            public void aatkitHaveAd(int placementId) {

                LogUtils.logDebug("aatkitAd", "has ad for placement " + placementId);
                // Set only when this fill displayed a pending fullscreen placement.
                boolean shown = false;

                // Tracking goes by currentPlacement, not by the placement that filled. Example:
                // after showInterstitial sets it to the news placement, the next fill sends the
                // news event; a fill that is neither the home banner nor native then resets it to
                // -1, so later fills send the -1 event.
                if (!paused) {
                    trackPlacementEvent();
                }

                // Native fills only notify the listeners and leave currentPlacement as it is.
                if (placementId == nativePlacement) {
                    for (NativeAdListener listener : nativeListeners) {
                        listener.onAdFetched();
                    }
                } else if (placementId != homeBannerPlacement) {
                    // not the home banner
                    if (!paused && !isBannerPlacement(placementId)) {
                        // Only fullscreen placements still pending are shown, meaning the screen
                        // that asked for them has not closed. The entry is removed on show, so a
                        // later fill of the same placement waits for the next request.
                        if (pendingPlacements.remove(placementId)) {
                            AATKit.showPlacement(placementId);
                            shown = true;
                        }
                    }
                    // Runs even when nothing was shown, so any banner or fullscreen fill ends the
                    // tracking of the request.
                    currentPlacement = -1;
                }

                // Fires only when this fill showed the pending ad that the callback asked for.
                if (adCallback != null && shown) {
                    adCallback.onAdReady();
                }
            }

            @Override
            public void aatkitNoAd(int placementId) {
                LogUtils.logDebug("aatkitAd", "No ad for placement " + placementId);
                // Auto reload is stopped after an empty fill, except for the home banner and the
                // native placement; a fullscreen placement restarts it only on its next show
                // request.
                if (placementId != homeBannerPlacement && placementId != nativePlacement) {
                    AATKit.stopPlacementAutoReload(placementId);
                }
                if (placementId == nativePlacement) {
                    for (NativeAdListener listener : nativeListeners) {
                        listener.onAdFetchFailed();
                    }
                } else {
                    // A native empty fill keeps currentPlacement.
                    currentPlacement = -1;
                }

                // Only an empty fill of a pending fullscreen placement is reported. Not gated on
                // paused. After onActivityPause, though, adCallback is already null.
                if (adCallback != null && pendingPlacements.contains(placementId)) {
                    adCallback.onAdUnavailable();
                }
            }

            @Override
            public void aatkitPauseForAd(int i) {

            }

            @Override
            public void aatkitResumeAfterAd(int i) {

            }

            @Override
            public void aatkitShowingEmpty(int i) {

            }

            @Override
            public void aatkitUserEarnedIncentive(int i) {

            }

            @Override
            public void aatkitUnknownBundleId() {

            }

            @Override
            public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout) {

                // Fills delivered with a banner view are only logged.
                LogUtils.logVerbose("aatkitHaveAdForPla",placementId+" "+(bannerPlacementLayout!=null?bannerPlacementLayout.toString():"null"));

            }

        };

        return delegate;
    }

    public int getNativePlacementId() {
        return nativePlacement;
    }

    public void addNativeListener(NativeAdListener listener) {
        nativeListeners.add(listener);
    }

    public void removeNativeListener(NativeAdListener listener) {
        nativeListeners.remove(listener);
    }

    /**
     * showBanner and showPlacementWithCallback also call this, so they clear paused too. When Play
     * services are not available, their error dialog is shown and the resume continues anyway.
     */
    public void onActivityResume(Activity activity) {
        final int playServicesStatus = GoogleApiAvailability
                .getInstance().isGooglePlayServicesAvailable(activity);

        if (playServicesStatus != ConnectionResult.SUCCESS) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, GoogleApiAvailability.getInstance
                    () .isGooglePlayServicesAvailable(activity),4);
            dialog.show();
        }
        AATKit.onActivityResume(activity);
        paused = false;
    }

    public void onActivityPause(Activity activity) {
        AATKit.onActivityPause(activity);
        paused = true;
        // No outcome is reported to any caller after a pause until a new fullscreen request sets a
        // callback.
        adCallback = null;
    }

    /**
     * Withdraws the pending request of a closing news or video screen, so a later fill of that
     * placement is not shown; other activities change nothing.
     */
    public void onActivityClosed(Activity activity) {
        if (activity instanceof WebviewActivity) {
            pendingPlacements.remove(fullscreenNewsPlacement);
        } else if (activity instanceof VideoPlayerActivity) {
            pendingPlacements.remove(fullscreenVideoPlacement);
        }
    }

    /**
     * All four must hold: a network connection, isUndergroundBuild false, a non-negative ad
     * counter in PreferenceStore, and no premium session. Example: for a premium user who is
     * online this gives false, so no ad view is added and fullscreen callers get onAdUnavailable
     * at once.
     */
    public boolean canShowAds(Context context) {
        return  NetworkUtils.hasNetworkConnection(context) && !AppFlavorLookup.isUndergroundBuild() && PreferenceStore.getCounterAdd(context) >= 0 && !SessionManager.isPremium();
    }

    /**
     * Returns the banner view added to container, or null when ads are not allowed.
     */
    public View showBanner(Activity activity, ViewGroup container) {

        if (canShowAds(activity)) {
            onActivityResume(activity);

            // Fills after this send the -1 event until another request sets currentPlacement.
            currentPlacement = -1;
            final View bannerView = AATKit.getPlacementView(homeBannerPlacement);

            // A view can have only one parent, and addView throws when the child still has one, so
            // the banner is detached from its previous container first.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
            container.addView(bannerView,params);
            // Auto reload keeps the banner refreshing; aatkitNoAd never stops it for this
            // placement.
            AATKit.startPlacementAutoReload(homeBannerPlacement);

            return bannerView;
        }
        return null;
    }

    public View showMyTeamsNative(Activity activity, ViewGroup container) {
        return showNativePlacement(activity, container, myTeamsNativePlacement);
    }

    public View showCategoryNative(Activity activity, ViewGroup container) {
        return showNativePlacement(activity, container, categoryNativePlacement);
    }

    public boolean reloadMyTeamsNative(Activity activity) {
        return reloadPlacement(activity, myTeamsNativePlacement);
    }

    public boolean reloadCategoryNative(Activity activity) {
        return reloadPlacement(activity, categoryNativePlacement);
    }

    /**
     * Unlike showBanner, this does not resume AATKit, and it asks for a single reload instead of
     * auto reload.
     */
    public View showNativePlacement(Activity activity, ViewGroup container, int placementId) {
        if (canShowAds(activity)) {
            currentPlacement = placementId;
            final View bannerView = AATKit.getPlacementView(placementId);

            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
            container.addView(bannerView,params);
            AATKit.reloadPlacement(placementId);

            return bannerView;
        }
        return null;
    }

    /**
     * Returns true when a reload was requested, not when an ad arrived; returns false when ads are
     * not allowed.
     */
    public boolean reloadPlacement(Activity activity, int placementId) {
        if (canShowAds(activity)) {
            AATKit.reloadPlacement(placementId, true);
            return true;
        }
        return false;
    }

    /**
     * Also stops and detaches them when ads are no longer allowed, as after a purchase or a lost
     * network.
     */
    public void stopBannerAndNativePlacements(Activity activity) {
        stopPlacements(activity, homeBannerPlacement, myTeamsNativePlacement, categoryNativePlacement);
    }

    /**
     * The placement is marked pending before the check, so it stays pending even when ads are not
     * allowed. It leaves the set only when shown or when onActivityClosed withdraws it.
     */
    public boolean showInterstitial(Activity activity, AdCallback callback) {
        pendingPlacements.add(fullscreenNewsPlacement);
        return showPlacementWithCallback(activity, callback, fullscreenNewsPlacement);
    }

    /**
     * Returns true only if an ad was ready and shown now. False means either ads are not allowed,
     * with onAdUnavailable already sent, or a fill is awaited through auto reload.
     */
    private boolean showPlacementWithCallback(Activity activity, AdCallback callback, int placementId) {
        boolean result = false;
        if (canShowAds(activity)) {
            adCallback = callback;
            onActivityResume(activity);

            // Show placement
            currentPlacement = placementId;
            result = showOrReloadPlacement(placementId);
        } else {
            callback.onAdUnavailable();
        }
        return result;
    }

    public boolean showFullscreenVideo(Activity activity, AdCallback callback) {
        pendingPlacements.add(fullscreenVideoPlacement);
        return showPlacementWithCallback(activity, callback, fullscreenVideoPlacement);
    }

    private boolean showOrReloadPlacement(int placement) {
        boolean result;

        if (AATKit.hasAdForPlacement(placement)) {
            // Removed before showing, so aatkitHaveAd does not show this placement a second time
            // on a later fill.
            pendingPlacements.remove(placement);
            AATKit.showPlacement(placement);
            trackPlacementEvent();
            // paused was just cleared by onActivityResume in showPlacementWithCallback, so
            // onAdReady normally fires here.
            if (adCallback != null && !paused) {
                adCallback.onAdReady();
            }
            result = true;
            Log.e("showPlacement ad","has ad");
        } else {
            // The delegate finishes the request: aatkitHaveAd shows the ad if the placement is
            // still pending, and aatkitNoAd stops reloading and reports onAdUnavailable.
            AATKit.startPlacementAutoReload(placement);
            result = false;
            Log.e("showPlacement ad","auto reload");
        }
        return result;
    }


    /**
     * Unlike onActivityPause, this pauses AATKit without setting paused or clearing adCallback.
     */
    private void stopPlacements(Activity activity, int... placementIds) {
        for (int placementId : placementIds) {
            AATKit.stopPlacementAutoReload(placementId);
            final View bannerView = AATKit.getPlacementView(placementId);
            // Remove banner from parent if parent not null
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
        }
        AATKit.onActivityPause(activity);
    }

    /**
     * Only three currentPlacement values send an Adjust event: -1, the news placement and the
     * video fullscreen placement. Any other value sends none.
     */
    private void trackPlacementEvent() {
        String eventToken = null;

        if (currentPlacement == -1) {
            eventToken = "k1pq8x";
        }

        if (currentPlacement == fullscreenNewsPlacement) {
            eventToken = "n7gpgf";
        }

        if (currentPlacement == fullscreenVideoPlacement) {
            eventToken = "a99riz";
        }

        if (eventToken != null) {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Null before initAds; InterleavedAdAdapter keeps the pool it got at construction.
     */
    public NativeAdPool getNativeAdPool() {
        return nativeAdPool;
    }

    /**
     * Ads come from AATKit placements, so no single AdMob view is kept: there is never an active
     * ad to destroy.
     */
    public AdView getActiveAd() {
        return null;
    }

}

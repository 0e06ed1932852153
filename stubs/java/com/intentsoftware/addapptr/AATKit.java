// Stand-in for AATKit (AddApptr ad mediation SDK, not served), under the package the code names: every placement
// serves a plain placeholder ad (a title and a call-to-action text, no network), reported on the main Looper; native
// ads come through the app's AppNexus adapter (AppNexusNativeAd) and the AppNexus stand-in.
package com.intentsoftware.addapptr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.intentsoftware.addapptr.ad.NativeAd;
import com.intentsoftware.addapptr.ad.NativeAdData;
import com.intentsoftware.addapptr.nativeads.AppNexusNativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AATKit {
    public static final String PLACEHOLDER_TITLE = "Advertisement";
    public static final String PLACEHOLDER_CTA = "Learn more";

    public interface Delegate {
        void aatkitObtainedAdRules(boolean fromTheServer);
        void aatkitHaveAd(int placementId);
        void aatkitNoAd(int placementId);
        void aatkitPauseForAd(int placementId);
        void aatkitResumeAfterAd(int placementId);
        void aatkitShowingEmpty(int placementId);
        void aatkitUserEarnedIncentive(int placementId);
        void aatkitUnknownBundleId();
        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout);
    }

    private static Context context;
    private static Delegate delegate;
    private static final List<PlacementSize> sizes = new ArrayList<>();
    private static final List<View> views = new ArrayList<>();
    private static final List<LinkedList<NativeAd>> nativeAds = new ArrayList<>();
    private static final Set<Integer> filled = new HashSet<>();
    /** The placement id of each fullscreen show and each native ad-space report; read by tests. */
    public static final List<Integer> shown = new ArrayList<>();

    public static void init(Application application, Delegate aatkitDelegate) {
        context = application;
        delegate = aatkitDelegate;
    }

    public static int createPlacement(String name, PlacementSize size) {
        sizes.add(size);
        views.add(size == PlacementSize.Fullscreen || size == PlacementSize.Native ? null : new BannerPlacementLayout(context));
        nativeAds.add(new LinkedList<NativeAd>());
        return sizes.size() - 1;
    }

    public static View getPlacementView(int placementId) {
        return views.get(placementId);
    }

    public static boolean reloadPlacement(int placementId) {
        if (sizes.get(placementId) == PlacementSize.Native) {
            NativeAd ad = new AppNexusNativeAd();
            ad.placementId = placementId;
            return ad.load(null, null, null, null);
        }
        post(new Runnable() {
            @Override
            public void run() {
                filled.add(placementId);
                if (delegate != null) {
                    delegate.aatkitHaveAd(placementId);
                }
            }
        });
        return true;
    }

    public static boolean reloadPlacement(int placementId, boolean forceLoad) {
        return reloadPlacement(placementId);
    }

    /** Loads once; the placeholder does not refresh. */
    public static void startPlacementAutoReload(int placementId) {
        if (!filled.contains(placementId)) {
            reloadPlacement(placementId);
        }
    }

    /**
     * Does nothing, as the placeholder never reloads by itself; in AATKit this stops the periodic
     * reloading that startPlacementAutoReload began.
     */
    public static void stopPlacementAutoReload(int placementId) {
    }

    public static boolean hasAdForPlacement(int placementId) {
        return filled.contains(placementId);
    }

    /** A fullscreen placeholder is "shown" at once: the delegate gets pause, then resume. */
    public static boolean showPlacement(final int placementId) {
        if (!filled.remove(placementId)) {
            return false;
        }
        shown.add(placementId);
        if (delegate != null) {
            delegate.aatkitPauseForAd(placementId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.aatkitResumeAfterAd(placementId);
                }
            }
        });
        return true;
    }

    /**
     * Empty here, as is onActivityPause; AATKit itself expects the app's activities to call these
     * from onResume and onPause to run its placements.
     */
    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static NativeAdData getNativeAd(int placementId) {
        return nativeAds.get(placementId).poll();
    }

    public static void attachNativeAdToLayout(NativeAdData nativeAd, ViewGroup layout) {
        ((NativeAd) nativeAd).attachToLayout(layout);
    }

    public static void detachNativeAdFromLayout(NativeAdData nativeAd) {
        ((NativeAd) nativeAd).unload();
    }

    public static void reportAdSpaceForNativePlacement(int placementId) {
        shown.add(placementId);
    }

    /** The placeholder comes from no network, so neither a network nor an AdMob type applies. */
    public static AdNetwork getNativeAdNetwork(NativeAdData nativeAd) {
        return null;
    }

    public static NativeAd.Type getNativeAdType(NativeAdData nativeAd) {
        return null;
    }

    public static String getNativeAdTitle(NativeAdData nativeAd) {
        return ((NativeAd) nativeAd).getAsset("headline");
    }

    public static String getNativeAdDescription(NativeAdData nativeAd) {
        return ((NativeAd) nativeAd).getAsset("description");
    }

    public static String getNativeAdAdvertiser(NativeAdData nativeAd) {
        return ((NativeAd) nativeAd).getAsset("advertiser");
    }

    public static String getNativeAdCallToAction(NativeAdData nativeAd) {
        return ((NativeAd) nativeAd).getAsset("cta");
    }

    public static String getNativeAdImageUrl(NativeAdData nativeAd) {
        return ((NativeAd) nativeAd).getAsset("main");
    }

    public static String getNativeAdIconUrl(NativeAdData nativeAd) {
        return ((NativeAd) nativeAd).getAsset("icon");
    }

    public static View getNativeAdBrandingLogo(NativeAdData nativeAd) {
        return ((NativeAd) nativeAd).getBrandingLogo();
    }

    /** Called by NativeAd when an adapter has loaded. */
    public static void nativeAdLoaded(NativeAd ad) {
        nativeAds.get(ad.placementId).add(ad);
        if (delegate != null) {
            delegate.aatkitHaveAd(ad.placementId);
        }
    }

    public static void nativeAdFailed(NativeAd ad) {
        if (delegate != null) {
            delegate.aatkitNoAd(ad.placementId);
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

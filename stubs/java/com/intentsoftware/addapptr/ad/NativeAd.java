// Stand-in for AATKit's abstract NativeAd, the base of network adapters such as AppNexusNativeAd.
package com.intentsoftware.addapptr.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.BannerSize;
import com.intentsoftware.addapptr.module.TargetingInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class NativeAd implements NativeAdData {
    public enum Type { CONTENT, APP_INSTALL }

    /** Set by AATKit: the placement this ad is loaded for. */
    public int placementId = -1;
    private final Map<String, String> assets = new HashMap<>();

    public boolean load(Activity activity, String adIdentifier, BannerSize bannerSize, TargetingInformation targetingInformation) {
        return true;
    }

    public abstract boolean isReady();

    public abstract void attachToLayout(ViewGroup container);

    public void resume(Activity activity) {
    }

    public void pause() {
    }

    public void unload() {
    }

    public abstract View getBrandingLogo();

    public String getAsset(String key) {
        return assets.get(key);
    }

    protected void setAsset(String key, String value) {
        assets.put(key, value);
    }

    protected void notifyListenerThatAdWasLoaded() {
        AATKit.nativeAdLoaded(this);
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        AATKit.nativeAdFailed(this);
    }

    protected void notifyListenerThatAdWasClicked() {
    }

    protected void notifyListenerThatAdIsShown() {
    }
}

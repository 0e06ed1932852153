/*
 * Adapts an AppNexus native ad to the NativeAd base class. load builds a request that skips icon
 * and image downloads, passes on location and targeting keywords, and creates an impression
 * tracker. The request listener copies the response fields into assets, stores the response, and
 * reports either a load or a failure. attachToLayout registers click tracking for the stored
 * response and hands the container to the impression tracker, whose callback reports the ad as
 * shown. unload undoes both, and attachToLayout, resume and pause rely on load having run first.
 */
package com.intentsoftware.addapptr.nativeads;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.appnexus.opensdk.NativeAdEventListener;
import com.appnexus.opensdk.NativeAdRequest;
import com.appnexus.opensdk.NativeAdRequestListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.NativeAdSDK;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.intentsoftware.addapptr.BannerSize;
import com.intentsoftware.addapptr.ad.NativeAd;
import com.intentsoftware.addapptr.module.LocationUtils;
import com.intentsoftware.addapptr.module.NativeAdViewImpressionTracker;
import com.intentsoftware.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;

public class AppNexusNativeAd extends NativeAd implements NativeAdViewImpressionTracker.NativeAdViewImpressionListener {

  private NativeAdViewImpressionTracker impressionTracker;
  private NativeAdRequest nativeAdRequest;
  private View attachedLayout;
  private NativeAdResponse nativeAdResponse;


  @Override
  public boolean load(Activity activity, String adIdentifier, BannerSize bannerSize, TargetingInformation targetingInformation) {
    super.load(activity, adIdentifier, bannerSize, targetingInformation);

    nativeAdRequest = new NativeAdRequest(activity, adIdentifier);
    // Icon and image loading are turned off, so the response carries only URLs; those URLs are
    // what onAdLoaded stores as the "main" and "icon" assets.
    nativeAdRequest.shouldLoadIcon(false);
    nativeAdRequest.shouldLoadImage(false);
    nativeAdRequest.setListener(createNativeAdRequestListener());
    nativeAdRequest.setOpensNativeBrowser(true);

    // set location
    Location userLocation = LocationUtils.getLocation();
    if (userLocation != null) {
      // SDKSettings is global, so this location applies to the whole SDK, not only to this
      // request; a null location leaves the setting untouched.
      SDKSettings.setLocation(userLocation);
    }

    // pass userKeywords
    if (targetingInformation != null) {
      Map<String, List<String>> targetingDictionary = targetingInformation.getMap();
      for (Map.Entry<String, List<String>> entry : targetingDictionary.entrySet()) {
        // Each value of a multi-valued key becomes its own keyword pair, e.g. key "k" with
        // ["a","b"] adds ("k","a") and then ("k","b").
        for (String value : entry.getValue()) {
          nativeAdRequest.addCustomKeywords(entry.getKey(), value);
        }
      }
    }

    // The tracker is created only here, so attachToLayout, resume and pause depend on load having
    // been called.
    impressionTracker = new NativeAdViewImpressionTracker(0, 0, this);

    // fetch ad
    nativeAdRequest.loadAd();
    // Returns true once the request has started; the outcome arrives later through the request
    // listener.
    return true;
  }

  private NativeAdRequestListener createNativeAdRequestListener() {
    return new NativeAdRequestListener() {
      @Override
      public void onAdLoaded(NativeAdResponse nativeAdResponse) {
        setAsset("headline", nativeAdResponse.getTitle());
        setAsset("description", nativeAdResponse.getDescription());
        setAsset("cta", nativeAdResponse.getCallToAction());
        setAsset("main", nativeAdResponse.getImageUrl());
        setAsset("icon", nativeAdResponse.getIconUrl());

        // The response is stored before the load notification, so a listener reacting to it
        // already sees isReady as true and the assets filled.
        AppNexusNativeAd.this.nativeAdResponse = nativeAdResponse;

        notifyListenerThatAdWasLoaded();
      }

      @Override
      public void onAdFailed(ResultCode resultCode) {
        notifyListenerThatAdFailedToLoad("Ad request failed: " + resultCode);
      }
    };
  }

  private NativeAdEventListener createNativeAdEventListener() {
    return new NativeAdEventListener() {
      @Override
      public void onAdWasClicked() {
        notifyListenerThatAdWasClicked();
      }

      @Override
      public void onAdWillLeaveApplication() {
        // intentionally not implemented
      }
    };
  }

  @Override
  public boolean isExpired() {
    return false;
  }

  @Override
  public boolean isReady() {
    // Ready once a response has arrived, not merely once a request exists.
    return nativeAdResponse != null;
  }

  @Override
  public void attachToLayout(ViewGroup container) {
    attachedLayout = container;
    if (nativeAdResponse != null) {
      // Without a response no click tracking is registered, though the impression tracker still
      // watches the container.
      NativeAdSDK.registerTracking(nativeAdResponse, container, createNativeAdEventListener());
    }
    impressionTracker.attachToView(attachedLayout);
  }

  @Override
  public void resume(Activity activity) {
    super.resume(activity);
    impressionTracker.resume();
  }

  @Override
  public void pause() {
    impressionTracker.pause();
    super.pause();
  }

  @Override
  public void unload() {
    super.unload();
    if (attachedLayout != null) {
      // Unregisters by the view that attachToLayout stored, then clears it so a second unload
      // skips this step.
      NativeAdSDK.unRegisterTracking(attachedLayout);
      attachedLayout = null;
    }
    if (impressionTracker != null) {
      impressionTracker.destroy();
      impressionTracker = null;
    }
  }

  @Override
  public View getBrandingLogo() {
    return null;
  }

  @Override
  public void onImpressionDetected() {
    // The impression tracker calls this once it detects an impression on the attached view.
    notifyListenerThatAdIsShown();
  }
}

// Stand-in for the AppNexus SDK's NativeAdRequest (not served): loadAd answers a placeholder ad, no network.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdRequest {
    private NativeAdRequestListener listener;

    public NativeAdRequest(Context context, String placementId) {
    }

    public void shouldLoadIcon(boolean load) {
    }

    public void shouldLoadImage(boolean load) {
    }

    public void setListener(NativeAdRequestListener listener) {
        this.listener = listener;
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
    }

    public void addCustomKeywords(String key, String value) {
    }

    public boolean loadAd() {
        // Always posts a placeholder ad with no network request, unlike the library, which can
        // fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(new NativeAdResponse());
                }
            }
        });
        return true;
    }
}

// Stand-in for the AppNexus SDK's NativeAdRequestListener (not served).
package com.appnexus.opensdk;

public interface NativeAdRequestListener {
    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(ResultCode errorcode);
}

// Stand-in for the AppNexus SDK's NativeAdEventListener (not served).
package com.appnexus.opensdk;

public interface NativeAdEventListener {
    void onAdWasClicked();

    void onAdWillLeaveApplication();
}

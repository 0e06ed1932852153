// Stand-in for the AppNexus SDK's NativeAdSDK (not served): a click on the registered view reports a click.
package com.appnexus.opensdk;

import android.view.View;

public class NativeAdSDK {
    public static void registerTracking(NativeAdResponse response, View view, final NativeAdEventListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdWasClicked();
            }
        });
    }

    public static void unRegisterTracking(View view) {
        view.setOnClickListener(null);
    }
}

// Stand-in for AATKit's NativeAdViewImpressionTracker: reports one impression once a view is attached.
package com.intentsoftware.addapptr.module;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAdViewImpressionTracker {
    public interface NativeAdViewImpressionListener {
        void onImpressionDetected();
    }

    private NativeAdViewImpressionListener listener;
    private boolean reported;

    public NativeAdViewImpressionTracker(int minVisiblePercent, int minVisibleMillis, NativeAdViewImpressionListener listener) {
        this.listener = listener;
    }

    public void attachToView(View view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !reported) {
                    reported = true;
                    listener.onImpressionDetected();
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}

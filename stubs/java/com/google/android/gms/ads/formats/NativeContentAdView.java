// Stand-in for Google Mobile Ads' NativeContentAdView (play-services-ads): a FrameLayout that holds the ad's asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setCallToActionView(View view) {
    }
}

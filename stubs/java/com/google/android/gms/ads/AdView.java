// Stand-in for Google Mobile Ads' AdView (play-services-ads): an empty view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}

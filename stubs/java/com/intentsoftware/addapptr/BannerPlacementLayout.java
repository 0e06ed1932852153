// Stand-in for AATKit's BannerPlacementLayout: the view of a banner placement, here a plain placeholder ad.
package com.intentsoftware.addapptr;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerPlacementLayout extends FrameLayout {
    public BannerPlacementLayout(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(AATKit.PLACEHOLDER_TITLE + " · " + AATKit.PLACEHOLDER_CTA);
        addView(text);
    }
}

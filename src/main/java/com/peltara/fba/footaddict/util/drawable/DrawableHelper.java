/*
 * Loads a drawable resource and gives it fixed bounds, so it draws at the requested size.
 */
package com.peltara.fba.footaddict.util.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableHelper {

    public static Drawable loadDrawableWithBounds(Context context, int drawableId, int iconWidth, int iconHeight) {
        Drawable drawable = null;
        // A resource id of 0 returns null without any lookup. Otherwise the bounds start at the
        // origin, so 24 by 24 gives a box from 0,0 to 24,24.
        if (drawableId != 0) {
            drawable = ContextCompat.getDrawable(context, drawableId);
            drawable.setBounds(0, 0, iconWidth, iconHeight);
        }
        return drawable;
    }
}

/*
 * Returns pixel heights of system bars, read from the current theme and the platform's dimension
 * resources. getNavigationBarHeight looks up the platform navigation bar dimension only on devices
 * with neither a permanent menu key nor a back key. It picks the resource by orientation and
 * screen size. In every other case it falls back to the action bar height.
 */
package com.peltara.fba.footaddict.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class NavBarUtils {
	
	public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
            new int[] { android.R.attr.actionBarSize });
        // Gives the theme's actionBarSize in pixels, or 0 when the theme does not define it.
        // recycle must come after the read, since the TypedArray cannot be used once recycled.
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return actionBarHeight;
    }
	
	public static int getNavigationBarHeight(Context context) {
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		if(!hasMenuKey && !hasBackKey) {
		    Resources resources = context.getResources();
		    //orientations
		    int orientation = context.getResources().getConfiguration().orientation;
		    //navigation bar height
		    int result = 0;
		    
		    if (isLargeScreen(context)) {
		    	// Portrait always uses navigation_bar_height. In landscape, large screens use
		    	// navigation_bar_height_landscape.
		    	int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
				// getIdentifier returns 0 when the resource is not found, so result stays 0.
				if (resourceId > 0) {
					result = context.getResources().getDimensionPixelSize(resourceId);
				}
		    } else {    
		    	// In landscape, smaller screens read navigation_bar_width instead.
		    	int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
		    	if (resourceId > 0) {
		    		result = context.getResources().getDimensionPixelSize(resourceId);
		    	}
		    }
			
			return result;
		}
		else {
			return getActionBarHeight(context);
		}
	}
	
	// check if current screen is tablet
	private static boolean isLargeScreen(Context context) {
		// The mask isolates the size bits, so both LARGE and XLARGE layouts count as large.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			return true;
		else
			return false;
	}
}

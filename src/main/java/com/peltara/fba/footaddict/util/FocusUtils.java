/*
 * Clears focus from whichever view in the activity holds it, and does nothing when no view is
 * focused.
 */
package com.peltara.fba.footaddict.util;

import android.app.Activity;
import android.view.View;

public class FocusUtils {
	
	public static void clearCurrentFocus(Activity activity) {
		View view = activity.getCurrentFocus();
        if (view != null) 
        	view.clearFocus();
	}
}

/*
 * Wraps a non-null view in a black 250 ms ripple at 20% alpha, drawn over the content and also
 * shown on hover.
 */
package com.peltara.fba.footaddict.util;

import android.graphics.Color;
import android.view.View;

public class ViewAnimations {
	
	public static void dimView(View view) {
		if (view != null)
			com.balysv.materialripple.MaterialRippleLayout.on(view)
			.rippleColor(Color.BLACK)
			.rippleAlpha(0.2f)
			.rippleDuration(250)
			.rippleOverlay(true)
			.rippleHover(true)
			.create();                 
	}
}

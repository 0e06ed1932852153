package com.peltara.fba.footaddict.util;

import android.graphics.Color;
import android.view.View;

public class ViewAnimations {
	
	public static void dimView(View view) {
		// A null view is ignored.
		if (view != null)
			com.b.a.a_2.a(view)
			.a(Color.BLACK)
			.a(0.2f)
			.b(250)
			.a(true)
			.b(true)
			.a();                 
	}
}

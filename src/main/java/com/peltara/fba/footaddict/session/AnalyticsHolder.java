package com.peltara.fba.footaddict.session;

import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.g;

public class AnalyticsHolder {

	public static c_2 tracker;
	public static g defaultTracker;

	/**
	 * Returns null until defaultTracker is assigned.
	 */
	public static g getDefaultTracker() {
		return defaultTracker;
	}
}

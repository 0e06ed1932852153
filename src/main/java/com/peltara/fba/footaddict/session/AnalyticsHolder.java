/*
 * A static holder for a shared GoogleAnalytics instance and a default Tracker, both assigned
 * elsewhere.
 */
package com.peltara.fba.footaddict.session;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHolder {

	public static GoogleAnalytics tracker;
	public static Tracker defaultTracker;

	public static Tracker getDefaultTracker() {
		return defaultTracker;
	}
}

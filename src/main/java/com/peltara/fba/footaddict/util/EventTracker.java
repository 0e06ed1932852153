/*
 * Sends analytics to Google Analytics, through the shared tracker from AnalyticsHolder, and to
 * Adjust, each part on its own. A missing tracker or a null id skips only the part it belongs to.
 * Purchases map a product id to an Adjust token and carry the revenue and the order id.
 */
package com.peltara.fba.footaddict.util;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peltara.fba.footaddict.session.AnalyticsHolder;

public class EventTracker {

	public static void trackEvent(String eventId) {
		trackEventAndAdjust(eventId, null);
	}

	/**
	 * The GA hit is a screen view named by eventId. setScreenName stays on the shared tracker, so
	 * later hits from this class carry that name until it is set again.
	 */
	public static void trackEventAndAdjust(String eventId, String adjustEventId) {
		if (eventId != null) {
			Tracker defaultTracker = AnalyticsHolder.getDefaultTracker();
			if (defaultTracker != null) {
				defaultTracker.setScreenName(eventId);
				HitBuilders.ScreenViewBuilder eventTrackBuilder = new HitBuilders.ScreenViewBuilder();
				defaultTracker.send(eventTrackBuilder.build());
			}
		}

		if (adjustEventId != null) {
			AdjustEvent event = new AdjustEvent(adjustEventId);
			Adjust.trackEvent(event);
		}
	}

	public static void trackAdjustEvent(AdjustEvent event) {
		if (event != null) {
			Adjust.trackEvent(event);
		}
	}

	/**
	 * Sends a GA event hit with the given category and action. Unlike trackGaAndAdjustEvent, it
	 * does not check eventId for null before setting it as the screen name.
	 */
	public static void trackGaEvent(Activity activity, String eventId, String category, String action) {
		Tracker defaultTracker = AnalyticsHolder.getDefaultTracker();
		if (defaultTracker != null) {
			defaultTracker.setScreenName(eventId);
			HitBuilders.EventBuilder eventTrackBuilder = new HitBuilders.EventBuilder();
			defaultTracker.send(eventTrackBuilder.setCategory(category).setAction(action).build());
		}
	}

	public static void trackGaAndAdjustEvent(Activity activity, String eventId, String category, String action, String eventToken) {
		if (eventId != null) {
			Tracker defaultTracker = AnalyticsHolder.getDefaultTracker();
			if (defaultTracker != null) {
				defaultTracker.setScreenName(eventId);
				HitBuilders.EventBuilder eventTrackBuilder = new HitBuilders.EventBuilder();
				defaultTracker.send(eventTrackBuilder.setCategory(category).setAction(action).build());
			}
		}

		if (eventToken != null) {
			AdjustEvent event = new AdjustEvent(eventToken);
			Adjust.trackEvent(event);
		}
	}

	/**
	 * Runs only when both details are present, and then productId must be non-null, because a
	 * switch on a null String throws NullPointerException. An unknown product id leaves the token
	 * null, so nothing is sent.
	 */
	public static void trackPurchase(String productId, TransactionDetails transactionDetails, SkuDetails skuDetails) {
		String adjustToken = null;
		if (transactionDetails != null && skuDetails != null) {
			switch (productId) {
				case "abonnement_premium_hebdomadaire":
					adjustToken = "shqeum";
					break;
				case "abonnement_premium":
					adjustToken = "fwuwf8";
					break;
				case "abonnement_premium_annuel":
					adjustToken = "5ri2jf";
					break;
				case "abonnement_lifetime":
					adjustToken = "q053et";
					break;
				default:
					break;
			}

			if (adjustToken != null) {
				AdjustEvent event = new AdjustEvent(adjustToken);
				// Revenue comes from the store listing's price and currency, and the order id from
				// the purchase data.
				event.setRevenue(skuDetails.priceValue.doubleValue(), skuDetails.currency);
				event.setOrderId(transactionDetails.purchaseInfo.purchaseData.orderId);
				Adjust.trackEvent(event);
			}
		}
	}
}

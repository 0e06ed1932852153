/*
 * Decides premium status and stores it in SessionManager. Underground builds are always premium;
 * otherwise ownership is read from Google Play billing. Users who are not premium trigger a
 * session sync in DatabaseManager.
 */
package com.peltara.fba.footaddict.util;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;

public class PremiumChecker {
    /**
     * A null billingProcessor returns false without touching the premium flag. When billing is
     * unavailable the flag is set false; otherwise, after a fresh load from Google, any owned
     * product or subscription sets it true.
     */
    public static boolean checkPremiumStatus(BillingProcessor billingProcessor) {
        if (AppFlavorLookup.isUndergroundBuild()) {
            SessionManager.setPremium(true);
            return true;
        } else if (billingProcessor != null) {
            if (BillingProcessor.isIabServiceAvailable(MyApplication.getInstance().getBaseContext())) {
                billingProcessor.loadOwnedPurchasesFromGoogle();

                if (billingProcessor.listOwnedProducts().size() > 0 || billingProcessor.listOwnedSubscriptions().size() > 0) {
                    SessionManager.setPremium(true);
                } else {
                    SessionManager.setPremium(false);
                }
            } else {
                SessionManager.setPremium(false);
            }

            if (!SessionManager.isPremium()) {
                DatabaseManager.getInstance(MyApplication.getInstance().getBaseContext()).syncSession();
            } else if (billingProcessor.isInitialized()) {
                // A subscription's details replace a product's when both exist. The result only
                // goes to logDebug, which is a no-op.
                SkuDetails skuDetails = null;
                if (billingProcessor.listOwnedProducts().size() > 0) {
                    skuDetails = billingProcessor.getPurchaseListingDetails(billingProcessor.listOwnedProducts().get(0));
                }
                if (billingProcessor.listOwnedSubscriptions().size() > 0) {
                    skuDetails = billingProcessor.getSubscriptionListingDetails(billingProcessor.listOwnedSubscriptions().get(0));
                }

                LogUtils.logDebug("PREMIUM", skuDetails != null ? skuDetails.toString() : "Failed to load subscription details");
            }

            return SessionManager.isPremium();
        }

        return false;
    }
}

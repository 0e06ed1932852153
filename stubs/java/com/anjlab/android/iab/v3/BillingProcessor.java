// Stand-in for anjlab's BillingProcessor (in-app billing): answers unpaid. Nothing is owned, a purchase never
// completes; only a test's own call to markOwnedForTest makes an item owned.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final List<String> ownedProducts = new ArrayList<>();
    private static final List<String> ownedSubscriptions = new ArrayList<>();

    /** For tests only: marks a product (or subscription) as owned until resetForTest. */
    public static void markOwnedForTest(String productId, boolean subscription) {
        (subscription ? ownedSubscriptions : ownedProducts).add(productId);
    }

    public static void resetForTest() {
        ownedProducts.clear();
        ownedSubscriptions.clear();
    }

    public BillingProcessor(Context context, String licenseKey, final IBillingHandler handler) {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onBillingInitialized();
                }
            });
        }
    }

    public static boolean isIabServiceAvailable(Context context) {
        // Always true in this stub, unlike the library, which checks that the billing service is
        // present.
        return true;
    }

    public boolean isInitialized() {
        return true;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts);
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>(ownedSubscriptions);
    }

    public boolean isPurchased(String productId) {
        return ownedProducts.contains(productId);
    }

    public boolean isSubscribed(String productId) {
        return ownedSubscriptions.contains(productId);
    }

    /** The listing of any product: its id as title, no price. */
    public SkuDetails getPurchaseListingDetails(String productId) {
        return new SkuDetails(productId);
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return new SkuDetails(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        // Returns false and opens nothing, unlike the library, which starts the store's purchase
        // flow.
        return false;
    }

    public boolean subscribe(Activity activity, String productId) {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}

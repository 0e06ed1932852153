// Stand-in for anjlab's TransactionDetails (in-app billing): a completed purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final String orderId;
    public final String purchaseToken;
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) {
        purchaseInfo = info;
        orderId = info.purchaseData.orderId;
        purchaseToken = info.purchaseData.purchaseToken;
    }
}

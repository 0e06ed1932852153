// Stand-in for anjlab's PurchaseData (in-app billing).
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public String orderId;
    public String purchaseToken;
}

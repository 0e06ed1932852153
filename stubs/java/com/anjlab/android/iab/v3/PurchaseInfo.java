// Stand-in for anjlab's PurchaseInfo (in-app billing): the store's signed purchase JSON.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    public final PurchaseData purchaseData = new PurchaseData();

    public PurchaseInfo(String responseData, String signature) {
        try {
            JSONObject json = new JSONObject(responseData);
            purchaseData.orderId = json.optString("orderId");
            purchaseData.purchaseToken = json.optString("purchaseToken");
        } catch (JSONException e) {
        }
    }
}

/*
 * Background task that posts the product id, order id and purchase token as JSON to /purchases and
 * reads the reply's boolean "valid" field. The callback then gets that result, the product id and
 * the details on the main thread. Any exception on the way, from the network, the parsing or a
 * missing field, yields false.
 */
package com.peltara.fba.footaddict.task;

import android.os.AsyncTask;
import android.util.Log;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltara.fba.footaddict.api.ApiClient;

/**
 * Asks the news server whether a store purchase is valid; the callback runs on the main thread.
 * Any failure counts as not valid.
 */
public class PurchaseVerifier extends AsyncTask<Void, Void, Boolean> {

    public interface VerifyCallback {
        void onVerified(boolean valid, String productId, TransactionDetails details);
    }

    private final VerifyCallback callback;
    private final TransactionDetails details;
    private final String productId;

    public PurchaseVerifier(VerifyCallback callback, TransactionDetails details, String productId) {
        this.callback = callback;
        this.details = details;
        this.productId = productId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("productId", productId);
            body.addProperty("orderId", details.orderId);
            body.addProperty("purchaseToken", details.purchaseToken);
            String reply = ApiClient.fetch("POST", "/purchases", body.toString());
            // A reply such as {"valid":true} gives true. If "valid" is missing, get returns null
            // and getAsBoolean throws, which lands in the catch and gives false.
            return new JsonParser().parse(reply).getAsJsonObject().get("valid").getAsBoolean();
        } catch (Exception e) {
            Log.e("PurchaseVerifier", productId, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        // doInBackground returns true or false, never null, so unboxing valid here cannot throw.
        callback.onVerified(valid, productId, details);
    }
}

/*
 * Sells and resets premium access through an in-app billing processor. onCreate builds the layout
 * and the processor, and the processor's onBillingInitialized callback sets billingReady, which
 * gates price loading, the owned-item checks in the reset dialog and all four purchase handlers.
 * In the buy flow, onBuyClicked fetches listing prices in the background for three subscriptions
 * and one lifetime product. It then builds a dialog whose product buttons show those prices or are
 * hidden. A completed purchase arrives in onProductPurchased and is handed to PurchaseVerifier,
 * whose callback closes the activity. onActivityResult must forward results to the processor so a
 * purchase can complete, and onDestroy releases the processor and cancels pending work.
 */
package com.peltara.fba.footaddict.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.task.PurchaseVerifier;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.PremiumChecker;
import com.peltara.fba.footaddict.util.ViewAnimations;
import com.peltara.fba.rugbyaddict.R;

public class PremiumActivity extends SessionCheckActivity {

    Button buyButton;
    Button resetButton;
    Button closeButton;
    /**
     * setupDialogButtons reassigns the four product buttons and exitButton from whichever dialog
     * view was inflated last, so they always point into the buy or reset dialog built most
     * recently.
     */
    Button lifetimeButton;
    Button yearlyButton;
    Button monthlyButton;
    Button weeklyButton;
    Button exitButton;

    /**
     * Stays null when the billing service is unavailable; billingReady then stays false, so the
     * click handlers never reach it, and onDestroy checks it for null.
     */
    BillingProcessor billingProcessor;
    private BillingProcessor.IBillingHandler billingListener;
    /**
     * Set only in onBillingInitialized; while false, onBuyClicked only dismisses an open dialog
     * and the reset dialog hides every product button.
     */
    private boolean billingReady = false;
    /**
     * Non-null only while a verification runs: it is cleared in the verifier callback and
     * cancelled in onDestroy if still pending.
     */
    PurchaseVerifier purchaseTask = null;

    /**
     * Holds the price-loading task until its onPostExecute clears it, so onDestroy cancels only a
     * task that has not finished.
     */
    AsyncTask priceLoadTask = null;
    AlertDialog buyDialog;
    AlertDialog resetDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, billing and buttons are set up only when checkSession returns false.
        if (!checkSession(savedInstanceState)) {
            setContentView(R.layout.activity_premium);
            //?l?mine l'option d'abonnement s'il n'y a qu'un seul club
            if ("CLUBS".equals("ONE_CLUB")) {
                findViewById(R.id.llClubsOptions).setVisibility(View.GONE);
            }
            setupBilling();
            buyButton = (Button) findViewById(R.id.btnBuy);
            resetButton = (Button) findViewById(R.id.btnReset);
            closeButton = (Button) findViewById(R.id.btnClose);

            EventTracker.trackEventAndAdjust(null, "sj20zy");
        }
    }

    private void setupBilling() {
        // V?rifier la disponibilit? du service in-app billing
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_LONG).show();
        } else {
            billingListener = new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(final String productId, final TransactionDetails details) {
                    Log.e("BillingProcessor", "onProductPurchased");
                    // Verification runs asynchronously; the task is kept in a field so onDestroy
                    // can cancel it if the activity goes away first.
                    purchaseTask = new PurchaseVerifier(new PurchaseVerifier.VerifyCallback() {
                        @Override
                        public void onVerified(boolean valid, String productId, TransactionDetails details) {
                            if (valid) {
                                PremiumChecker.checkPremiumStatus(billingProcessor);
                                // The lifetime product is a one-time purchase, so its listing
                                // comes from purchase listings; any other id, such as
                                // "abonnement_premium_annuel", is looked up among subscription
                                // listings.
                                EventTracker.trackPurchase(productId, details,
                                        productId.equals("abonnement_lifetime")
                                                ? billingProcessor.getPurchaseListingDetails(productId)
                                                : billingProcessor.getSubscriptionListingDetails(productId));
                            }
                            // Dismissed before finish so the dialog window is not left attached to
                            // a finishing activity.
                            if (buyDialog != null && buyDialog.isShowing()) {
                                buyDialog.dismiss();
                            }
                            purchaseTask = null;
                            // Reached whether verification passed or failed, so the screen closes
                            // either way; premium status and tracking are updated only on a valid
                            // result.
                            finish();
                        }
                    }, details, productId);
                    purchaseTask.execute();
                }

                @Override
                public void onPurchaseHistoryRestored() {
                    Log.e("BillingProcessor", "onPurchaseHistoryRestored");
                }

                @Override
                public void onBillingError(final int errorCode, final Throwable error) {
                    // Posted to the UI thread so the toast is always shown from the main thread,
                    // whichever thread reports the error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyApplication.getInstance(), "onBillingError: " + Integer.toString(errorCode), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onBillingInitialized() {
                    Log.e("BillingProcessor", "onBillingInitialized");
                    billingReady = true;
                }

            };
            // Construction only starts the connection; onBillingInitialized arrives later, and
            // until then billingReady stays false.
            billingProcessor = new BillingProcessor(this, getString(R.string.license_key), billingListener);
            PremiumChecker.checkPremiumStatus(billingProcessor);
        }
    }

    /**
     * Looks the buttons up in a freshly inflated dialog view. Exit dismisses whichever of the buy
     * and reset dialogs exist, so the same layout serves both.
     */
    private void setupDialogButtons(View view) {
        exitButton = (Button) view.findViewById(R.id.btnBuyExit);
        lifetimeButton = (Button) view.findViewById(R.id.btnBuyLifetime);
        yearlyButton = (Button) view.findViewById(R.id.btnBuyYearly);
        monthlyButton = (Button) view.findViewById(R.id.btnBuyMonthly);
        weeklyButton = (Button) view.findViewById(R.id.btnBuyWeekly);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyDialog != null) {
                    buyDialog.dismiss();
                }
                if (resetDialog != null) {
                    resetDialog.dismiss();
                }
            }
        });
        ViewAnimations.dimView(exitButton);
    }

    /**
     * Changes no visibility despite its name: it applies dimView to each product button that is
     * not GONE, so it must run after the caller has hidden the unavailable ones.
     */
    private void updateButtonVisibility() {
        if(weeklyButton.getVisibility() != View.GONE) ViewAnimations.dimView(weeklyButton);
        if(monthlyButton.getVisibility() != View.GONE) ViewAnimations.dimView(monthlyButton);
        if(yearlyButton.getVisibility() != View.GONE) ViewAnimations.dimView(yearlyButton);
        if(lifetimeButton.getVisibility() != View.GONE) ViewAnimations.dimView(lifetimeButton);

    }

    public void onBuyClicked(View v) {
        // Closes a dialog from an earlier tap so repeated taps do not stack dialogs.
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
        if (billingReady) {
            priceLoadTask = new AsyncTask<Void, Void, String[]>() {

                ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Not cancelable, so it stays up until onPostExecute dismisses it.
                    progressDialog = new ProgressDialog(PremiumActivity.this);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected String[] doInBackground(Void... params) {
                    // Slots map as 0 yearly, 1 monthly, 2 weekly, 3 lifetime; a slot whose listing
                    // is null stays null and hides its button. For example, if
                    // "abonnement_premium" has no listing, prices[2] stays null and weeklyButton
                    // becomes GONE.
                    String[] prices = new String[4];
                    SkuDetails year = billingProcessor.getSubscriptionListingDetails("abonnement_premium_annuel");
                    if (year != null) {
                        prices[0] = getString(R.string.premium_dialog_yearly, year.priceText);
                    }
                    SkuDetails month = billingProcessor.getSubscriptionListingDetails("abonnement_premium_hebdomadaire");
                    if (month != null) {
                        prices[1] = getString(R.string.premium_dialog_monthly, month.priceText);
                    }
                    SkuDetails single = billingProcessor.getSubscriptionListingDetails("abonnement_premium");
                    if (single != null) {
                        prices[2] = getString(R.string.premium_dialog_weekly, single.priceText);
                    }
                    SkuDetails lifetime = billingProcessor.getPurchaseListingDetails("abonnement_lifetime");
                    if (lifetime != null) {
                        prices[3] = getString(R.string.premium_dialog_lifetime, lifetime.priceText);
                    }
                    return prices;
                }

                @Override
                protected void onPostExecute(String[] prices) {
                    super.onPostExecute(prices);
                    // A new view is inflated on every tap, so setupDialogButtons repoints the
                    // button fields at this dialog.
                    View view = View.inflate(PremiumActivity.this, R.layout.premium_dialog, null);
                    setupDialogButtons(view);
                    buyDialog = new AlertDialog.Builder(PremiumActivity.this).create();
                    // Back and outside taps do not close it; the exit button or a finished
                    // purchase verification does.
                    buyDialog.setCancelable(false);
                    if (prices[0] != null) {
                        yearlyButton.setText(prices[0]);
                    } else {
                        yearlyButton.setVisibility(View.GONE);
                    }
                    if (prices[1] != null) {
                        monthlyButton.setText(prices[1]);
                    } else {
                        monthlyButton.setVisibility(View.GONE);
                    }
                    if (prices[2] != null) {
                        weeklyButton.setText(prices[2]);
                    } else {
                        weeklyButton.setVisibility(View.GONE);
                    }
                    if (prices[3] != null) {
                        lifetimeButton.setText(prices[3]);
                    } else {
                        lifetimeButton.setVisibility(View.GONE);
                    }

                    // Runs after the visibility choices above so that hidden buttons are skipped.
                    updateButtonVisibility();
                    EventTracker.trackEventAndAdjust(null, "kobu2c");
                    buyDialog.setView(view);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    buyDialog.show();
                    // Cleared so onDestroy does not cancel a task that has already finished.
                    priceLoadTask = null;
                }
            }.execute();
        }
    }

    /**
     * Reuses the purchase dialog layout but shows only products the user already holds. If only
     * the yearly subscription is active, only yearlyButton stays visible; before billing is ready
     * all four are hidden, yet the dialog still opens.
     */
    public void onResetClicked(View v) {
        View view = View.inflate(this, R.layout.premium_dialog, null);
        setupDialogButtons(view);
        resetDialog = new AlertDialog.Builder(this).create();
        resetDialog.setCancelable(false);

        // billingReady is tested first, so the short-circuit keeps a null billingProcessor from
        // being called.
        lifetimeButton.setVisibility(billingReady && billingProcessor.isPurchased("abonnement_lifetime") ? View.VISIBLE : View.GONE);
        yearlyButton.setVisibility(billingReady && billingProcessor.isSubscribed("abonnement_premium_annuel") ? View.VISIBLE : View.GONE);
        monthlyButton.setVisibility(billingReady && billingProcessor.isSubscribed("abonnement_premium_hebdomadaire") ? View.VISIBLE : View.GONE);
        weeklyButton.setVisibility(billingReady && billingProcessor.isSubscribed("abonnement_premium") ? View.VISIBLE : View.GONE);

        updateButtonVisibility();
        resetDialog.setView(view);
        resetDialog.show();
    }

    public void onCloseClicked(View v) {
        onBackPressed();
    }

    /**
     * Starts a one-time purchase of the lifetime product, unless the processor already reports it
     * as purchased. The outcome comes back through onProductPurchased or onBillingError.
     */
    public void onBuyPremiumClicked(View v) {
        if (billingReady && !billingProcessor.isPurchased("abonnement_lifetime")) {
            billingProcessor.purchase(this, "abonnement_lifetime");
        }
    }

    /**
     * Starts a subscription flow, skipped when isPurchased reports the id; the result arrives
     * through onActivityResult and the billing listener.
     */
    public void onBuyYearlyClicked(View v) {
        if (billingReady && !billingProcessor.isPurchased("abonnement_premium_annuel")) {
            billingProcessor.subscribe(this, "abonnement_premium_annuel");
        }
    }

    public void onBuyMonthlyClicked(View v) {
        if (billingReady && !billingProcessor.isPurchased("abonnement_premium_hebdomadaire")) {
            billingProcessor.subscribe(this, "abonnement_premium_hebdomadaire");
        }
    }

    public void onBuyWeeklyClicked(View v) {
        if (billingReady && !billingProcessor.isPurchased("abonnement_premium")) {
            billingProcessor.subscribe(this, "abonnement_premium");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the processor does not claim go to the superclass; without this forwarding a
        // started purchase would never reach the listener.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the processor, cancels pending tasks and dismisses open dialogs before the
        // superclass tears the activity down.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        if (purchaseTask != null) {
            purchaseTask.cancel(true);
        }
        if (priceLoadTask != null) {
            priceLoadTask.cancel(true);
        }
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
        if (resetDialog != null && resetDialog.isShowing()) {
            resetDialog.dismiss();
        }
        super.onDestroy();
    }
}

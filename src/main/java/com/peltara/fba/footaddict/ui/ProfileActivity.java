/*
 * Shows the signed-in user's profile, with an editable first and last name, a picture, activity
 * counters and the current premium product. It also offers save, logout, terms and subscribe
 * actions. onCreate fills the views from PreferenceStore and DatabaseManager and saves the current
 * status bar color. It then creates a billing processor whose onBillingInitialized callback
 * chooses between showing the owned product's title and showing the subscribe button. onDestroy
 * animates the status bar back to the saved color, releases the processor and dismisses the terms
 * dialog.
 */
package com.peltara.fba.footaddict.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.KeyboardHelper;
import com.peltara.fba.footaddict.util.PremiumChecker;
import com.peltara.fba.footaddict.util.TosDialogs;
import com.peltara.fba.rugbyaddict.R;

public class ProfileActivity extends SessionCheckActivity {

    TextView nameView;
    TextView familyView;
    TextView subscriptionView;
    Button subscribeButton;
    ImageView profileImage;
    BillingProcessor billingProcessor;
    AlertDialog tosDialog;
    /**
     * Stays white below Lollipop; from Lollipop on, it is replaced with the window's color at
     * creation and used as the target color in onDestroy.
     */
    int statusBarColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!checkSession(savedInstanceState)) {
            setContentView(R.layout.activity_profile);

            nameView = (TextView)findViewById(R.id.etName);
            familyView = (TextView)findViewById(R.id.etFamily);
            subscriptionView = (TextView)findViewById(R.id.tvSubscription);
            subscribeButton = (Button)findViewById(R.id.btnSubscribe);
            nameView.setText(PreferenceStore.getFirstName(ProfileActivity.this));
            familyView.setText(PreferenceStore.getLastName(ProfileActivity.this));
            profileImage = (ImageView)findViewById(R.id.ProfilePictureView);

            Picasso.with(this).load(PreferenceStore.getPicture(ProfileActivity.this)).placeholder(R.drawable.profil_white).into(profileImage);

            // getStatusBarColor exists only from API 21, hence the version guard here and in
            // onDestroy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarColor = getWindow().getStatusBarColor();
            }
            setupBilling();
            showStats();
        }
    }

    /**
     * Counters are turned into text by concatenating with an empty string; the favorites figure is
     * the size of the list DatabaseManager returns.
     */
    private void showStats() {
        ((TextView)findViewById(R.id.tvFavCount)).setText("" + DatabaseManager.getInstance(this).getFavorites().size());
        ((TextView)findViewById(R.id.tvCommCount)).setText("" + PreferenceStore.getComments(this));
        ((TextView)findViewById(R.id.tvLikesCount)).setText("" + PreferenceStore.getLikes(this));
        ((TextView)findViewById(R.id.tvDislikesCount)).setText("" + PreferenceStore.getDislikes(this));

        // One Typeface loaded from AppConstants.fontPath is shared by all four icon views instead
        // of being created once per view.
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
        ((TextView)findViewById(R.id.tvFavCountIcon)).setTypeface(myTypeFace);
        ((TextView)findViewById(R.id.tvCommCountIcon)).setTypeface(myTypeFace);
        ((TextView)findViewById(R.id.tvLikesCountIcon)).setTypeface(myTypeFace);
        ((TextView)findViewById(R.id.tvDislikesCountIcon)).setTypeface(myTypeFace);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the processor does not handle are passed on to the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Animates from the color the window has now back to the one saved in onCreate.
            ColorUtils.animateStatusBarColor(this, getWindow().getStatusBarColor(), statusBarColor);
        }
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        if (tosDialog != null && tosDialog.isShowing()) {
            tosDialog.dismiss();
        }
        super.onDestroy();
    }

    private void setupBilling() {
        // Only onBillingInitialized does any work; this screen starts no purchases itself, so the
        // other callbacks are empty.
        billingProcessor = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                PremiumChecker.checkPremiumStatus(billingProcessor);

                // Only the first entry of each list is read, and a subscription overrides a
                // one-time product because it is assigned second. If both a lifetime product and a
                // yearly subscription are owned, the subscription's title is shown.
                SkuDetails details = null;
                if (billingProcessor.listOwnedProducts().size() > 0) {
                    details = billingProcessor.getPurchaseListingDetails(billingProcessor.listOwnedProducts().get(0));
                }
                if (billingProcessor.listOwnedSubscriptions().size() > 0) {
                    details = billingProcessor.getSubscriptionListingDetails(billingProcessor.listOwnedSubscriptions().get(0));
                }
                // Neither view is made visible before initialization, so if billing never
                // initializes, both keep their layout visibility.
                if (details != null) {
                    subscriptionView.setText(details.title);
                    subscriptionView.setVisibility(View.VISIBLE);
                } else {
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void save(View v) {
        KeyboardHelper.hideKeyboard(this, nameView);
        // Stores both fields exactly as typed, empty strings included.
        PreferenceStore.setName(ProfileActivity.this, nameView.getText().toString(), familyView.getText().toString());
        Toast.makeText(ProfileActivity.this, R.string.saved, Toast.LENGTH_LONG).show();
    }

    public void logout(View v) {
        KeyboardHelper.hideKeyboard(this, nameView);
        SessionManager.logout();
        // Facebook login is cleared only when isLoggedIn still reports true after
        // SessionManager.logout has run.
        if (SessionManager.isLoggedIn(this)) {
            LoginManager.getInstance().logOut();
        }
        finish();
    }

    public void close(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the superclass has handled back.
        KeyboardHelper.hideKeyboard(this, nameView);
    }

    public void showTOS(View v) {
        // Created on the first tap and reused afterwards, so onDestroy only has one dialog to
        // dismiss.
        if (tosDialog == null) {
            tosDialog = TosDialogs.createTosDialog(this, null);
        }
        tosDialog.show();
    }

    /**
     * Opens PremiumActivity, which is where the buy flow lives.
     */
    public void subscribe(View v) {
        startActivity(new Intent(this, PremiumActivity.class));
    }
}

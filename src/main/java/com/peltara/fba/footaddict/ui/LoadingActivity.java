/*
 * Startup screen that loads the catalog and then sends the user on to team selection or the main
 * screen. onCreate either hands off to an already running main screen, or sets up the layout,
 * analytics and the stored app language, and may ask for a sources language. onResume checks the
 * network, starts a load when none is running and sets up crash reporting and billing once.
 * Loading runs on a background thread through ApiClient. Its CompletionListener refreshes session
 * data, clears any stored push registration ID and opens the next screen. The alive and
 * loadingInProgress flags are shared by the lifecycle callbacks, the language dialog, the worker
 * thread and the listener, and decide whether a finished load may still open a screen.
 */
package com.peltara.fba.footaddict.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.peltara.fba.Countries;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.model.LabeledValue;
import com.peltara.fba.footaddict.session.AnalyticsHolder;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.selectFavorite.SelectTeamsActivity;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.FacebookUtils;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.footaddict.util.PremiumChecker;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.util.drawable.DrawableHelper;
import com.peltara.fba.rugbyaddict.R;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

    /**
     * When true, onResume does not start loading and onWindowFocusChanged hides the system bars.
     */
    private boolean immersive = false;

    /**
     * Extras of the launching intent, or of the latest one received by onNewIntent; openNextScreen
     * copies them onto the next screen's intent.
     */
    private Bundle extras;

    private ImageView logoView;
    private TextView titleView, subtitleView, creditsView;

    private String senderId = "000000000000";

    /**
     * Set true only on onCreate's normal path; cleared on back press or missing network, so a load
     * that finishes later neither opens a screen nor starts NoNetworkActivity.
     */
    private boolean alive = false;
    /**
     * Guards against a second load: it is set while a load runs or while the language dialog is
     * up, so onResume does not start another. It is cleared when a load ends or a language is
     * picked.
     */
    private boolean loadingInProgress = false;
    /**
     * When true, onResume goes straight to openNextScreen instead of loading.
     */
    private boolean readyToContinue = false;

    /**
     * Replaced by createLoadListener for each load; onStop drops the field.
     */
    CompletionListener loadListener;
    AlertDialog languageDialog, noticeDialog;
    BillingProcessor billingProcessor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If a main screen already exists, a relaunch brings it forward with CLEAR_TOP and
        // SINGLE_TOP instead of loading again, and this activity finishes without ever setting
        // alive.
        if (MyApplication.getInstance().mainActivity != null) {
            Intent startIntent = new Intent(this, MainActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(startIntent);
            finish();
        } else {
            alive = true;
            setContentView(R.layout.activity_loading);

            AdManager.getInstance().initAds(this);

            // The status bar colour getter needs Lollipop or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorUtils.animateStatusBarColor(this, getWindow().getStatusBarColor(),
                        android.support.v4.content.ContextCompat.getColor(this, R.color.green_menu_background));
            }

            // pass the launch URI to Adjust
            Adjust.appWillOpenUrl(getIntent().getData());
            EventTracker.trackEventAndAdjust(null, "EVENT_TOKEN");

            // getting extras from the temporary intent
            extras = getIntent().getExtras();

            logoView = (ImageView) findViewById(R.id.logo2);

            titleView = (TextView)findViewById(R.id.title1);
            subtitleView = (TextView)findViewById(R.id.title2);
            creditsView = (TextView)findViewById(R.id.credentials);
            // Both fonts are loaded from the APK assets; the credits view keeps its layout font.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-UltLt.otf");
            Typeface italic = Typeface.createFromAsset(getAssets(), "fonts/italic_HelveticaNeue.ttf");
            titleView.setTypeface(italic);
            subtitleView.setTypeface(typeface);

            // create and setup google analytics pointers
            AnalyticsHolder.tracker = GoogleAnalytics.getInstance(this);
            // Verbose logging plus exception reporting on the default tracker; auto activity
            // tracking records each screen shown.
            AnalyticsHolder.tracker.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            AnalyticsHolder.defaultTracker = AnalyticsHolder.tracker.newTracker("UA-00000000-0");
            AnalyticsHolder.defaultTracker.enableExceptionReporting(true);
            AnalyticsHolder.defaultTracker.enableAutoActivityTracking(true);

            // get the language to show images
            SharedPreferences sharedPref = getSharedPreferences(SessionManager.APP_NAME, MODE_PRIVATE);
            SessionManager.appLanguage = sharedPref.getString(SessionManager.LANGUAGE_KEY, "");
            // An empty stored value means no language was ever saved, so the device language, e.g.
            // "fr", is used and saved for later launches.
            if (SessionManager.appLanguage.equals("")){
                SessionManager.appLanguage = Locale.getDefault().getLanguage();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(SessionManager.LANGUAGE_KEY, SessionManager.appLanguage);
                editor.apply();
            }

            // get Rugby sources
            if (PreferenceStore.getSourcesLanguage(MyApplication.getInstance()) == null){
                // in this case the user must choose the best language to get sources
                showLanguageChoice();
            }

            // A negative counter moves up by one per launch, e.g. -3 becomes -2, until it reaches
            // 0; zero or above is left as is.
            int cAdd = PreferenceStore.getCounterAdd(this);
            if (cAdd < 0){
                PreferenceStore.setCounterAdd(this, cAdd + 1);
            }

            Log.e("numberAppStarted",""+cAdd);

        }

    }

    private void showLanguageChoice(){


        // Builds a key such as "en-gb" from the device language and the lower-cased country, to be
        // matched against entry labels.
        final String completeLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toLowerCase();

        ArrayList<LabeledValue> countries = new ArrayList<>();

        // Offers only the entries listed under the app language; when that language has no entry,
        // every list in the map is merged so all choices appear.
        if (Countries.getCountries().containsKey(SessionManager.appLanguage)){
            countries = Countries.getCountries().get(SessionManager.appLanguage);
        }else{
            for (String key : Countries.getCountries().keySet()) {
                if (Countries.getCountries().get(key) != null) {
                    countries.addAll(Countries.getCountries().get(key));
                }
            }
        }

        // Skips the dialog when the list has a single entry or a label equals the full key.
        // Otherwise, unless the app language is "es", a label equal to the bare language such as
        // "fr" also matches.
        if (selectLanguageFromList(countries, completeLanguage) || (!SessionManager.appLanguage.equals("es") && selectLanguageFromList(countries, SessionManager.appLanguage))){
            return;
        }

        // Each choice becomes a button that shows the entry code with its flag drawable on the
        // left, sized to flag_size.
        final LinearLayout containerLanguages = (LinearLayout) View.inflate(this, R.layout.dialog_select_language, null);

        for (final LabeledValue label : countries){
            TextView text = new TextView(this);
            text.setText(label.getCode());
            text.setTag(label);
            text.setGravity(Gravity.CENTER);
            int flagSize = getResources().getDimensionPixelSize(R.dimen.flag_size);
            text.setCompoundDrawables(DrawableHelper.loadDrawableWithBounds(this, label.getValue(), flagSize, flagSize), null, null, null);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(20,20,20,0);
            text.setLayoutParams(lparams);
            int padding = getResources().getDimensionPixelSize(R.dimen.flag_padding);
            // The extra flagSize of right padding matches the flag drawn on the left, so the centred
            // text stays centred on the button.
            text.setPadding(padding, padding, flagSize + padding, padding);
            text.setBackgroundResource(R.drawable.big_white_button);
            text.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.green_menu_background));
            // The clicked view's tag holds its entry, so one listener per button stores the right
            // label before the dialog closes and loading starts.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // register the language
                    PreferenceStore.setSourcesLanguage(LoadingActivity.this, ((LabeledValue)v.getTag()).getLabel());
                    languageDialog.dismiss();
                    loadingInProgress = false;
                    startLoading();
                }
            });

            containerLanguages.addView(text);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancellable, so loading only starts once a language is picked.
        builder.setCancelable(false);
        languageDialog = builder.create();
        languageDialog.setView(containerLanguages);

        // Marked as in progress so that onResume, which runs after onCreate, does not start a load
        // before a language is chosen.
        loadingInProgress = true;
        languageDialog.show();

    }

    /**
     * Returns true once a language has been stored and loading started. A single-entry list is
     * taken whatever its label; otherwise the first entry whose label equals the given key is
     * chosen.
     */
    private boolean selectLanguageFromList(ArrayList<LabeledValue> countries, String completeLanguage){
        if (countries.size() == 1){
            selectLanguage(countries.get(0));
            return true;
        }else {
            for (final LabeledValue label : countries) {
                if (label.getLabel().equals(completeLanguage)) {
                    selectLanguage(label);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared by both automatic paths: it stores the label and starts loading at once, with no
     * dialog.
     */
    private void selectLanguage(LabeledValue label){
        // register the language
        PreferenceStore.setSourcesLanguage(LoadingActivity.this, label.getLabel());
        loadingInProgress = false;
        startLoading();
    }

    /**
     * Keeps the extras of a new intent delivered to this activity.
     * @param intent intent to check data from
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("LoadingActivity", "onNewIntent received");
        // setIntent makes later getIntent calls, such as the session start in onStart, see this
        // newer intent's data.
        if (intent != null) {
            extras = intent.getExtras();
            setIntent(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a Branch session with this intent's URI each time the activity starts; an error
        // is only logged.
        Branch.getInstance().initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject buoReferredByBranchLink, LinkProperties linkPropertiesReferredByBranchLink, BranchError branchError) {
                if (branchError != null) {
                    Log.i("MyApp", branchError.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.logDebug("LoadingActivity", "onResume");

        // Re-check the network connection
        if (!NetworkUtils.hasNetworkConnection(this)){
            Intent noNetwork = new Intent(this, NoNetworkActivity.class);
            startActivity(noNetwork);
            alive = false;
            finish();
        }else if(readyToContinue){
            openNextScreen();
        } else{
            // Runs on the first resume and on any later resume where no load or language dialog is
            // active.
            if (!loadingInProgress && !immersive) {
                startLoading();
            }
            // Crash reporting and billing are set up only once per activity instance.
            if (!sdksInitialized) {
                initSdks();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().onActivityPause(this);
    }

    /**
     * Set before the set-up work runs, so repeated resumes skip it.
     */
    private boolean sdksInitialized = false;

    private void initSdks() {
        sdksInitialized = true;

        // Debuggable is forced on for the Crashlytics and Answers kits.
        Fabric.with(new Fabric.Builder(this).kits(
                    new Crashlytics(),
                    new Answers())
                .debuggable(true).build());

        // In app billing
        billingProcessor = new BillingProcessor(this, getString(R.string.license_key), null);
        // The billing processor is kept in a field because onActivityResult and onDestroy use it
        // later.
        PremiumChecker.checkPremiumStatus(billingProcessor);

    }

    /**
     * Going back stops a pending load from opening the next screen.
     */
    @Override
    public void onBackPressed() {
        // Clearing alive makes onLoaded and onLoadFailed return early, so a load that completes
        // after the back press opens nothing.
        alive = false;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Nulling the field does not affect the listener object already handed to loadCatalog.
        loadListener = null;

        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplied each time focus comes back, and only when immersive is set.
        if (hasFocus && immersive) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    private void startLoading(){
        Log.e("stubElementsLoading","stubElementsLoading");

        // Set before the thread starts, so a resume during loading does not start a second one.
        loadingInProgress = true;

        showLoadingAnimation();

        // try to load stuff, if connection exists, then open next screen, else show message
        new Thread(){
            public void run(){

                // alive is read on the worker thread. If the activity was left before the thread
                // ran, the flag is reset so nothing stays marked as loading.
                if (alive) {

                    // create the loading listener when all loading ends.
                    createLoadListener();

                    // createLoadListener must run first, because loadCatalog is given the field it
                    // assigns.
                    ApiClient.getInstance(LoadingActivity.this).loadCatalog(loadListener);
                } else {
                    loadingInProgress = false;
                }
            }
        }.start();

    }

    private void showLoadingAnimation() {
        // Swaps the idle layout for the loading one, then spins the logo around its centre at
        // constant speed, one full turn per 1000 ms, without end.
        findViewById(R.id.containerLoading1).setVisibility(View.GONE);
        findViewById(R.id.containerLoading2).setVisibility(View.VISIBLE);
        Animation rotation = new RotateAnimation(0.0f, 360.0f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setFillAfter(true);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        logoView.startAnimation(rotation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The billing processor sees the result first; only results it does not handle reach the
        // superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        LogUtils.logDebug("LoadingActivity", "onActivityResult");
    }

    @Override
    public void onDestroy() {
        // Null when initSdks never ran, for example when the first resume found no network.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    private void  createLoadListener(){
        loadListener = new CompletionListener() {

            @Override
            public void onLoaded() {

                // A load that ends after the user left or the network was lost does nothing.
                if (!alive){
                    return;
                }

                loadingInProgress = false;



                // Session data is refreshed on this callback's thread before the screen change is
                // posted.
                SessionManager.refreshClubs(LoadingActivity.this);


                // Any stored registration ID is deleted through ApiClient and then blanked, so
                // this happens once per stored value; an empty value skips it.
                String oldId = getRegistrationId(LoadingActivity.this);

                // Push registration itself happens inside fetchFacebookProfile.
                fetchFacebookProfile();

                if (!oldId.equalsIgnoreCase("")){
                    ApiClient.deleteToken(oldId);
                    storeRegistrationId(LoadingActivity.this, "");
                }

                SessionManager.reloadData(LoadingActivity.this);


                // openNextScreen starts an activity, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       openNextScreen();
                    }
                });
            }

            @Override
            public void onLoadFailed(String error) {
                if (!alive){
                    return;
                }
                loadingInProgress = false;
                // A failed load is handled the same way as a missing network.
                Intent noNetwork = new Intent(LoadingActivity.this, NoNetworkActivity.class);
                startActivity(noNetwork);
                finish();
            }
        };
    }

    private void openNextScreen() {
        if (alive){
            Intent startIntent;

            // Team selection is shown only when both favourite clubs and selected leagues are
            // empty; e.g. 0 clubs and 2 leagues still opens MainActivity.
            if (SessionManager.favoriteClubs.size() <= 0 && SessionManager.getSelectedLeagues().size() <= 0){
                startIntent = new Intent(LoadingActivity.this, SelectTeamsActivity.class);
            }else {
                startIntent = new Intent(LoadingActivity.this, MainActivity.class);
            }

            // Extras from the launch or from a later onNewIntent travel on to the next screen.
            if (extras != null){
                startIntent.putExtras(extras);
            }
            startActivity(startIntent);
            // Finishing removes the loading screen, so back does not return to it.
            finish();
        }
    }

    private void fetchFacebookProfile(){
        // With a token, push registration waits for the profile request and happens only if
        // handleFacebookUser returns true; without a token it registers at once.
        if (AccessToken.getCurrentAccessToken() != null){

            // Creating the GraphRequest to fetch user details
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (FacebookUtils.handleFacebookUser(LoadingActivity.this, object)) {
                        PushTags.registerPushId("");
                    }
                }
            });

            // Setting the Parameters
            request.setParameters(FacebookUtils.buildUserFieldsBundle());
            // executeAsync returns immediately, so onLoaded goes on to open the next screen
            // without waiting for the profile.
            request.executeAsync();

        }else{
            PushTags.registerPushId("");
        }
    }

    /**
     * Gets the stored push registration ID, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        // Reads key "registration_id_foot" from the file returned by getGcmPreferences; an absent
        // value comes back as the empty default.
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id_foot", "");
        if (registrationId.isEmpty()) {
            Log.i("FootAddict", "Registration not found.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // Named after MainActivity's simple name, so any code opening a file with that name shares
        // these values.
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Stores the registration ID in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id_foot", regId);
        // commit writes synchronously, so the cleared value is stored before onLoaded continues.
        editor.commit();
    }

}

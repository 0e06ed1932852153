/*
 * Shows a news article or a saved favorite in a WebView and lets the user favorite or share it.
 * onCreate reads an Article under "news" or a MatchData under "fav" and colors the header.
 * loadContent then points the WebView at the item's URL while fetchContent downloads the same
 * page's HTML on a worker thread into fetchedContent. A spinner covers the page until hideLoading,
 * which also enables the favorite button. favorite passes fetchedContent and headerColor to
 * toggleFavorite, which stores or removes the database row and a cached JPEG of the article image.
 */
package com.peltara.fba.footaddict.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.footaddict.util.TosDialogs;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.rugbyaddict.R;

import java.io.File;
import java.io.FileOutputStream;

public class WebviewActivity extends SessionCheckActivity {
    private static int instanceCount = 0;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private TextView titleView;
    private WebView webView;
    private Article news;
    private LinearLayout headerLayout;
    private MatchData favorite;
    private ImageView logoView, favoriteButton;
    private View overlayView;
    private boolean paused = false;
    private String newsId;
    /**
     * Hex color string stored with a favorite; it stays null unless a "news" or "fav" extra was
     * present.
     */
    private String headerColor;
    /**
     * Page HTML written by fetchContent's worker thread; it stays null until that request
     * succeeds.
     */
    private String fetchedContent;
    private RelativeLayout loadingContainer;
    /**
     * Set by hideLoading; it keeps the progress callback and the one-second timer from hiding the
     * spinner twice.
     */
    private boolean pageLoaded;
    private boolean pageStarted;
    private boolean adShown = false;
    /**
     * Guard that makes loadContent do its work only once per activity.
     */
    private boolean contentLoaded = false;
    private Match club;
    private Team league;
    private PageWebViewClient webViewClient;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // A "fav" extra skips the session check, so saved favorites open even with no club data
        // downloaded. Every other launch goes through checkSession, which already calls
        // super.onCreate.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("fav")) {
            super.onCreate(savedInstanceState);
        } else if (checkSession(savedInstanceState))
            return;

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        setContentView(R.layout.activity_webview);

        headerLayout = (LinearLayout) findViewById(R.id.headerControl);
        titleView = (TextView) findViewById(R.id.newTitle);
        favoriteButton = (ImageView) findViewById(R.id.favorite);
        loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
        logoView = (ImageView) findViewById(R.id.logo);
        overlayView = findViewById(R.id.overlay);

        // The favorite button stays disabled and half transparent until hideLoading, so it can't
        // be tapped before the page shows.
        favoriteButton.setEnabled(false);
        com.nineoldandroids.view.ViewHelper.setAlpha(favoriteButton, 0.5f);

        // Must follow setContentView, since initWebView looks the WebView up by id.
        initWebView();

        final Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("news")) {
            news = (Article) extras.getSerializable("news");
            newsId = news.getId();

            LogUtils.logVerbose(news.getId(), "seen " + news.getTitle());
            DatabaseManager db = DatabaseManager.getInstance(this);
            // The star starts selected when this article id already has a favorite row.
            boolean isFav = db.hasFavorite(newsId);

            favoriteButton.setSelected(isFav);

            if (extras.containsKey("club")) {

                // The club color is passed through ColorUtils.getReadableTextColor and then tints
                // header, overlay and status bar.
                club = AppFlavorLookup.findClubById(extras.getString("club"));

                headerColor = club.getColor();
                headerColor = ColorUtils.getReadableTextColor(headerColor);
                applyHeaderColor(headerColor);
            } else {

                // Without a club, headerColor is built from the menu color resource as the hex of
                // its ARGB int, e.g. opaque 0xFF336699 gives "#ff336699". Only the status bar is
                // animated here, the header keeps its layout color, and the string matters only
                // when saved with a favorite.
                headerColor = "#"
                        + Integer
                        .toHexString(android.support.v4.content.ContextCompat
                                .getColor(this, R.color.green_menu_background));
                applyDefaultStatusBarColor();
            }
            // The league comes only from the "ligue" extra and is used only when sharing.
            if (extras.containsKey("ligue")) {
                league = AppFlavorLookup.findCompetitionById(extras.getString("ligue"));
            }
        }

        // Handled after the news block, so if both extras are present the favorite's id and color
        // win.
        if (extras != null && extras.containsKey("fav")) {
            favorite = (MatchData) extras.getSerializable("fav");
            newsId = favorite.getId();
            favoriteButton.setSelected(true);
            // A missing or empty stored color falls back to the same default as above.
            if (favorite.getColor() != null && !favorite.getColor().isEmpty()) {
                headerColor = favorite.getColor();
                applyHeaderColor(headerColor);
            } else {
                headerColor = "#"
                        + Integer
                        .toHexString(android.support.v4.content.ContextCompat
                                .getColor(this, R.color.green_menu_background));
                applyDefaultStatusBarColor();
            }
        }

        // The spinner is shown after loadContent. hideLoading can only run later, from the
        // progress callback or the posted timer, because both reach this main thread after
        // onCreate returns.
        loadContent();

        startLoadingAnimation();

        // The view is reported to the API only when an id came from either extra.
        if (newsId != null)
            ApiClient.markViewed(newsId);

    }

    /**
     * Spins the logo around its own center, one turn per 1000 ms, repeating until hideLoading
     * hides its container. A hardware layer backs the rotating view.
     */
    private void startLoadingAnimation() {
        loadingContainer.setVisibility(View.VISIBLE);
        Log.v("RP", "onPageStarted");
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(false);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        logoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        logoView.startAnimation(rotate);
    }

    /**
     * Runs from onBackPressed before the base back handling, so the interstitial is requested
     * while this activity is still alive.
     */
    private void showAd() {
        // adShown keeps the result of showInterstitial. The callbacks only log, so nothing waits on the ad.
        adShown = AdManager.getInstance().showInterstitial(this,
                new AdManager.AdCallback() {

                    @Override
                    public void onAdReady() {
                        LogUtils.logDebug("webView",
                                "onAdLoaded");

                    }

                    @Override
                    public void onAdUnavailable() {
                        LogUtils.logDebug("webView",
                                "onNoAd");

                    }
                });
    }


    private void initWebView() {

        // The lookup can yield null. loadContent retries initWebView in that case.
        webView = (WebView) findViewById(R.id.webView);
        if (webView != null) {

            webViewClient = new PageWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Hides the spinner the first time progress reaches 60 percent. pageLoaded
                    // keeps later progress events from repeating it.
                    if (newProgress >= 60 && !pageLoaded)
                        hideLoading();
                }
            });
            webView.getSettings().setLoadsImagesAutomatically(true);
            // The app cache is capped at 5 MB and kept in the app's cache directory. JavaScript
            // and file access are enabled, and pinch zoom works without on-screen zoom buttons.
            webView.getSettings().setAppCacheMaxSize(
                    5 * 1024 * 1024); // 5M
            webView.getSettings().setAppCachePath(
                    getApplicationContext().getCacheDir().getAbsolutePath());

            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(true);
            // Every request from this WebView carries this fixed mobile browser user agent.
            webView.getSettings().setUserAgentString(
                    "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
        }

    }

    /**
     * A news item or a favorite is loaded only when its title is non-empty. If both are set, both
     * blocks run and the favorite's title and URL are applied last.
     */
    private void loadContent() {
        if (!contentLoaded) {
            contentLoaded = true;

            if (news != null && news.getTitle() != null && !news.getTitle().isEmpty()) {
                titleView.setText("" + news.getTitle());
                // fetchContent downloads the same URL separately from the WebView, so the HTML can
                // be stored with a favorite.
                fetchContent(news.getUrl());

                // Retries the lookup in case initWebView found no view in onCreate.
                if (webView == null)
                    initWebView();

                if (webView != null) {

                    webView.loadUrl(news.getUrl());

                    // Fallback for news pages: after 1000 ms the spinner goes even if progress
                    // never reached 60. The Handler posts to the main thread it was created on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!pageLoaded)
                                hideLoading();
                        }
                    }, 1000);

                }

            }


            if (favorite != null && favorite.getTitle() != null
                    && !favorite.getTitle().isEmpty()) {
                titleView.setText("" + favorite.getTitle());
                fetchContent(favorite.getUrl());

                if (webView == null)
                    initWebView();

                // Favorites get no one-second fallback; their spinner waits for the progress
                // callback.
                if (webView != null) {
                    webView.loadUrl(favorite.getUrl());
                }
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // paused is false from onResume and true from onStop.
        paused = false;
    }


    @Override
    protected void onPause() {

        // AdManager is told before the base pause. The same exit animation is set in onPause,
        // onStop and onDestroy.
        AdManager.getInstance().onActivityPause(this);
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        super.onPause();

    }

    @Override
    protected void onStop() {

        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        super.onStop();
        paused = true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        // The WebView is stopped and destroyed before AdManager and the base teardown run. The
        // field is nulled so later null checks skip it.
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
            webView.destroy();
            webView = null;

        }
        AdManager.getInstance().onActivityClosed(this);

        super.onDestroy();
    }

    private void applyDefaultStatusBarColor() {
        // getStatusBarColor exists only from Lollipop, so older devices keep their status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorUtils.animateStatusBarColor(this,
                    getWindow().getStatusBarColor(),
                    getResources().getColor(R.color.green_menu_background));
        }
    }

    /**
     * Header and status bar get headerColor as is, and the overlay gets alpha 0xcc when the string
     * has none. E.g. "#1a2b3c" (7 chars) becomes "#cc1a2b3c", about 80 percent opaque, while the
     * 9-char "#ff1a2b3c" is used unchanged. Color.parseColor throws on a malformed string.
     */
    private void applyHeaderColor(String headerColor) {

        String overlayColor = headerColor;
        if (headerColor.length() < 9)
            overlayColor = headerColor.replace("#", "#cc");

        overlayView.setBackgroundColor(Color.parseColor(overlayColor));
        headerLayout.setBackgroundColor(Color.parseColor(headerColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorUtils.animateStatusBarColor(this,
                    getWindow().getStatusBarColor(), Color.parseColor(headerColor));
        }
    }

    /**
     * Lets a view trigger back navigation, so the interstitial is shown just as with the system
     * back key.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        showAd();

        super.onBackPressed();

    }

    /**
     * Keeps link navigation inside this WebView and falls back to stored HTML for favorites.
     */
    private class PageWebViewClient extends WebViewClient {
        String lastUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // Only http and https links load here. Returning true for every URL means other
            // schemes are neither loaded nor passed to another app.
            if (url != null
                    && (url.startsWith("http://") || url.startsWith("https://")))
                view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!pageStarted) {
                pageStarted = true;
            }

            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // For a saved favorite, a failed load is replaced by the HTML stored with it, shown
            // with an empty base URL. News pages just keep the error.
            if (favorite != null)
                webView.loadDataWithBaseURL("", favorite.getContent(), "text/html", "UTF-8", "");

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    public void favorite(View view) {

        // Favoriting needs a login or premium. Otherwise the login screen opens and
        // nothing changes.
        if (!com.peltara.fba.footaddict.session.SessionManager.isLoggedIn(this) && !SessionManager.isPremium()) {
            TosDialogs.openLoginScreen(this);
            return;
        }

        // The star flips before saving, so it shows the new state whether the item was added or
        // removed.
        if (favoriteButton.isSelected())
            favoriteButton.setSelected(false);
        else
            favoriteButton.setSelected(true);

        // toggleFavorite takes an Article, so when only a favorite is shown, one is built from the
        // MatchData.
        Article articleToSave = new Article();
        if (news == null) {
            if (favorite == null)
                return;
            articleToSave = new Article(favorite);
        }
        // A true result means a row was added, confirmed by the "news_added" dialog. Removing a
        // saved favorite leaves the screen through back, while removing a news item shows
        // "news_deleted".
        if (toggleFavorite(this, news != null ? news : articleToSave, headerColor, fetchedContent)) {
            Intent intent = new Intent(this, DialogOneButtonActivity.class);
            intent.putExtra("news_added", true);
            startActivity(intent);
        } else if (favorite != null) {
            back(null);
        } else {
            Intent intent = new Intent(this, DialogOneButtonActivity.class);
            intent.putExtra("news_deleted", true);
            startActivity(intent);
        }
    }

    /**
     * Adds the article as a favorite if its id has no row, else removes it, and returns true only
     * on add. Adding inserts the row at once with fetchedContent and color, while Picasso fetches
     * the image and a worker thread writes it later, so the row exists even if the image never
     * arrives. Removal deletes the row and the JPEG from both folders an add may have used.
     */
    public static boolean toggleFavorite(final Context context, final Article article, String color, String fetchedContent) {

        boolean isAdded = false;

        DatabaseManager db = DatabaseManager.getInstance(context);


        if (!db.hasFavorite(article.getId())) {

            // put reference to articleId
            final String articleId = article.getId();

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            File file;
                            // With write permission, the image goes to a footaddict folder at the
                            // root of external storage. Otherwise it goes to a footaddict folder
                            // in the app's own external Pictures directory.
                            int permissionCheck = android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                                file = new File(Environment.getExternalStorageDirectory().getPath() + "/footaddict/");
                            else
                                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "footaddict");

                            if (!file.exists())
                                file.mkdirs();
                            // the image file is named after the article id
                            File mediaFile = new File(file + "/" + articleId
                                    + ".jpg");
                            try {
                                // createNewFile returns false when the file already exists, so an
                                // earlier image for the same id is kept rather than overwritten.
                                // Write errors are only printed.
                                if (mediaFile.createNewFile()) {
                                    FileOutputStream ostream = new FileOutputStream(mediaFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                    ostream.close();

                                }
                            } catch (Exception e) {
                                if (e != null)
                                    e.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.with(context).load(article.getImageUrl()).into(target);


            // Inserted before the image callback runs; fetchedContent may still be null if the
            // page fetch hasn't finished.
            db.insertFavorite(article, fetchedContent, color);

            isAdded = true;

        } else {

            db.deleteFavorite(article.getId());

            File file = new File(
                    Environment.getExternalStorageDirectory().getPath()
                            + "/footaddict/" + article.getId() + ".jpg"
            );
            if (file.exists()) {
                file.delete();
            }
            // Saved without storage permission, the image is in the app's own pictures folder.
            File ownFile = new File(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "footaddict"), article.getId() + ".jpg");
            if (ownFile.exists()) {
                ownFile.delete();
            }
        }

        return isAdded;
    }

    public void share(View v) {
        shareNews(this, favorite, news, club, league);
    }

    /**
     * Without a connection, only DialogOneButtonActivity opens, with no extras and no tracking.
     * Otherwise DialogActivity gets the favorite under "fav", or the article, club and league
     * under "new", "club" and "ligue", any of which may be null. One analytics event is then sent
     * through EventTracker.
     */
    public static void shareNews(final Context context, MatchData favorite, Article news, final Match club, final Team ligue) {

        Intent intent;

        if (!NetworkUtils.hasNetworkConnection(context)) {
            intent = new Intent(context, DialogOneButtonActivity.class);
        } else {

            intent = new Intent(context, DialogActivity.class);
            if (favorite != null)
                intent.putExtra("fav", favorite);
            else {
                intent.putExtra("new", news);
                intent.putExtra("club", club);
                intent.putExtra("ligue", ligue);
            }

            EventTracker.trackEventAndAdjust(null, "vp4q7a");
        }

        context.startActivity(intent);
    }


    /**
     * Skipped without a connection or a URL. The GET runs with Jsoup on a new thread and stores
     * the body in fetchedContent; a failure is printed and leaves the field as it was. favorite
     * reads the field whenever it is tapped, so a tap before the request completes saves the
     * earlier value.
     */
    private void fetchContent(final String url) {
        if (!NetworkUtils.hasNetworkConnection(this))
            return;

        if (url != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        org.jsoup.Connection.Response response;
                        response = org.jsoup.Jsoup.connect(url)
                                .method(org.jsoup.Connection.Method.GET).execute();

                        fetchedContent = response.body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Touches views, so it must run on the main thread, where both of its callers run: the
     * WebChromeClient progress callback and the Handler timer.
     */
    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        com.nineoldandroids.view.ViewHelper.setAlpha(favoriteButton, 1f);
        favoriteButton.setEnabled(true);
        pageLoaded = true;
    }
}

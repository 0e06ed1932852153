/*
 * Plays a video item in a WebView after first trying to show a fullscreen ad. onCreate reads the
 * NewsItem from the intent extras, then loadAd asks AdManager for an ad. Both the ready and the
 * unavailable callbacks mark the ad as handled and load the video URL. onResume reloads the video
 * once the ad is handled; otherwise it shows a rotating logo, which PlayerWebClient.onPageFinished
 * hides. onPause and onDestroy blank the WebView and notify AdManager.
 */
package com.peltara.fba.footaddict.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.video.VideoProvider;
import com.peltara.fba.rugbyaddict.R;

public class VideoPlayerActivity extends SessionCheckActivity {

    /**
     * The same key carries the item into the share dialog in share.
     */
    public static String EXTRA_VIDEO_KEY = "video";

    private WebView webView;
    private TextView titleView;
    private LinearLayout headerControl;
    private RelativeLayout loadingContainer;
    private ImageView logoView;
    private View overlayView;

    private NewsItem videoItem;
    private boolean firstLoad = true;
    /**
     * Set true by either ad callback, whether an ad actually played or not.
     */
    private boolean adShown = false;
    /**
     * Holds what showFullscreenVideo returned; cleared by the ad callbacks and by the first
     * onResume that sees it set.
     */
    private boolean adLoading = false;
    private boolean shareLaunched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!checkSession(savedInstanceState)) {
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            setContentView(R.layout.activity_video_player);

            headerControl = (LinearLayout) findViewById(R.id.headerControl);
            titleView = (TextView)findViewById(R.id.newTitle);
            webView = (WebView) findViewById(R.id.webView);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new PlayerWebClient());
            webView.getSettings().setJavaScriptEnabled(true);
            loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
            overlayView = findViewById(R.id.overlay);
            logoView = (ImageView) findViewById(R.id.logo);

            // Reads the video item from the extras
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey(EXTRA_VIDEO_KEY)) {
                videoItem = (NewsItem)bundle.getSerializable(EXTRA_VIDEO_KEY);
                // Removed after reading, so a later read of this intent's extras finds no item.
                getIntent().removeExtra(EXTRA_VIDEO_KEY);
                // The title is set only for a non-null, non-empty value; otherwise the layout's
                // text stays.
                if(videoItem != null && videoItem.getTitle() != null && !videoItem.getTitle().isEmpty())
                    titleView.setText(""+videoItem.getTitle());
            }
            loadAd();
        }
    }

    private void loadAd() {
        adLoading = AdManager.getInstance().showFullscreenVideo(this, new AdManager.AdCallback() {
            @Override
            public void onAdReady() {
                adShown = true;
                adLoading = false;
                loadVideoUrl();
            }

            @Override
            public void onAdUnavailable() {
                adShown = true;
                adLoading = false;
                loadVideoUrl();
            }
        });
    }

    private void loadVideoUrl(){
        // Started without a video item: the ad callbacks still come, with nothing to load.
        if (videoItem == null) return;
        // YouTube items get "http:" prepended to their URL, so a stored value that begins with
        // "//" becomes a full http URL; other categories load the URL unchanged.
        if (videoItem.getCategory() == VideoProvider.YOUTUBE) {
            webView.loadUrl("http:" + videoItem.getUrl());
        } else {
            webView.loadUrl(videoItem.getUrl());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("video resume", adLoading+"");
        // Reloads only when an item exists and the ad step is done. In any other case, such as the
        // first resume while the ad is still pending, the spinner is shown instead.
        if (videoItem != null && adShown && !adLoading) {
            loadVideoUrl();
        } else {
            loadingContainer.setVisibility(View.VISIBLE);
            Log.v("RP", "onPageStarted");
            // Rotates the logo 360 degrees about its center once per second, repeating until
            // onPageFinished clears the animation.
            Animation centerAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            centerAnimation.setInterpolator(new LinearInterpolator());
            centerAnimation.setFillAfter(false);
            centerAnimation.setRepeatCount(Animation.INFINITE); // animation repetition
            centerAnimation.setDuration(1000);        // duration - one second
            logoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            logoView.startAnimation(centerAnimation);
        }
        // Cleared after the first resume so that, once adShown is true, a later resume goes
        // straight to reloading the video.
        if (adLoading) {
            adLoading = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        // AdManager is told about the pause before the WebView page is replaced.
        AdManager.getInstance().onActivityPause(this);
        if (webView != null) {
            // Swaps the current page for an empty one while paused; onResume loads the video URL
            // again when the ad step is done.
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
        }
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        super.onPause();
    }

    @Override
    protected void onStop() {
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
            // Destroyed and set to null so the null checks in onPause skip it afterwards.
            webView.destroy();
            webView = null;
        }
        AdManager.getInstance().onActivityClosed(this);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private class PlayerWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner that onResume started, once any page finishes loading.
            loadingContainer.setVisibility(View.GONE);
            logoView.clearAnimation();
            super.onPageFinished(view, url);
        }
    }

    public void back(View v) {
        finish();
    }

    public void share(View v) {
        Intent shareIntent;
        // Without a connection a one-button dialog opens with no item; with one, the item is
        // passed under EXTRA_VIDEO_KEY to the share dialog.
        if (!NetworkUtils.hasNetworkConnection(this)) {
            shareIntent = new Intent(this, DialogOneButtonActivity.class);
        } else {
            shareIntent = new Intent(this, DialogActivity.class);
            shareIntent.putExtra(EXTRA_VIDEO_KEY, videoItem);
        }
        shareLaunched = true;
        startActivity(shareIntent);
    }
}

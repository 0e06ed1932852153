/*
 * Shows a terms page in a WebView loaded from the data URI of the launching intent, so the intent
 * must carry one. Every link followed inside the page is loaded in the same WebView rather than
 * handed to another app. Without a network connection the cache mode becomes cache-only, so only
 * pages already cached can be shown.
 */
package com.peltara.fba.footaddict.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.rugbyaddict.R;

public class TosActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        setupWebView();
        webView.loadUrl(getIntent().getData().toString());
    }

    public void back(View v) {
        finish();
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webView);
        // All settings are skipped if the layout has no webView; the loadUrl in onCreate still
        // uses the field.
        if (webView != null) {
            webView.setWebViewClient(new TosWebClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
            webView.getSettings().setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // LOAD_DEFAULT is replaced by cache-only when no connection is found at setup time;
            // the check is not repeated later.
            if (!NetworkUtils.hasNetworkConnection(this)) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    /**
     * Two overloads cover the request-based and the string-based callback; the suppression covers
     * the request variant's newer API. Both load the target in the same view and return true so no
     * other app takes the link.
     */
    @SuppressLint("NewApi")
    private class TosWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}

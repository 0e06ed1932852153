// Stand-in for the Dailymotion player SDK's PlayerWebView (not served): a WebView that loads the embed player page
// for a video id; it sends no player events.
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;

public class PlayerWebView extends WebView {
    public interface EventListener {
        void onEvent(String event, HashMap<String, String> map);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String videoId) {
        getSettings().setJavaScriptEnabled(true);
        loadUrl("https://www.dailymotion.com/embed/video/" + videoId + "?autoplay=1");
    }

    public void setEventListener(EventListener listener) {
    }

    public void setFullscreenButton(boolean fullscreen) {
    }

    public void togglePlay() {
    }
}

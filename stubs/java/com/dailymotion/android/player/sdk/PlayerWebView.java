// Stand-in for the Dailymotion player SDK's PlayerWebView (not served): a WebView that loads the embed player page
// for a video id; player events reach the listener through handleEvent.
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;

public class PlayerWebView extends WebView {
    public interface EventListener {
        void onEvent(String event, HashMap<String, String> map);
    }

    private EventListener eventListener;
    public boolean fullscreenButton;
    public boolean playing;

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String videoId) {
        getSettings().setJavaScriptEnabled(true);
        loadUrl("https://www.dailymotion.com/embed/video/" + videoId + "?autoplay=1");
        playing = true;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void handleEvent(String event) {
        if (eventListener != null) {
            eventListener.onEvent(event, new HashMap<String, String>());
        }
    }

    public void setFullscreenButton(boolean fullscreen) {
        fullscreenButton = fullscreen;
    }

    public void togglePlay() {
        playing = !playing;
    }
}

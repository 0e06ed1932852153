// Stand-in for the YouTube Android Player API's YouTubePlayerView (needs the YouTube app): initialize answers a
// local player that plays nothing and records what is loaded and seeked (the public fields of LocalPlayer).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public LocalPlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The developer key is ignored and success always follows, with wasRestored false; the real
     * view can instead report a failure such as SERVICE_MISSING.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        player = new LocalPlayer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    public static class LocalPlayer implements YouTubePlayer {
        public String loadedVideoId;
        public int seekedMillis = -1;
        public boolean fullscreen;
        private OnFullscreenListener fullscreenListener;

        public void setFullscreenControlFlags(int controlFlags) {
        }

        public void addFullscreenControlFlag(int controlFlag) {
        }

        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        public void loadVideo(String videoId) {
            loadedVideoId = videoId;
        }

        public void seekToMillis(int milliSeconds) {
            seekedMillis = milliSeconds;
        }

        /**
         * Time does not advance: this gives the last seek, or 0 before any, where the real player
         * gives the playback position.
         */
        public int getCurrentTimeMillis() {
            return Math.max(seekedMillis, 0);
        }

        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        public void release() {
        }
    }
}

// Stand-in for the YouTube Android Player API's YouTubePlayer.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    void setFullscreenControlFlags(int controlFlags);

    void addFullscreenControlFlag(int controlFlag);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void loadVideo(String videoId);

    void seekToMillis(int milliSeconds);

    int getCurrentTimeMillis();

    void setFullscreen(boolean fullscreen);

    void release();
}

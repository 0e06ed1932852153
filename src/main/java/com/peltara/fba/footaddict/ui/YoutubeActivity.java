/*
 * Plays one video full screen through the YouTube Android Player API. onCreate removes the title
 * bar and sets fullscreen flags before the base onCreate. It then starts player initialization
 * with this activity as listener and reads the NewsItem extra and any saved playback time.
 * onInitializationSuccess keeps the player and either loads the video on a fresh start or seeks to
 * the saved time after a restore; onSaveInstanceState stores that time. Back leaves fullscreen
 * first and releases the player.
 */
package com.peltara.fba.footaddict.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.rugbyaddict.R;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private boolean fullscreen;
    private int savedVideoTime;
    private YouTubePlayer player;
    private NewsItem video;

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, so both come ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(bundle);

        setContentView(R.layout.activity_youtube);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayout_youtube_activity);

        // A tap on the layout around the player acts like back.
        layout.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          onBackPressed();
                                      }
                                  }
        );

        // Use Google API for Youtube video playback
        YouTubePlayerView youtubePlayerView = (YouTubePlayerView) findViewById(R.id.youTubePlayerView);
        youtubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);

        // Without saved state, savedVideoTime stays 0.
        if (bundle != null) {
            savedVideoTime = bundle.getInt("KEY_VIDEO_TIME");
        }

        video = (NewsItem) getIntent().getSerializableExtra(VideoPlayerActivity.EXTRA_VIDEO_KEY);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;

        player.setFullscreenControlFlags(1);

        player.addFullscreenControlFlag(2);

        // Tracks whether the player is in fullscreen or not
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                      @Override
                      public void onFullscreen(boolean isFullscreen) {
                          fullscreen = isFullscreen;
                      }
                  }
        );

        // Loads the video if the player is initially prepared
        if (video != null && !wasRestored) {
            player.loadVideo(video.getVideoId());
        }

        // Seeks back to the latest seek time
        if (wasRestored) {
            player.seekToMillis(savedVideoTime);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Toast.makeText(this, "Unable to load video", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Before initialization succeeds there is no player, so no time is saved and a restore
        // seeks to 0.
        if (player != null) {
            bundle.putInt("KEY_VIDEO_TIME", player.getCurrentTimeMillis());
        }
    }

    @Override
    public void onBackPressed() {
        boolean goBack = true;
        try {
            if (player != null) {
                // While fullscreen, finishing is left to the listener, which finishes when it
                // reports false. goBack stays false so super.onBackPressed is skipped.
                if (fullscreen) {
                    goBack = false;
                    player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                  @Override
                                  public void onFullscreen(boolean isFullscreen) {
                                      if (!isFullscreen)
                                          finish();
                                  }
                              }
                    );
                    player.setFullscreen(false);
                } else {
                    goBack = true;
                }
                // The player is released on both paths. If it throws IllegalStateException, goBack
                // keeps its value at that point: false once fullscreen handling began, so only the
                // listener can finish.
                player.release();
            } else {
                goBack = true;
            }
        } catch (IllegalStateException ex) {

        }

        if (goBack)
            super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}

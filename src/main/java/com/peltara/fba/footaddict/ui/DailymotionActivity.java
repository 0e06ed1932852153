/*
 * A full-screen activity that plays one Dailymotion video. The video id comes from the NewsItem
 * passed in the intent. The player's fullscreen-toggle event switches between a landscape view
 * that fills the screen and a portrait view of fixed height, centred. Tapping the player toggles
 * playback, and tapping the surrounding layout closes the activity. The lifecycle callbacks pause,
 * resume and destroy the web player along with the activity.
 */
package com.peltara.fba.footaddict.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.rugbyaddict.R;

import java.util.HashMap;

public class DailymotionActivity extends AppCompatActivity implements View.OnClickListener {

    private PlayerWebView playerView;
    private boolean fullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Make the full screen before showing the Dailymotion WebVideoView
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailymotion);

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.relativeLayout_dailymotion_activity);

        parentLayout.setOnClickListener(this);


        playerView = (PlayerWebView) findViewById(R.id.dmWebVideoView);

        // The caller must put a NewsItem under VideoPlayerActivity.EXTRA_VIDEO_KEY.
        NewsItem video = (NewsItem) getIntent().getSerializableExtra(VideoPlayerActivity.EXTRA_VIDEO_KEY);

        playerView.load(video.getVideoId());
        playerView.setOnClickListener(this);

        // Only "fullscreen_toggle_requested" is handled. Every other player event is ignored.
        playerView.setEventListener(new PlayerWebView.EventListener() {
            @Override
            public void onEvent(String event, HashMap<String, String> parameters) {
                if (event.equals("fullscreen_toggle_requested")) {
                    toggleFullscreen();
                }
            }
        });
    }

    /**
     * The flag flips first, so the branch below sees the new state.
     */
    public void toggleFullscreen() {
        setFullscreen(!(fullscreen));
        if (fullscreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            playerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // The portrait height is 215 dp converted to pixels. For example, density 2.0 gives
            // 430 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (215 * DailymotionActivity.this.getResources().getDisplayMetrics().density));
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            playerView.setLayoutParams(params);
        }
    }

    /**
     * Keeps the player's fullscreen button in step with the activity's own flag.
     */
    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        playerView.setFullscreenButton(this.fullscreen);
    }


    @Override
    public void onBackPressed() {
        // The back action runs first, then the player is torn down, then the exit fades.
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            playerView.destroy();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            playerView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            playerView.onResume();
        }
    }

    /**
     * Both views send their clicks here, and the view id decides the action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dmWebVideoView) {
            playerView.togglePlay();
        } else if (v.getId() == R.id.relativeLayout_dailymotion_activity) {
            onBackPressed();
        }
    }

}

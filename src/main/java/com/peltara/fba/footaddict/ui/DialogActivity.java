/*
 * A transparent dialog activity. With a "buy" extra it shows the premium offer. Otherwise it shows
 * share buttons, and the Twitter button is hidden when ShareHelper finds no Twitter app. Up to
 * five items arrive as serializable extras: video, news, club, league and favourite. The Facebook
 * and Twitter handlers share each item that is not null, with club and league passed along as
 * context. Facebook sharing needs a login, so the dialog starts LoginActivity for result and stays
 * open until that result returns.
 */
package com.peltara.fba.footaddict.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.facebook.CallbackManager;
import com.peltara.fba.footaddict.video.VideoProvider;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.ShareHelper;
import com.peltara.fba.rugbyaddict.R;

/**
 * Dialog to share an item on Facebook or Twitter, or to offer the premium purchase.
 */
public class DialogActivity extends Activity {

    /**
     * Facebook share callbacks arrive through this manager, so onActivityResult must forward to
     * it.
     */
    CallbackManager callbackManager;

    private NewsItem videoItem;
    private Article newsItem;
    private Match clubItem;
    private Team leagueItem;
    private MatchData favoriteItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        callbackManager = CallbackManager.Factory.create();

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("buy")){
            setContentView(R.layout.dialog_go_premium);
        }
        else {
            setContentView(R.layout.dialog_share);
            if(ShareHelper.findTwitterApp(DialogActivity.this) == null){
                findViewById(R.id.btnTwitter).setVisibility(View.GONE);
            }
        }

        // A tap on the background outside the dialog content closes the activity.
        View parent = findViewById(R.id.layoutParent);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(null);
            }
        });


        // Each extra is optional. Any field left null is simply skipped when sharing.
        if (extras != null && extras.containsKey("video")) {
            videoItem = (NewsItem) extras.getSerializable("video");
        }

        if (extras != null && extras.containsKey("new")) {
            newsItem = (Article) extras.getSerializable("new");
        }

        if (extras != null && extras.containsKey("club")) {
            clubItem = (Match) extras.getSerializable("club");
        }

        if (extras != null && extras.containsKey("ligue")) {
            leagueItem = (Team) extras.getSerializable("ligue");
        }

        if (extras != null && extras.containsKey("fav")) {
            favoriteItem = (MatchData) extras.getSerializable("fav");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

        // 111 is the request code used for the login screen. On returning from login the dialog
        // stays open so the user can tap share again, while any other result, such as a finished
        // share, closes it.
        if (requestCode != 111) {
            finish();
        }
    }

    /**
     * Takes a View so it fits the android:onClick handler signature. The dialog closes once the
     * purchase screen starts.
     */
    public void buy(View view){
        startActivity(new Intent(this,PremiumActivity.class));
        finish();
    }

    public void facebook(View view) {
        // A news item and a favourite are shared independently, so if both are set, two shares are
        // started.
        if (SessionManager.isLoggedIn(this)){
            if (videoItem != null) {
                String url=null;
                if (VideoProvider.YOUTUBE == videoItem.getCategory()) {
                    url = "https://www.youtube.com/watch?v=" + videoItem.getVideoId();
                } else {
                    videoItem.getUrl();
                }
                ShareHelper.shareVideoOnFacebook(this, videoItem);
            }
            if (newsItem != null) {
                ShareHelper.shareOnFacebook(this, callbackManager, newsItem, null, clubItem, leagueItem);
            }
            if (favoriteItem != null) {
                ShareHelper.shareOnFacebook(this, callbackManager, null, favoriteItem, clubItem, leagueItem);
            }
        }
        else{
            // The "fromMain" extra is passed to the login screen, and its result comes back with
            // code 111.
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("fromMain", true);
            startActivityForResult(i, 111);
        }
    }

    /**
     * No login is needed here. Each item that is not null is shared in turn.
     */
    public void twitter(View view) {


        if (videoItem != null) {
            ShareHelper.shareVideoOnTwitter(this, videoItem);
        }
        if (newsItem != null) {
            ShareHelper.shareOnTwitter(this, newsItem, null, clubItem, leagueItem);
        }
        if (favoriteItem != null) {
            ShareHelper.shareOnTwitter(this, null, favoriteItem, clubItem, leagueItem);
        }


    }

    public void cancel(View view) {
        finish();
    }
}

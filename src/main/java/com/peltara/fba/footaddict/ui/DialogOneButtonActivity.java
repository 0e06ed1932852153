/*
 * A transparent dialog activity with a single message and an optional buy button. It starts with
 * the no-network layout. Each recognised extra then switches to the shared alert layout and sets
 * its text. The limit warnings insert the current team or league limit from SessionManager. The
 * confirmations hide the buy button. The "quit" extra also makes cancel do nothing, so tapping
 * outside cannot close that dialog.
 */
package com.peltara.fba.footaddict.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.rugbyaddict.R;

public class DialogOneButtonActivity extends Activity {

    private RelativeLayout parentLayout;
    /**
     * Set only by the "quit" extra. While true, cancel keeps the dialog open.
     */
    private boolean quitMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // This default layout is shown when no recognised extra is present.
        setContentView(R.layout.dialog_share_no_network);


        parentLayout = (RelativeLayout) findViewById(R.id.layoutParent);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(null);
            }
        });

        // The checks run in order, and each match sets the content view again. If several keys are
        // present, the last one decides what is shown.
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("warning")){
            setContentView(R.layout.dialog_share_max_team);
            TextView tv = (TextView)findViewById(R.id.textAlert);
            // The limit is a format argument. For a free user it is 3, taken from getTeamLimit.
            tv.setText(getResources().getString(R.string.EQUIPE_ATTENTION,SessionManager.getTeamLimit()));
        }

        if(extras != null && extras.containsKey("warning_league")){
            setContentView(R.layout.dialog_share_max_team);
            TextView tv = (TextView)findViewById(R.id.textAlert);
            // Same layout as the team warning, filled with the league limit: 5 for a free user and
            // 10 for a premium user.
            tv.setText(getResources().getString(R.string.LIGUE_ATTENTION,SessionManager.getLeagueLimit()));
        }

        if(extras != null && extras.containsKey("news_added")){
            setContentView(R.layout.dialog_share_max_team);
            // Confirmations have nothing to buy, so the button is removed from this layout.
            findViewById(R.id.btnBuy).setVisibility(View.GONE);
            TextView tv = (TextView)findViewById(R.id.textAlert);
            tv.setText(getResources().getString(R.string.FAVORIS_CONFIRMATION_AJOUT));
        }

        if(extras != null && extras.containsKey("news_deleted")){
            setContentView(R.layout.dialog_share_max_team);
            findViewById(R.id.btnBuy).setVisibility(View.GONE);
            TextView tv = (TextView)findViewById(R.id.textAlert);
            tv.setText(getResources().getString(R.string.FAVORIS_CONFIRMATION_SUPPRESSION));
        }

        if(extras != null && extras.containsKey("image")){
            setContentView(R.layout.dialog_share_max_team);
            findViewById(R.id.btnBuy).setVisibility(View.GONE);
            TextView tv = (TextView)findViewById(R.id.textAlert);
            tv.setText(getResources().getString(R.string.ENREGISTREMENT_SUCCESS));
        }

        if(extras != null && extras.containsKey("quit")){
            quitMode = true;
            setContentView(R.layout.dialog_share_max_team);
            findViewById(R.id.btnBuy).setVisibility(View.GONE);

            TextView tv = (TextView)findViewById(R.id.textAlert);
            tv.setText(getResources().getString(R.string.ENREGISTREMENT_SUCCESS));
        }

    }

    /**
     * The signature fits android:onClick. The purchase screen opens, then this dialog closes.
     */
    public void buy(View view){
        startActivity(new Intent(this, PremiumActivity.class));
        finish();
    }

    public void cancel(View view) {
        if(!quitMode) {
            finish();
        }
    }

}

/*
 * Gates screens on downloaded session data. Subclasses call checkSession from onCreate instead of
 * super.onCreate. When no clubs are loaded, it runs the base onCreate without saved state,
 * restarts at LoadingActivity in a cleared task and finishes this screen.
 */
package com.peltara.fba.footaddict.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.peltara.fba.footaddict.session.SessionManager;

/**
 * Activity used to check if the session is fully downloaded
 */
public abstract class SessionCheckActivity extends AppCompatActivity {
    /**
     * A true result means the caller must end its own onCreate at once.
     */
    public boolean checkSession(Bundle savedInstanceState) {
        boolean isDone;
        if (SessionManager.clubs == null || SessionManager.clubs.size() == 0) {
            super.onCreate(null);
            final Intent intent = new Intent(this, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            isDone = true;
        } else {
            super.onCreate(savedInstanceState);
            isDone = false;
        }
        return isDone;
    }

    @Override
    protected void onResume() {
        if (!isFinishing())
            super.onResume();
    }
}

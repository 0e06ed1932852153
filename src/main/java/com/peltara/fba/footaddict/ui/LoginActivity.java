/*
 * Login screen that signs the user in with Facebook and then returns to the main screen. onCreate
 * registers a callback with the Facebook LoginManager through a CallbackManager, and
 * onActivityResult forwards results to that manager so the login flow reaches the callback. On
 * success a profile request runs; when FacebookUtils accepts the user, the push tags are synced
 * and the screen closes. The fromMain extra chooses between a close icon and a skip link, and
 * decides whether closing also starts MainActivity.
 */
package com.peltara.fba.footaddict.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.FacebookUtils;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.rugbyaddict.R;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends SessionCheckActivity{

    CallbackManager callbackManager;
    /**
     * True when opened from the main screen; finishing then just returns there instead of starting
     * a new MainActivity.
     */
    boolean fromMain;
    /**
     * Status bar colour captured at creation and animated back on destroy; stays white below
     * Lollipop.
     */
    int statusBarColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // When checkSession asks for a reload, none of the screen or login set-up runs.
        boolean reload = checkSession(savedInstanceState);

        if (!reload) {
            setContentView(R.layout.activity_login);

            callbackManager = CallbackManager.Factory.create();

            // important code to register to facebook login
            registerFacebookCallback();

            fromMain = getIntent().getBooleanExtra("fromMain", false);

            if (fromMain){
                findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
                findViewById(R.id.llSkipLogin).setVisibility(View.GONE);
            }else{
                findViewById(R.id.ivClose).setVisibility(View.GONE);
                findViewById(R.id.llSkipLogin).setVisibility(View.VISIBLE);
            }

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                statusBarColor = getWindow().getStatusBarColor();
            }

        }
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            ColorUtils.animateStatusBarColor(this, getWindow().getStatusBarColor(), statusBarColor);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook login result reach the callback registered in
        // registerFacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void registerFacebookCallback(){
        // Callback registration

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The profile request is made only when the access token is non-null. Otherwise a
                // successful login does nothing further.
                if (loginResult.getAccessToken() != null) {
                    // Creating the GraphRequest to fetch user details
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // The sync, toast and closing happen only when handleFacebookUser
                            // accepts the profile; otherwise the screen stays open.
                            if (FacebookUtils.handleFacebookUser(LoginActivity.this, object)) {
                                PushTags.syncPushTags();
                                Toast.makeText(LoginActivity.this, R.string.fb_connected_msg, Toast.LENGTH_LONG).show();
                                finishToMain();
                            }
                        }
                    });


                    // Setting the Parameters
                    request.setParameters(FacebookUtils.buildUserFieldsBundle());
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                //login cancelled
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("FacebookException", exception.getMessage());
            }
        });
    }

    public void login(View v){
        // Asks only for the public profile and email; the outcome arrives through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void skipLogin(View v){
        finishToMain();
    }

    private void finishToMain(){
        // When opened from the main screen, finishing is enough to go back to it; otherwise
        // MainActivity is started first.
        if (!fromMain) {

            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
        finish();
    }


}

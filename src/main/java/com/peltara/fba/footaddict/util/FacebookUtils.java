/*
 * Handles the Facebook side of login and sharing. It supplies the field list for the Graph user
 * request and stores the returned profile in PreferenceStore before asking ApiClient to load the
 * app user. It also shows a share dialog with a callback that only logs.
 */
package com.peltara.fba.footaddict.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.peltara.fba.footaddict.task.CachingHandler;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.parser.JsonParser;
import com.peltara.fba.footaddict.storage.PreferenceStore;

import java.io.IOException;

import org.json.JSONObject;

public class FacebookUtils {

    /**
     * Asks for id, both names, email, gender and a 400 by 400 picture; handleFacebookUser reads
     * these same keys.
     */
    public static Bundle buildUserFieldsBundle() {
        Bundle params = new Bundle();
        params.putString("fields", "id,first_name,last_name,email,gender,picture.width(400).height(400)");
        return params;
    }

    /**
     * Returns false and stores nothing when the object is null or has an empty id. Otherwise it
     * saves the id, then the profile, then starts the user load, and returns true.
     */
    public static boolean handleFacebookUser(Activity activity, JSONObject object) {
        if (object == null || object.optString("id").isEmpty()) {
            return false;
        }

        String id = object.optString("id");
        PreferenceStore.setFbId(activity, id);
        String firstname = object.optString("first_name");
        String lastname = object.optString("last_name");
        // Absent email and gender keys are replaced by these defaults.
        String email = object.optString("email", "no_email@sports-app.example");
        String gender = object.optString("gender", "male");
        // optString gives the picture value as JSON text, which is handed to
        // JsonParser.extractVideoUrl. An IOException there saves a null photo instead of failing
        // the login.
        String photo = object.optString("picture");

        if (photo != null) {
            try {
                photo = JsonParser.extractVideoUrl(photo);
            } catch (IOException e) {
                photo = null;
                e.printStackTrace();
            }
        }

        PreferenceStore.saveProfile(activity, firstname, lastname, email, gender, photo);

        // logVerbose is a no-op in LogUtils, so this line logs nothing.
        LogUtils.logVerbose("user", firstname + " " + lastname + " " + email + " " + gender + " " + photo + " " + id);


        // Starts the app's own user load with a CachingHandler bound to this activity, only after
        // the id and profile have been saved.
        ApiClient.loadUser(activity, new CachingHandler(activity));

        return true;
    }

    /**
     * A null dialog gets a new ShareDialog whose callback only logs the outcome. That dialog is
     * local, so the caller's reference stays null and each such call builds another one. Nothing
     * shows when canShow is false, and a null content falls back to a fixed sample link.
     */
    public static void share(final Activity activity, CallbackManager callbackManager, ShareDialog dialog, ShareLinkContent content) {
        if (dialog == null) {
            dialog = new ShareDialog(activity);

            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("FB share", "Share Sent Successfully");
                }

                @Override
                public void onCancel() {
                    Log.d("FB share", "Share Canceled");
                }

                @Override
                public void onError(FacebookException ex) {
                    Log.d("FB share", "Share Not Sent");
                }

            });
        }

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent;

            if (content == null) {
                linkContent = new ShareLinkContent.Builder()
                        .setContentTitle("Hello Facebook")
                        .setContentDescription("The 'Hello Facebook' sample  showcases simple Facebook integration")
                        .setContentUrl(Uri.parse("http://developers.facebook.com/android"))
                        .build();
            } else {
                linkContent = content;
            }

            dialog.show(linkContent);
        }
    }
}

// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the local user's profile, a JSON object
// (id, first_name, last_name, email, gender, picture) from GraphRequest.localUser (set by a test) or else from the
// system property "facebook.user"; with neither, the answer is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static String localUser;

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String json = localUser != null ? localUser : System.getProperty("facebook.user");
                JSONObject user = null;
                try {
                    user = json != null && AccessToken.getCurrentAccessToken() != null ? new JSONObject(json) : null;
                } catch (JSONException e) {
                }
                callback.onCompleted(user, new GraphResponse());
            }
        });
    }
}

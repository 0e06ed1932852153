/*
 * Sets up the app process: it stores itself as the shared instance, records whether the screen is
 * on, initialises ads, push, attribution and deep-link SDKs, and starts ScreenStateService. The
 * push handler turns every notification into a Bundle of extras; on receipt it wakes the screen
 * when it is off and broadcasts the extras, and on open it routes them to MainActivity if one is
 * running, else to LoadingActivity. The socket used for comments and votes is created lazily and
 * shared by the whole app.
 */
package com.peltara.fba.footaddict;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.FacebookSdk;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.session.ScreenStateService;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.WakeScreenActivity;

import io.branch.referral.Branch;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application object has been created.
     */
    private static MyApplication instance;

    /** Set while MainActivity runs; LoadingActivity then brings it forward. */
    public MainActivity mainActivity;
    /** Screen on; kept up to date by ScreenStateService. */
    public boolean active;
    private Socket socket;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only the state at start-up; a push arriving while this is false opens
        // WakeScreenActivity.
        active = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();

        AdManager.getInstance().init(this);

        // One handler object serves both the received and the opened callbacks.
        PushHandler pushHandler = new PushHandler();
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(pushHandler)
                .setNotificationOpenedHandler(pushHandler)
                .init();
        Adjust.onCreate(new AdjustConfig(this, "YOUR_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION));
        FacebookSdk.sdkInitialize(this);
        Branch.getAutoInstance(this);

        startService(new Intent(this, ScreenStateService.class));
    }

    /**
     * One socket for the whole app, created on first use and connected by SocketManager.
     */
    public Socket getSocket() {
        if (socket == null) {
            try {
                socket = IO.socket(AppConstants.socketUrl);
            } catch (URISyntaxException e) {
                // The socket stays null after a bad socketUrl, so every later call tries again and
                // throws again.
                throw new RuntimeException(e);
            }
        }
        return socket;
    }

    /**
     * A push's data ("type", "id_team", "id_news", "id_ligue") become extras, and its title and
     * text go as JSON {title, alert} under SessionManager.NOTIFICATION_EXTRAS_KEY.
     */
    private static Bundle buildExtras(OSNotificationPayload payload) {
        Bundle extras = new Bundle();
        // With no additional data, the extras hold only the JSON of the title and body.
        if (payload.additionalData != null) {
            Iterator<String> keys = payload.additionalData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each value into text, so a nested object arrives as its JSON
                // string.
                extras.putString(key, payload.additionalData.optString(key));
            }
        }
        try {
            // With org.json, putting a null value removes the key, so a missing title or body is
            // left out of the JSON.
            extras.putString(SessionManager.NOTIFICATION_EXTRAS_KEY,
                    new JSONObject().put("title", payload.title).put("alert", payload.body).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extras;
    }

    private class PushHandler implements OneSignal.NotificationReceivedHandler, OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            if (!active) {
                startActivity(new Intent(MyApplication.this, WakeScreenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // Sent whether or not the screen was off, after any wake activity has been started.
            sendBroadcast(new Intent(SessionManager.NOTIFICATION_RECEIVER_KEY)
                    .putExtras(buildExtras(notification.payload)));
        }

        /**
         * A running MainActivity gets the extras through onNewIntent; otherwise LoadingActivity
         * starts and passes them on.
         */
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // A push opened before MainActivity exists, or after it has cleared the field, goes
            // through LoadingActivity.
            Intent intent = new Intent(MyApplication.this, mainActivity != null ? MainActivity.class : LoadingActivity.class);
            // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP with
            // SINGLE_TOP reuses a running MainActivity instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(buildExtras(result.notification.payload));
            startActivity(intent);
        }
    }
}

// Stand-in for OneSignal (push; its dependencies are not served): a local id, no tags kept, and the notification
// handlers, which a test can drive through deliverForTest.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collection;

public class OneSignal {
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static String userId = "local-push-user";
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /**
         * Does nothing, so no device is registered and no push can arrive; OneSignal's init
         * registers the device with its push service.
         */
        public void init() {
        }
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The registration id is always null here; OneSignal passes the device's push
                // token once it has one.
                handler.idsAvailable(userId, null);
            }
        });
    }

    public static void deleteTags(Collection<String> keys) {
    }

    /** For tests: a notification arrives, or is opened, through the handlers given at start-up. */
    public static void deliverForTest(boolean opened, String title, String body, JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = title;
        notification.payload.body = body;
        notification.payload.additionalData = additionalData;
        if (opened) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            openedHandler.notificationOpened(result);
        } else {
            receivedHandler.notificationReceived(notification);
        }
    }
}

// Stands in for a device launching the app (mvn -B test -Pstart): starts the news server's stand-in, points the
// app at it, launches the manifest's launcher activity in Robolectric and follows each activity a screen starts,
// printing every screen reached, until a screen waits for the user.
package com.peltara.fba.footaddict.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltara.fba.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsServer server = new NewsServer(new File("stubs/server/data"));
        AppConstants.serverUrl = server.url;
        AppConstants.socketUrl = server.socketUrl;
        System.out.println("News server stand-in at " + server.url + ", socket.io at " + server.socketUrl);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Robolectric's default networks (mobile data connected, Wi-Fi not) carry no type names; a device's do.
            for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
                ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            for (int screen = 1; intent != null; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Answers wait until the screen is up, as a device's network is slower than its start-up;
                // Robolectric's first start-up takes seconds.
                server.hold(true);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                server.hold(false);
                intent = next(activity, server);
                System.out.println("Screen " + screen + ": " + type.getName());
                print(activity.getWindow().getDecorView());
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("  dialog:");
                    print(dialog.getWindow().getDecorView());
                }
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("Opens " + intent + " outside the app");
                    intent = null;
                } else if (intent == null) {
                    System.out.println("Waits for the user.");
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper in 50 ms steps until the activity starts another one, or nothing runs for 2 s. */
    private static Intent next(Activity activity, NewsServer server) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            if (server.idle(2000)) {
                return null;
            }
        }
        return null;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  \"" + ((TextView) view).getText().toString().trim().replace('\n', ' ') + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

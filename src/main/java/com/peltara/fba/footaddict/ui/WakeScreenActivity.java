/*
 * Wakes the device briefly and then closes at once. onCreate acquires a dim-screen wake lock that
 * also wakes the screen, adds window flags that show the window over the keyguard and turn the
 * screen on, then releases the lock and finishes within the same call.
 */
package com.peltara.fba.footaddict.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class WakeScreenActivity extends Activity {

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get reference to WakeLock
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, instead of only
        // keeping it on.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Service");

        acquireWakeLock();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        Log.d("WakeScreenActivity", "acquireWakeLock on GCM received");

        releaseWakeLock();

        Log.d("WakeScreenActivity", "releaseWakeLock");

        finish();

    }

    private void acquireWakeLock() {
        // A failure is printed and swallowed, so onCreate still adds the window flags and
        // finishes.
        try {
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        // Errors are ignored silently, including the runtime exception release throws when the
        // lock is not held.
        try {
            wakeLock.release();
        } catch (Exception e) {
        }
    }
}

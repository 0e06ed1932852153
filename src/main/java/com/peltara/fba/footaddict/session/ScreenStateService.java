/*
 * A started service that watches the screen turning on and off. It records the latest state in two
 * places: the application's active flag and a private preferences file. A receiver is registered
 * when the service is created and unregistered when it is destroyed. The service cannot be bound.
 */
package com.peltara.fba.footaddict.session;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.peltara.fba.footaddict.MyApplication;

public class ScreenStateService extends Service {

    BroadcastReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
        // is created here rather than declared statically.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();
                // The state goes to the file "ScreenStateService" under the key "screen". True
                // means on and false means off.
                SharedPreferences sharedPreferences = context.getSharedPreferences("ScreenStateService", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                    Log.e("screen", "ON");

                    MyApplication.getInstance().active = true;
                    editor.putBoolean("screen",true);
                    // commit writes synchronously, so the value is on disk before the next
                    // broadcast is handled.
                    editor.commit();
                } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                    Log.e("screen", "OFF");
                    MyApplication.getInstance().active = false;
                    editor.putBoolean("screen",false);
                    editor.commit();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // 1000 is the highest priority an app should use, so this receiver is among the first to
        // get the broadcast.
        filter.setPriority(1000);

        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which registers
        // the receiver again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only set in onCreate, so this null check covers a destroy that runs
        // without it.
        if(mReceiver!=null)
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}

package com.peltara.fba.footaddict;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.server.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh news server stand-in, with the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = new NewsServer(new File("stubs/server/data"));
        AppConstants.serverUrl = server.url;
        AppConstants.socketUrl = server.socketUrl;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent awaitNextActivity(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}

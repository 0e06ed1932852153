package com.peltara.fba.footaddict.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseHelper;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.LoadingActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ArticleJobsTest extends AppTestBase {

    private Context app;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        SessionManager.logout();
        SessionManager.setPremium(false);
    }

    /** The app's start with Saracens followed: LoadingActivity, then MainActivity once its first news page shows. */
    private MainActivity openMainScreen() throws Exception {
        ApiClient.getInstance(app).loadUser(new CompletionListener() {
            public void onCancel() { }
            public void onComplete(String error) { }
        });
        DatabaseManager.getInstance(app).insert(AppFlavorLookup.findLeagueByName("c4"));
        PreferenceStore.setSourcesLanguage(app, "en-gb");
        long t0 = System.currentTimeMillis();
        Intent next = awaitNextActivity(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        System.out.println("T main " + (System.currentTimeMillis() - t0) + " " + next);
        MyTeamsFragment teams = (MyTeamsFragment) main.fragments.get(0);
        t0 = System.currentTimeMillis();
        try { await(() -> teams.newsAdapter.getCount() > 2); } catch (Throwable e) { System.out.println("NOADAPTER " + teams.newsAdapter.getCount() + " arts=" + teams.currentTeam().getArticles().size()); }
        System.out.println("T adapter " + (System.currentTimeMillis() - t0) + " children=" + teams.newsList.getChildCount());
        return main;
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = openMainScreen();
        MyTeamsFragment teams = (MyTeamsFragment) main.fragments.get(0);
        ListView list = teams.newsList;
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("ROW " + i);
            print(list.getChildAt(i), "  ");
        }
    }

    private static void print(View view, String indent) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "") + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

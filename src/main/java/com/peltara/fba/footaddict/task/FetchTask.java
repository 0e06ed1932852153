package com.peltara.fba.footaddict.task;

import android.os.AsyncTask;
import android.util.Log;

import com.peltara.fba.footaddict.api.ApiClient;

/**
 * Downloads a page (an article's HTML) off the main thread; the listener gets the body, or null on
 * failure, on the main thread.
 */
public class FetchTask extends AsyncTask<String, Void, String> {

    public interface Listener {
        void onResult(String result);
    }

    private final Listener listener;

    public FetchTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return ApiClient.fetch("GET", urls[0], null);
        } catch (Exception e) {
            Log.e("FetchTask", urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result);
    }
}

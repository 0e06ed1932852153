/*
 * Response listener that stores the user id found in a reply's body in preferences, through the
 * given activity. A reply without a body is ignored, parse errors are logged and dropped, and
 * onSuccess does nothing.
 */
package com.peltara.fba.footaddict.task;

import android.app.Activity;
import android.util.Log;

import com.peltara.fba.footaddict.api.ResponseListener;
import com.peltara.fba.footaddict.model.Payload;
import com.peltara.fba.footaddict.parser.JsonParser;
import com.peltara.fba.footaddict.storage.PreferenceStore;

/**
 * Keeps the user id the server gave the posted profile, which lets the user comment and vote.
 */
public class CachingHandler implements ResponseListener {

    private final Activity activity;

    public CachingHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Payload payload) {
        // A reply with no body leaves any stored id as it was.
        if (payload.body == null) {
            return;
        }
        try {
            String id = JsonParser.extractUserId(payload);
            // A null id means the reply carried none, so the id already stored is kept.
            if (id != null) {
                PreferenceStore.setUserId(activity, id);
            }
        } catch (Exception e) {
            Log.e("CachingHandler", "user reply", e);
        }
    }

    @Override
    public void onSuccess(Payload payload) {
    }
}

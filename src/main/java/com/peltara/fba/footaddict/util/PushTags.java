/*
 * Keeps OneSignal push data in step with the user's choices. Once OneSignal reports a user id, it
 * is stored in SessionManager and the notification settings of selected leagues and favourite
 * clubs are posted through ApiClient. Per-slot favourite tags can also be deleted in bulk.
 */
package com.peltara.fba.footaddict.util;

import android.content.Context;

import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.session.SessionManager;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collection;

public class PushTags {
    public static void registerPushId(String id) {

        // Nothing happens until OneSignal supplies a user id. A null id leaves pushUserId
        // unchanged and posts nothing.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(final String userId, String pushToken) {
                if (userId != null) {
                    SessionManager.pushUserId = userId;
                    syncPushTags();
                }
            }
        });
    }

    /**
     * Collects settings from selected leagues first, then favourite clubs, skipping events with no
     * settings, and posts them under SessionManager.pushUserId. registerPushId sets that id before
     * calling here.
     */
    public static void syncPushTags() {
        Context context = MyApplication.getInstance().getApplicationContext();

        ArrayList<Event> allEvents = new ArrayList<>();
        allEvents.addAll(SessionManager.getSelectedLeagues());
        allEvents.addAll(SessionManager.favoriteClubs);

        ArrayList<Settings> settings = new ArrayList<>();

        for (Event event : allEvents) {
            if (event.getSettings() != null) {
                settings.add(event.getSettings());
            }
        }

        ApiClient.getInstance(context).postToken(SessionManager.pushUserId, settings);
    }

    /**
     * Builds every tag key for team slots 1..getTeamLimit and league slots 1..getLeagueLimit and
     * deletes them all in one OneSignal call. With a team limit of 2 and a league limit of 1 on a
     * legacy football build, that is 12 keys per team slot plus 4 for the league, 28 in all. A
     * limit of 0 adds nothing for that kind of slot.
     */
    public static void deleteFavoriteTags() {
        Collection<String> listOfTags = new ArrayList<>();

        for (int i = 0; i < SessionManager.getTeamLimit(); i++) {
            // Keys are 1-based, so index 0 becomes favorite_1.
            int k = i + 1;
            listOfTags.add("favorite_" + k);
            listOfTags.add("favorite_" + k + "_news");
            listOfTags.add("favorite_" + k + "_news_frequency");
            listOfTags.add("favorite_" + k + "_start_game");
            listOfTags.add("favorite_" + k + "_end_game");
            listOfTags.add("favorite_" + k + "_sources");

            // isLegacyFootballBuild is true for the current package literal, so these six
            // match-event keys are added for each team slot.
            if (AppFlavorLookup.isLegacyFootballBuild()) {
                listOfTags.add("favorite_" + k + "_half_game");
                listOfTags.add("favorite_" + k + "_score_team");
                listOfTags.add("favorite_" + k + "_score_other");
                listOfTags.add("favorite_" + k + "_yellow_card");
                listOfTags.add("favorite_" + k + "_red_card");
                listOfTags.add("favorite_" + k + "_sub");
            }
        }
        for (int i = 0; i < SessionManager.getLeagueLimit(); i++) {
            int k = i + 1;
            listOfTags.add("favorite_ligue_" + k);
            listOfTags.add("favorite_ligue_" + k + "_news");
            listOfTags.add("favorite_ligue_" + k + "_news_frequency");
            listOfTags.add("favorite_ligue_" + k + "_sources");
        }

        OneSignal.deleteTags(listOfTags);
        // logDebug is a no-op, so this prints nothing.
        LogUtils.logDebug("GCMUtils", "deleteTags :\n" + listOfTags.toString());
    }
}

/*
 * Keeps the user's account details, vote maps, activity counters and assorted flags in one private
 * SharedPreferences file through static getters and setters. Vote maps are saved as JSON object
 * strings and read back into String-to-Integer maps. Per-club notification settings are saved as
 * Gson JSON under keys built from the club's id. Some setters use commit, which writes
 * synchronously, and others use apply, which returns before the write reaches disk. setUserId and
 * saveProfile reload the SessionManager account after committing, and logout clears the account
 * keys and zeroes the counters.
 */
package com.peltara.fba.footaddict.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {


    public static SharedPreferences getPrefs(Context context) {

        // Every accessor goes through this, so all keys live in the single file "footballAddict";
        // changing the name would leave existing stored values unreachable.
        return context.getSharedPreferences("footballAddict", Context.MODE_PRIVATE);
    }

    public static void setFbId(Context context, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("FBid", value);
        // commit writes synchronously and reports success; that result is ignored here and in the
        // other setters.
        editor.commit();

    }

    public static String getFbId(Context context) {
        SharedPreferences prefs = getPrefs(context);

        // Null when the id was never set or after logout, since putString with null removes the
        // key.
        return prefs.getString("FBid", null);
    }

    public static void setUserId(Context context, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("UserId", value);
        // commit finishes the write before loadAccount runs on the next line.
        editor.commit();
        LogUtils.logVerbose("Saved userId", value);
        SessionManager.loadAccount(context);
    }

    public static String getUserId(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getString("UserId", null);
    }


    public static void saveUserNewsActions(Context c) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        // The news votes, stored under "UserNewsActions".
        // loadUserNewsActions reads the same key back into a map.
        JSONObject jObject = new JSONObject(SessionManager.getNewsVotes());
        // The map is turned into a JSON object string; a map of "a"→1 and "b"→-1 is stored as
        // {"a":1,"b":-1}, which loadUserNewsActions turns back into the same two entries.
        editor.putString("UserNewsActions", jObject.toString());
        // apply returns before the value reaches disk; a read through getPrefs in the same process
        // still sees the new value.
        editor.apply();
        LogUtils.logVerbose("Saved UserNewsActions", jObject.toString());
    }

    public static Map<String, Integer> loadUserNewsActions(Context c) {
        SharedPreferences prefs = getPrefs(c);

        Map<String, Integer> actionsMap = new HashMap<>();
        String userNewsActions = prefs.getString("UserNewsActions", null);

        // A missing key, including after logout, yields an empty map.
        if (userNewsActions != null) {
            try {
                JSONObject jsonObject = new JSONObject(userNewsActions);
                Iterator<?> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // getInt throws for a value that is not a number; the catch then ends the
                    // loop, so the map returned holds only the entries read before the bad one.
                    actionsMap.put(key, jsonObject.getInt(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actionsMap;
    }

    public static void saveUserCommentsActions(Context c) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        // Same pattern as the news votes, but with the comment votes under
        // "UserCommentsActions".
        JSONObject jObject = new JSONObject(SessionManager.getCommentVotes());
        editor.putString("UserCommentsActions", jObject.toString());
        editor.apply();
        LogUtils.logVerbose("Saved UserCommentsActions", jObject.toString());
    }

    public static Map<String, Integer> loadUserCommentsActions(Context c) {
        SharedPreferences prefs = getPrefs(c);

        Map<String, Integer> actionsMap = new HashMap<>();
        String userNewsActions = prefs.getString("UserCommentsActions", null);

        if (userNewsActions != null) {
            try {
                JSONObject jsonObject = new JSONObject(userNewsActions);
                Iterator<?> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Same partial-result behaviour as the news map: a bad value stops parsing,
                    // and the keys read so far are kept.
                    actionsMap.put(key, jsonObject.getInt(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actionsMap;
    }


    /**
     * Writes only the two name keys and, unlike saveProfile, does not reload the SessionManager
     * account.
     */
    public static void setName(Context context, String fName, String lName) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("firstName", fName);
        editor.putString("lastName", lName);
        editor.commit();

    }

    public static void saveProfile(Context context, String firstName, String lastName, String email, String gender, String url) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("firstName", firstName);
        editor.putString("lastName", lastName);
        editor.putString("email", email);
        editor.putString("gender", gender);
        editor.putString("picture", url);

        editor.commit();
        // Called after commit so the account is reloaded once the new profile values have been
        // written.
        SessionManager.loadAccount(context);
    }

    public static void logout(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Putting null removes each key, so their getters return their null defaults again.
        // Permission, language, ad counter, notification-init and per-club notification entries
        // are left untouched.
        editor.putString("firstName", null);
        editor.putString("lastName", null);
        editor.putString("email", null);
        editor.putString("gender", null);
        editor.putString("picture", null);
        editor.putString("FBid", null);
        editor.putString("UserId", null);
        editor.putString("UserNewsActions", null);
        editor.putString("picture", null);
        editor.putString("UserCommentsActions", null);
        // The counters are set to 0, which matches their getters' default, so reads look the same
        // as if the keys were never set.
        editor.putInt("Comments", 0);

        editor.putInt("Likes", 0);
        editor.putInt("Dislike", 0);
        editor.commit();

    }

    public static void incrementComments(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Reads the current value (0 if absent) and writes it plus one, so the first call stores
        // 1.
        editor.putInt("Comments", getComments(context) + 1);
        editor.commit();

    }

    public static int getComments(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getInt("Comments", 0);
    }


    public static void incrementLikes(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("Likes", getLikes(context) + 1);
        editor.commit();

    }

    public static void decrementLikes(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // The count never goes below zero: at 0 nothing is put, and commit runs with an empty
        // edit.
        if (getLikes(context) > 0) {
            editor.putInt("Likes", getLikes(context) - 1);
        }

        editor.commit();

    }

    public static int getLikes(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getInt("Likes", 0);
    }

    public static void incrementDislikes(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("Dislike", getDislikes(context) + 1);
        editor.commit();

    }

    public static void decrementDislikes(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Same floor at zero as decrementLikes.
        if (getDislikes(context) > 0) {
            editor.putInt("Dislike", getDislikes(context) - 1);
        }
        editor.commit();

    }

    public static int getDislikes(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getInt("Dislike", 0);
    }

    public static String getPicture(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getString("picture", null);
    }


    public static String getEmail(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getString("email", null);
    }

    public static String getGender(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getString("gender", null);
    }

    public static String getFirstName(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getString("firstName", null);
    }

    public static String getLastName(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getString("lastName", null);
    }


    public static void saveClubNotification(Context c, Settings n) {
        SharedPreferences.Editor editor = getPrefs(c).edit();

        // One entry per id: a matchId of "42" is stored under "ClubNotification42", so
        // getClubNotification must be given the same id string.
        editor.putString("ClubNotification" + n.matchId, new Gson().toJson(n));
        editor.apply();
    }

    public static Settings getClubNotification(Context c, String id) {
        SharedPreferences prefs = getPrefs(c);
        // With no stored entry, getString returns null and Gson's fromJson gives null for a null
        // string, so callers receive null.
        Settings n = new Gson().fromJson(prefs.getString("ClubNotification" + id, null), Settings.class);
        return n;

    }


    public static void setPermissionGranted(Context context, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("prm", value);
        editor.commit();

    }

    public static boolean isPermissionGranted(Context context) {
        SharedPreferences prefs = getPrefs(context);

        // False until setPermissionGranted stores a value; logout does not reset it.
        return prefs.getBoolean("prm", false);
    }

    public static void setSourcesLanguage(Context c, String s) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        editor.putString("SourcesLanguage", s);
        editor.apply();
    }

    public static String getSourcesLanguage(Context context) {
        SharedPreferences prefs = getPrefs(context);

        return prefs.getString("SourcesLanguage", null);
    }

    public static void setCounterAdd(Context context, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("CounterAdd", value);
        editor.apply();
    }

    public static int getCounterAdd(Context context) {
        SharedPreferences prefs = getPrefs(context);

        // Defaults to 0 when never set.
        return prefs.getInt("CounterAdd", 0);
    }


    public static int getInitNotifs(Context Context) {
        SharedPreferences prefs = PreferenceStore.getPrefs(Context);
        // Defaults to 0 when never set; setInitNotifs writes with apply.
        return prefs.getInt("InitNotifs", 0);

    }

    public static void setInitNotifs(Context context, int value) {

        SharedPreferences.Editor editor = PreferenceStore.getPrefs(context).edit();
        editor.putInt("InitNotifs", value);
        editor.apply();
    }

}

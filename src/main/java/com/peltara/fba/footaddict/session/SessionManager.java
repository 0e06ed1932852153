/*
 * A process-wide static store for session state. It holds the signed-in profile, the user id, news
 * and comment votes, the premium flag, the content language, and the favourite clubs and leagues.
 * Most getters read lazily from PreferenceStore on first use and cache the result. Setters update
 * the cache and then save it back. Favourites come from DatabaseManager through refreshClubs or
 * reloadData, and loadItemsOnce builds the sorted competition list from the selected leagues.
 */
package com.peltara.fba.footaddict.session;

import android.content.Context;

import com.facebook.AccessToken;
import com.peltara.fba.Countries;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.LabeledValue;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Player;
import com.peltara.fba.footaddict.model.Profile;
import com.peltara.fba.footaddict.model.Selectable;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.styleable.BuildFlags;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Provide information of current active session
 */
public class SessionManager {

    /**
     * Null until loadAccount finds a stored Facebook id. Cleared by logout.
     */
    private static Profile cachedAccount;
    private static String cachedUserId;

    /**
     * Guards loadItemsOnce. Any value other than 0 means loadedItems has already been filled.
     */
    public static int loadCount = 0;
    public static ArrayList<Category> categories = new ArrayList<>();
    public static ArrayList<Team> leagues = new ArrayList<>();
    public static ArrayList<Match> clubs = new ArrayList<>();
    public static ArrayList<Player> matches = new ArrayList<>();
    public static ArrayList<Object> favorites = new ArrayList<>();
    public static String pushUserId;
    private static ArrayList<Selectable> loadedItems = new ArrayList<>();
    public static ArrayList<Match> favoriteClubs = new ArrayList<>();
    private static ArrayList<Team> selectedLeagues = new ArrayList<>();
    /**
     * Boxed on purpose: null means the flag has not been read from preferences yet.
     */
    private static Boolean premium = null;
    public static String appKey = "YOUR_APP_ID";
    private static Map<String,Integer> newsVotes = null;
    private static Map<String,Integer> commentVotes = null;

    public static ArrayList<Article> news = new ArrayList<>();

    public static String appLanguage = "";
    public static String APP_NAME = "addict";

    public static String LANGUAGE_KEY = "language";

    public static String TOS_KEY = "TOS";

    public static String NOTIFICATION_RECEIVER_KEY = "addict_notification_receiver";

    public static String NOTIFICATION_EXTRAS_KEY = "addict_notification_extras";
    public static String TYPE_KEY = "type";
    public static String TEAM_ID_KEY = "id_team";
    public static String LIGUE_ID_KEY = "id_ligue";
    public static String TYPE_MATCH = "match";
    public static String TYPE_CLUB = "club";
    public static String TYPE_NEWS = "news";
    public static String NEWS_ID_KEY = "id_news";

    /**
     * Clears the account, the user id and newsVotes; commentVotes and premium stay cached.
     */
    public static void logout() {
        cachedAccount = null;
        cachedUserId = null;
        newsVotes = null;
        PreferenceStore.logout(MyApplication.getInstance());
    }

    /**
     * Returns null while no Facebook id is stored, because loadAccount then leaves the cache
     * empty. The next call tries loading again.
     */
    public static Profile getAccount(Context context) {
        if (cachedAccount == null) {
            loadAccount(context);
        }
        return cachedAccount;
    }

    /**
     * Without a stored Facebook id, returns the cached account unchanged, which may be null. The
     * Facebook id goes into providerId and "facebook" into provider.
     */
    public static Profile loadAccount(Context context) {
        String idFb = PreferenceStore.getFbId(context);
        if(idFb != null) {
            Profile account = new Profile();
            account.setId(PreferenceStore.getUserId(context));
            account.setFirstName(PreferenceStore.getFirstName(context));
            account.setLastName(PreferenceStore.getLastName(context));
            account.setPicture(PreferenceStore.getPicture(context));
            account.setGender(PreferenceStore.getGender(context));
            account.setEmail(PreferenceStore.getEmail(context));
            account.setProviderId(idFb);
            account.setProvider("facebook");
            cachedAccount = account;
        }
        return cachedAccount;
    }

    /**
     * Cached after the first read. If preferences return null, the lookup is repeated on every
     * call.
     */
    public static String getUserId(Context context) {
        if (cachedUserId == null) {
            cachedUserId = PreferenceStore.getUserId(context);
        }
        return cachedUserId;
    }

    /**
     * Loaded once per process, or again after logout clears it. The returned map is the live
     * cache.
     */
    public static Map<String,Integer> getNewsVotes(){
        if(newsVotes == null){
            newsVotes = PreferenceStore.loadUserNewsActions(MyApplication.getInstance());
        }
        return newsVotes;
    }

    /**
     * The counter is updated first, then the map entry is replaced, then the whole map is saved.
     */
    public static void setNewsVote(String id,int count){
        applyCountRule(id,count);
        getNewsVotes().put(id,count);
        PreferenceStore.saveUserNewsActions(MyApplication.getInstance());
    }

    public static void removeNewsVote(String id){
        // applyCountRule must run while the entry still exists, because case 0 reads the stored
        // value to decide which counter to decrement.
        applyCountRule(id,0);
        getNewsVotes().remove(id);
        PreferenceStore.saveUserNewsActions(MyApplication.getInstance());
    }

    // 1 and 2 add a like or a dislike; 0 takes back the one stored for the id
    public static void applyCountRule(String id, int newCount) {
        int oldCount;
        switch (newCount) {
            case 0:
                // Example: a stored 1 decrements likes, and a stored 2 (or any other value)
                // decrements dislikes.
                oldCount = getNewsVotes().get(id);
                if (oldCount == 1) {
                    PreferenceStore.decrementLikes(MyApplication.getInstance());
                } else {
                    PreferenceStore.decrementDislikes(MyApplication.getInstance());
                }
                break;
            case 1:
                PreferenceStore.incrementLikes(MyApplication.getInstance());
                break;
            case 2:
                PreferenceStore.incrementDislikes(MyApplication.getInstance());
                break;
            default:
                break;
        }
    }

    /**
     * Loaded lazily and kept for the life of the process. logout does not clear it.
     */
    public static Map<String,Integer> getCommentVotes(){
        if(commentVotes == null){
            commentVotes = PreferenceStore.loadUserCommentsActions(MyApplication.getInstance());
        }
        return commentVotes;
    }

    public static void setCommentVote(String id,int count){
        applyCountRule(id,count);
        getCommentVotes().put(id,count);
        PreferenceStore.saveUserCommentsActions(MyApplication.getInstance());
    }

    public static void removeCommentVote(String id){
        applyCountRule(id,0);
        getCommentVotes().remove(id);
        PreferenceStore.saveUserCommentsActions(MyApplication.getInstance());
    }

    /**
     * Returns the live list, so changes by a caller alter the session's selection.
     */
    public static ArrayList<Team> getSelectedLeagues() {
        return selectedLeagues;
    }

    public static void setSelectedLeagues(ArrayList<Team> selectedLeagues) {
        SessionManager.selectedLeagues = selectedLeagues;
    }

    /**
     * Replaces both favourite lists with fresh database reads.
     */
    public static void refreshClubs(Context context){
        DatabaseManager db = DatabaseManager.getInstance(context);
        favoriteClubs = db.getClubs();
        setSelectedLeagues(db.getLeagues());
        if(favoriteClubs.size() == 0 && "CLUBS".equals("ONE_CLUB") && BuildFlags.buildFlavor != null){
            Match club = new Match();
            club.setMatchId(BuildFlags.buildFlavor);
            club.reminder = true;
            club.pinned = true;

            db.insertClub(club);
            favoriteClubs = db.getClubs();
        }
    }

    /**
     * Only the first call after startup or after reloadData appends items. Later calls do nothing
     * until loadCount is reset.
     */
    public static void loadItemsOnce(Context context){
        if (loadCount==0){
            loadedItems.addAll(AppFlavorLookup.sortCompetitions(getSelectedLeagues()));
            loadCount++;
        }
    }

    /**
     * reloadData swaps in a new list, so a reference taken earlier keeps the old contents.
     */
    public static ArrayList<Selectable> getLoadedItems(){
        return loadedItems;
    }

    /**
     * Resets the guard and the list before reloading from the database, so loadItemsOnce rebuilds
     * from the new league selection.
     */
    public static void reloadData(Context context){
        loadCount = 0;
        loadedItems = new ArrayList<>();
        favoriteClubs = DatabaseManager.getInstance(context).getClubs();
        setSelectedLeagues(DatabaseManager.getInstance(context).getLeagues());
        loadItemsOnce(context);
    }

    public static String getLanguage() {
        return detectLanguage();
    }
    public static String getLanguageCode(){
        // Takes the first two characters. For example, "fr-be" and "fr" both give "fr".
        return detectLanguage().substring(0, 2);
    }
    /**
     * A stored choice wins. Otherwise the locale is tried in order: first "language-country" in
     * lower case, then the bare language, then "en". The result is stored, so detection runs once.
     */
    public static String detectLanguage() {
        String language = PreferenceStore.getSourcesLanguage(MyApplication.getInstance());
        if(language == null){
            language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toLowerCase();
            // The membership test relies on LabeledValue equality against the list from
            // Countries.getCountriesByLanguage.
            LabeledValue lang = new LabeledValue(0, language, 0);
            if(!Countries.getCountriesByLanguage().contains(lang)){
                // Example: with locale fr_BE, "fr-be" is tried first. If that is absent, the label
                // becomes "fr" and the check runs again.
                lang.setLabel(Locale.getDefault().getLanguage());
                if(Countries.getCountriesByLanguage().contains(lang)){
                    language = Locale.getDefault().getLanguage();
                }
                else {
                    language = "en";
                }
            }
            PreferenceStore.setSourcesLanguage(MyApplication.getInstance(),language);
        }
        return language;
    }

    /**
     * Read from preferences only on the first call. Afterwards the cached value is returned.
     */
    public static boolean isPremium(){
        if(premium== null){
            premium = PreferenceStore.isPermissionGranted(MyApplication.getInstance());
        }
        return premium;
    }

    /**
     * The cache and the preference are written together, so later calls to isPremium agree with
     * the stored value.
     */
    public static void setPremium(boolean value){
        premium = value;
        PreferenceStore.setPermissionGranted(MyApplication.getInstance(), value);
    }

    /**
     * Premium users may follow up to 10 teams, and others up to 3.
     */
    public static int getTeamLimit(){
        if(isPremium()){
            return 10;
        }
        else{
            return 3;
        }
    }

    /**
     * Premium users may select up to 10 leagues, and others up to 5.
     */
    public static int getLeagueLimit(){
        if(isPremium()){
            return 10;
        }
        else{
            return 5;
        }
    }

    /**
     * Logged in means the Facebook SDK currently holds an access token. The context is not
     * consulted.
     */
    public static boolean isLoggedIn(Context context){
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null;
    }
}

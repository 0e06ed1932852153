/*
 * Keeps followed clubs, followed leagues and saved articles in a local SQLite database. All
 * callers share one helper, obtained from getInstance. Insert methods turn a model object into a
 * row, setters change one column on rows with a matching id, delete methods remove rows by id, and
 * getters read every row back into model objects. CLUB and LEAGUE rows have the same layout: a
 * pinned flag, a reminder flag, an id and a rank. FAVORIS stores a flat copy of an article's
 * fields, which cursorToFavoris reads back by column position.
 */
package com.peltara.fba.footaddict.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

import java.util.ArrayList;

/**
 * Stores followed clubs (CLUB), followed leagues (LEAGUE) and saved articles (FAVORIS). Every
 * public method opens the database and closes it again before returning; they run one at a time,
 * so one call's close cannot end the connection another call is using.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this number makes existing installs run onUpgrade or onDowngrade, and those only
     * handle the step between 1 and 2.
     */
    private static final int DEBUG_DATABASE_VERSION = 2;
    private static final String DEBUG_DATABASE_NAME = "RUGBY_ADDICT_DB";
    /**
     * Shared helper created lazily; because getInstance is synchronized, two first calls at once
     * still build only one.
     */
    private static DatabaseHelper instance = null;
    /**
     * Used by getClubs and getLeagues to read notification settings from PreferenceStore.
     */
    private Context context = null;

    private DatabaseHelper(Context context) {
        super(context, DEBUG_DATABASE_NAME, null, DEBUG_DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Only the context from the first call is kept; contexts passed in later calls are
            // ignored.
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is relied on by position: getClubs reads buts at index 1, news at 2,
        // id_club at 3 and rank at 4.
        String CREATE_CLUB_TABLE = "CREATE TABLE CLUB(" + "_id_auto_club INTEGER PRIMARY KEY,"
                + "buts INTEGER,news INTEGER," + "id_club TEXT,rank INTEGER" + ")";
        db.execSQL(CREATE_CLUB_TABLE);
        // Columns 1 to 17 here must stay in the order cursorToFavoris reads them; adding or moving
        // a column shifts every later index.
        String CREATE_FAVORIS_TABLE = "CREATE TABLE FAVORIS(" + "_id_auto_favoris INTEGER PRIMARY KEY,"
                + "categorie TEXT," + "couleur TEXT," + "description_new TEXT," + "enclosure TEXT,"
                + "html_text TEXT," + "id_name TEXT," + "id_new TEXT," + "id_source TEXT,"
                + "langue TEXT," + "logo TEXT," + "media TEXT," + "name TEXT," + "published_at TEXT,"
                + "title TEXT," + "twitter TEXT," + "url TEXT," + "url_source TEXT" + ")";
        db.execSQL(CREATE_FAVORIS_TABLE);
        // New installs get LEAGUE here, so they need no upgrade step.
        createLeagueTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DB", "onUpgrade - old : " + oldVersion + " new :" + newVersion);
        // Only the exact 1 to 2 step is handled; any other pair of versions leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            createLeagueTable(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DB", "onDowngrade - old : " + oldVersion + " new :" + newVersion);
        // Reverses the upgrade, and every followed league is lost with the table.
        if (newVersion == 1 && oldVersion == 2) {
            String DROP_LEAGUE_TABLE = "DROP TABLE IF EXISTS LEAGUE";
            db.execSQL(DROP_LEAGUE_TABLE);
        }
    }

    private void createLeagueTable(SQLiteDatabase db) {
        Log.d("DB", "createLeagueTable");
        // Dropping first means this never fails on an existing LEAGUE table, but any rows in it
        // are discarded.
        String DROP_LEAGUE_TABLE = "DROP TABLE IF EXISTS LEAGUE";
        db.execSQL(DROP_LEAGUE_TABLE);
        String CREATE_LEAGUE_TABLE = "CREATE TABLE LEAGUE(" + "_id_auto_league INTEGER PRIMARY KEY,"
                + "buts INTEGER,news INTEGER," + "id_league TEXT,rank INTEGER" + ")";
        db.execSQL(CREATE_LEAGUE_TABLE);
    }

    public synchronized void insertClub(Match club) {
        // Booleans are stored as 0 or 1, and readers treat only 1 as true.
        int goal = club.pinned ? 1 : 0;
        int reminder = club.reminder ? 1 : 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("buts", goal);
        values.put("news", reminder);
        values.put("id_club", club.getMatchId());
        // Every new row starts with rank 10 until setClubRank changes it.
        values.put("rank", 10);
        // id_club is not unique, so inserting the same club twice stores two rows and getClubs
        // then returns that club twice.
        db.insert("CLUB", null, values);
        db.close();
    }

    public synchronized void insertLeague(Team league) {
        int goal = league.pinned ? 1 : 0;
        int reminder = league.reminder ? 1 : 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("buts", goal);
        values.put("news", reminder);
        // Same layout as CLUB; rank is written, but getLeagues never reads it back.
        values.put("id_league", league.getMatchId());
        values.put("rank", 10);
        db.insert("LEAGUE", null, values);
        db.close();
    }

    public synchronized void insertFavoris(Article news, String html_text, String color) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.d("FootAddict", "news id " + news.getId());
        Log.d("FootAddict", "source id " + news.getPlayer().getId());
        Log.d("FootAddict", "cat name " + news.getRootCategory().getTitle());
        // getRootCategory and getPlayer are dereferenced directly, so both must be non-null or
        // this throws before anything is inserted.
        values.put("categorie", news.getRootCategory().getTitle());
        values.put("couleur", color);
        values.put("description_new", news.getDescription());
        values.put("enclosure", news.getImageUrl());
        values.put("html_text", html_text);
        values.put("id_name", news.getPlayer().getIdName());
        values.put("id_new", news.getId());
        values.put("id_source", news.getPlayer().getId());
        values.put("langue", news.getLangue());
        values.put("logo", news.getPlayer().getLogo());
        values.put("media", news.getCaption());
        values.put("name", news.getPlayer().getName());
        values.put("published_at", news.getPublishedAt());
        values.put("title", news.getTitle());
        values.put("twitter", news.getPlayer().getTwitter());
        values.put("url", news.getUrl());
        values.put("url_source", news.getPlayer().getUrl());
        // id_new has no unique constraint; calling hasFavoris first is how a caller can avoid
        // saving the same article twice.
        db.insert("FAVORIS", null, values);
        db.close();
    }

    public synchronized boolean deleteClub(String Id) {
        Log.d("FootAddict", "delete");
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is a bound parameter, and every row with that id is removed, duplicates included.
        db.execSQL("DELETE FROM CLUB WHERE id_club = ?", new Object[]{String.valueOf(Id)});
        db.close();
        // The result is false in every case, whether or not any row matched.
        return false;
    }

    public synchronized boolean deleteLeague(String Id) {
        Log.d("FootAddict", "delete");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM LEAGUE WHERE id_league = ?", new Object[]{String.valueOf(Id)});
        db.close();
        return false;
    }

    public synchronized boolean deleteFavoris(String Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every saved copy of the article with this id_new.
        db.execSQL("DELETE FROM FAVORIS WHERE id_new = ?", new Object[]{String.valueOf(Id)});
        db.close();
        return false;
    }

    public synchronized void setClubNews(Match club, boolean status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("news", status ? 1 : 0);
        // Matches on getMatchId, the same value insertClub stored in id_club; if no row matches,
        // nothing changes.
        db.update("CLUB", values, "id_club = ?", new String[]{String.valueOf(club.getMatchId())});
        db.close();
    }

    public synchronized void setLeagueNews(Team league, boolean status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("news", status ? 1 : 0);
        // Matches on getMatchId, the value insertLeague stored in id_league.
        db.update("LEAGUE", values, "id_league = ?", new String[]{String.valueOf(league.getMatchId())});
        db.close();
    }

    public synchronized void setClubRank(Match club, int rank) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Overwrites the default of 10 set at insert; getClubs passes this value to setLimit.
        values.put("rank", rank);
        db.update("CLUB", values, "id_club = ?", new String[]{String.valueOf(club.getMatchId())});
        db.close();
    }

    public synchronized void setClubGoals(Match club, boolean status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stored as 0 or 1 in the buts column, which getClubs reads back into pinned.
        values.put("buts", status ? 1 : 0);
        db.update("CLUB", values, "id_club = ?", new String[]{String.valueOf(club.getMatchId())});
        db.close();
    }

    /**
     * With addFlavor true, each stored id is resolved through AppFlavorLookup and ids it returns
     * null for are skipped; with false, a bare Match is built from the id alone.
     */
    public synchronized ArrayList<Match> getClubs(boolean addFlavor) {

        ArrayList<Match> gf = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM CLUB", null);
        if (cursor.moveToFirst()) {
            do {
                Match leagueObj = null;
                // Index 3 is id_club, following the CREATE order in onCreate.
                String leagueId = cursor.getString(3);
                if (addFlavor) {
                    leagueObj = AppFlavorLookup.findClubById(leagueId);
                } else {
                    leagueObj = new Match(leagueId);
                }
                if (leagueObj != null) {
                    leagueObj.pinned = cursor.getInt(1) == 1;
                    leagueObj.reminder = cursor.getInt(2) == 1;
                    // Notification settings come from preferences keyed by getId, not from this
                    // row.
                    leagueObj.setSettings(PreferenceStore.getClubNotification(this.context,
                            leagueObj.getId()));
                    // Index 4 is the stored rank, default 10.
                    leagueObj.setLimit(cursor.getInt(4));
                    gf.add(leagueObj);
                }
            } while (cursor.moveToNext());
        }
        // The size counts only rows that resolved to an object, so with addFlavor true it can be
        // smaller than the row count.
        Log.d("FootAddict", "fav size = " + gf.size());
        cursor.close();
        db.close();
        return gf;
    }

    /**
     * Works like getClubs, but resolves ids through findCompetitionById and never reads the rank
     * column.
     */
    public synchronized ArrayList<Team> getLeagues(boolean addFlavor) {
        ArrayList<Team> gf = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM LEAGUE", null);
        if (cursor.moveToFirst()) {
            do {
                Team compObj = null;
                String compId = cursor.getString(3);
                if (addFlavor) {
                    compObj = AppFlavorLookup.findCompetitionById(compId);
                } else {
                    compObj = new Team(compId);
                }
                if (compObj != null) {
                    compObj.pinned = cursor.getInt(1) == 1;
                    compObj.reminder = cursor.getInt(2) == 1;
                    // Leagues use the same getClubNotification preference lookup as clubs, keyed
                    // by the league's id.
                    compObj.setSettings(PreferenceStore.getClubNotification(this.context,
                            compObj.getId()));
                    gf.add(compObj);
                }
            } while (cursor.moveToNext());
        }
        Log.d("FootAddict", "fav leagues size = " + gf.size());
        cursor.close();
        db.close();
        return gf;
    }

    /**
     * Returns every saved article in the order the query yields, or an empty list when the table
     * has no rows.
     */
    public synchronized ArrayList<MatchData> getFavoris() {
        ArrayList<MatchData> gf = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM FAVORIS", null);
        if (cursor.moveToFirst()) {
            do {
                MatchData news = this.cursorToFavoris(cursor);
                gf.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Log.d("FootAddict", "Number favoris = " + gf.size());
        return gf;
    }

    /**
     * The cursor must already be positioned on a row. Index 0, the auto id, is skipped, and
     * indexes 1 to 17 follow the FAVORIS column order; for example, index 7 is id_new and index 16
     * is url.
     */
    private MatchData cursorToFavoris(Cursor cursor) {
        MatchData matchData = new MatchData();
        matchData.setCategory(cursor.getString(1));
        matchData.setColor(cursor.getString(2));
        matchData.setDescription(cursor.getString(3));
        matchData.setEnclosure(cursor.getString(4));
        matchData.setHtmlText(cursor.getString(5));
        matchData.setIdName(cursor.getString(6));
        matchData.setIdNew(cursor.getString(7));
        matchData.setIdSource(cursor.getString(8));
        matchData.setLangue(cursor.getString(9));
        matchData.setLogo(cursor.getString(10));
        matchData.setMedia(cursor.getString(11));
        matchData.setName(cursor.getString(12));
        matchData.setPublishedAt(cursor.getString(13));
        matchData.setTitle(cursor.getString(14));
        matchData.setTwitter(cursor.getString(15));
        matchData.setUrl(cursor.getString(16));
        matchData.setUrlSource(cursor.getString(17));
        return matchData;
    }

    public synchronized MatchData findFavorisByNewId(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM FAVORIS where id_new = ?", new String[]{String.valueOf(id)});
        MatchData matchData = null;
        // If several rows share this id, only the first returned is mapped; the result is null
        // when none match.
        if (cursor.moveToFirst()) {
            matchData = this.cursorToFavoris(cursor);
        }
        cursor.close();
        db.close();
        return matchData;
    }

    public synchronized boolean hasFavoris(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM FAVORIS where id_new = ?", new String[]{String.valueOf(id)});
        boolean bfound = false;
        // Any matching row counts, so duplicates still give true; an id with no saved article
        // gives false.
        if (cursor.getCount() > 0) {
            bfound = true;
        }
        cursor.close();
        db.close();
        return bfound;
    }
}

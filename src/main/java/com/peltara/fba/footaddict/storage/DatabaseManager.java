/*
 * Gives the rest of the app one shared object for reading and changing the local database of
 * clubs, leagues and favourite articles. Every public method follows the same pattern: it asks
 * DatabaseHelper for the helper, opens a writable database, hands the work to a helper method,
 * then closes the helper and the database in nested finally blocks. Exceptions are printed and
 * swallowed, so callers get a default instead: nothing for writes, an empty list, false, or null.
 * The dbHelper and database fields are overwritten by each call, and instance-level
 * synchronization keeps two calls from touching them at the same time. syncSession is the one
 * method that combines several helper calls, trimming stored leagues and clubs to the session
 * limits.
 */
package com.peltara.fba.footaddict.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

import java.util.ArrayList;

/**
 * Single access point for the local database. Each public method opens the helper, makes one
 * helper call, and closes both before returning, so no connection outlives a call. The methods
 * run one at a time, as they share the helper and the database handle.
 */
public class DatabaseManager {
    /**
     * Created lazily on the first getInstance call; the Context passed that first time is kept and
     * used by every later call, and Contexts passed afterwards are ignored.
     */
    private static DatabaseManager instance = null;
    /**
     * Reassigned at the start of every call and kept as a field so the finally blocks can reach
     * it.
     */
    private DatabaseHelper dbHelper;

    /**
     * Holds the handle opened in the current call so the inner finally can close it; the null
     * check there covers the case where the first open threw.
     */
    private SQLiteDatabase database = null;

    private Context context = null;

    private DatabaseManager(Context pContext) {
        context = pContext;
    }

    /**
     * Static synchronized so two threads racing on the very first call cannot each create an
     * instance.
     */
    public static synchronized DatabaseManager getInstance(Context c) {
        if (instance == null) {
            instance = new DatabaseManager(c);
        }
        return instance;
    }


    /**
     * Not cached: DatabaseHelper.getInstance is asked again on every call, using the Context
     * stored at construction.
     */
    private synchronized DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(context);
    }

    public synchronized void insertClub(Match team) {

        dbHelper = getDbHelper();


        try {
            // Opened before the helper call; within this class the handle is only used so it can
            // be closed afterwards.
            database = dbHelper.getWritableDatabase();
            dbHelper.insertClub(team);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The helper is closed first; the database close sits in an inner finally so it still
            // runs when the helper close throws.
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    public synchronized void deleteClub(Match team) {
        dbHelper = getDbHelper();
        try {
            database = dbHelper.getWritableDatabase();
            // Deletion is by the match id only; a null team throws a NullPointerException, which
            // the catch below prints, and nothing is deleted.
            dbHelper.deleteClub(team.getMatchId());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    public synchronized void setClubNews(Match team, boolean status) {

        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            dbHelper.setClubNews(team, status);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    public synchronized void setClubGoals(Match team, boolean status) {
        dbHelper = getDbHelper();
        try {
            database = dbHelper.getWritableDatabase();
            dbHelper.setClubGoals(team, status);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    public synchronized void setClubRank(Match team, int rank) {
        dbHelper = getDbHelper();
        try {
            database = dbHelper.getWritableDatabase();
            dbHelper.setClubRank(team, rank);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    /**
     * On failure the caller gets the list as it stood when the exception was thrown: empty if the
     * query failed, unsorted if only the sort failed.
     */
    public synchronized ArrayList<Match> getClubs() {

        ArrayList<Match> fList = new ArrayList<>();
        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            // Passes true here, while syncSession passes false to the same helper method.
            fList = dbHelper.getClubs(true);
            // The return value of sortLeagues is not used, so the list returned is fList exactly
            // as it stands after this call.
            AppFlavorLookup.sortLeagues(fList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }

        return fList;
    }

    /**
     * Unlike getClubs, the helper's result is returned without sorting; an empty list comes back
     * if the query throws.
     */
    public synchronized ArrayList<Team> getLeagues() {

        ArrayList<Team> fList = new ArrayList<>();
        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            fList = dbHelper.getLeagues(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }

        return fList;
    }

    public synchronized void insertLeague(Team team) {

        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            dbHelper.insertLeague(team);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    public synchronized void deleteLeague(Team team) {
        dbHelper = getDbHelper();
        try {
            database = dbHelper.getWritableDatabase();
            // Uses the same getMatchId accessor as clubs, so leagues and clubs are both deleted by
            // that id.
            dbHelper.deleteLeague(team.getMatchId());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    public synchronized void setLeagueNews(Team team, boolean status) {

        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            dbHelper.setLeagueNews(team, status);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    /**
     * The article is stored together with the given html text and color; because errors are
     * swallowed, the caller cannot tell whether the row was written.
     */
    public synchronized void insertFavorite(Article article, String htmlText, String color) {


        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            dbHelper.insertFavoris(article, htmlText, color);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }

    public synchronized void deleteFavorite(String newId) {

        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            dbHelper.deleteFavoris(newId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }
    }


    /**
     * Returns an empty list when the query throws, so a database error looks the same as having no
     * favourites.
     */
    public synchronized ArrayList<MatchData> getFavorites() {

        ArrayList<MatchData> fList = new ArrayList<>();
        dbHelper = getDbHelper();


        try {
            database = dbHelper.getWritableDatabase();
            fList = dbHelper.getFavoris();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }

        return fList;
    }

    /**
     * A database error yields false, which callers cannot tell apart from the article simply not
     * being stored.
     */
    public synchronized boolean hasFavorite(String id) {

        boolean exists = false;
        dbHelper = getDbHelper();
        try {
            database = dbHelper.getWritableDatabase();
            exists = dbHelper.hasFavoris(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }

        return exists;

    }

    /**
     * Returns null when the lookup throws, and otherwise whatever the helper returns for the given
     * id.
     */
    public synchronized MatchData findFavorite(String newId) {
        dbHelper = getDbHelper();
        MatchData data = null;
        try {
            database = dbHelper.getWritableDatabase();
            data = dbHelper.findFavorisByNewId(newId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }

        }

        return data;
    }

    /**
     * Deletes the stored leagues and clubs whose positions lie beyond the session's league and team limits.
     */
    public synchronized void syncSession() {

        dbHelper = getDbHelper();
        try {
            database = dbHelper.getWritableDatabase();
            ArrayList<Team> ll = new ArrayList<>();
            // A non-empty session selection takes precedence; stored leagues are read (with flag
            // false) only when the session holds none.
            if (SessionManager.getSelectedLeagues().size() > 0) {
                ll = SessionManager.getSelectedLeagues();
            } else {
                ll = dbHelper.getLeagues(false);
            }
            if (ll != null) {
                if (ll.size() > SessionManager.getLeagueLimit()) {
                    // Keeps the first getLeagueLimit() entries in list order and deletes the rest:
                    // with a limit of 3 and 5 leagues, indices 3 and 4 are deleted. If the list is
                    // no longer than the limit, nothing is deleted.
                    for (int i = SessionManager.getLeagueLimit(); i < ll.size(); i++) {
                        dbHelper.deleteLeague(ll.get(i).getMatchId());
                    }
                }
            }

            ArrayList<Match> fl = new ArrayList<>();
            // favoriteClubs is a public static field on SessionManager that is read directly; it
            // is assigned rather than copied, so fl refers to that same list.
            if (SessionManager.favoriteClubs.size() > 0) {
                fl = SessionManager.favoriteClubs;
            } else {
                fl = dbHelper.getClubs(false);
            }
            if (fl != null) {
                if (fl.size() > SessionManager.getTeamLimit()) {
                    // The list's order decides which clubs survive: with a team limit of 2 and 4
                    // clubs, the ids at indices 2 and 3 are deleted.
                    for (int i = SessionManager.getTeamLimit(); i < fl.size(); i++) {
                        dbHelper.deleteClub(fl.get(i).getMatchId());
                    }
                }

            }
        } catch (Exception e) {
            // A single catch wraps both passes, so an exception during league trimming also skips
            // the club trimming.
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
    }
}

/*
 * Holds flavour checks that compare one fixed package-name literal against known names, together
 * with linear lookups and filters over the static lists in SessionManager (leagues, clubs,
 * categories). Each lookup returns the first match ignoring case, or null. The sort helpers either
 * build a new deduplicated list ordered by limit or reorder news items in place. These methods
 * read the shared lists and never add to them.
 */
package com.peltara.fba.footaddict.util;

import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class AppFlavorLookup {

    /**
     * Checks whether the fixed package-name literal ends with the underground suffix. With the
     * literal as written the result is false, so PremiumChecker and any other caller take the
     * non-underground branch.
     */
    public static boolean isUndergroundBuild() {
        return "com.peltara.fba.rugbyaddict".endsWith(".underground");
    }

    /**
     * Compares the same fixed literal, ignoring case, with four package names. It equals the
     * second one, so this returns true, and PushTags.deleteFavoriteTags then adds its extra
     * per-match tags.
     */
    @Deprecated
    public static boolean isLegacyFootballBuild() {
        return "com.peltara.fba.rugbyaddict".equalsIgnoreCase("com.peltara.fba.footballaddict")
                || "com.peltara.fba.rugbyaddict".equalsIgnoreCase("com.peltara.fba.rugbyaddict")
                || "com.peltara.fba.rugbyaddict".equalsIgnoreCase("com.peltara.fba.footballaddict.underground")
                || "com.peltara.fba.rugbyaddict".equalsIgnoreCase("com.peltara.fba.rugbyaddict.underground");
    }

    /**
     * Prefix test on the fixed literal, which does not start with the motors prefix, so this
     * returns false.
     */
    public static boolean isMotorsBuild() {
        return "com.peltara.fba.rugbyaddict".startsWith("com.peltara.fba.motorsaddict");
    }

    /**
     * Prefix test on the fixed literal, which does not start with the tennis prefix, so this
     * returns false.
     */
    public static boolean isTennisBuild() {
        return "com.peltara.fba.rugbyaddict".startsWith("com.peltara.fba.tennisaddict");
    }

    /**
     * Scans SessionManager.leagues in order and returns the first Team whose getLeague equals
     * code, ignoring case, so the earliest duplicate wins. A null code, null entries and null
     * league keys are skipped and give null rather than throwing.
     */
    public static Team findCompetitionByKey(String code) {
        if (code != null) {
            for (int i = 0; i < SessionManager.leagues.size(); i++) {
                Team team = SessionManager.leagues.get(i);
                if (team != null && team.getLeague() != null && team.getLeague().equalsIgnoreCase(code)) {
                    return team;
                }
            }
        }

        return null;
    }

    /**
     * Every entry must have a non-null getMatchId, or this throws. A null id matches nothing.
     */
    public static Team findCompetitionById(String id) {
        for (int i = 0; i < SessionManager.leagues.size(); i++) {
            Team team = SessionManager.leagues.get(i);

            if (team.getMatchId().equalsIgnoreCase(id)) {
                return team;
            }
        }
        return null;
    }

    /**
     * Uses the same first-match scan as findCompetitionById, but over SessionManager.clubs. Every
     * club scanned needs a non-null getMatchId or this throws NullPointerException, and a null id
     * returns null after a full scan.
     */
    public static Match findClubById(String id) {
        for (int i = 0; i < SessionManager.clubs.size(); i++) {
            Match match = SessionManager.clubs.get(i);

            if (match.getMatchId().equalsIgnoreCase(id)) {
                return match;
            }
        }
        return null;
    }

    /**
     * A null code returns null at once, and categories with no code are skipped. Each entry itself
     * must still be non-null.
     */
    public static Category findCategoryByCode(String code) {
        if (code != null) {
            for (int i = 0; i < SessionManager.categories.size(); i++) {
                Category category = SessionManager.categories.get(i);

                if (category.getCode() != null && category.getCode().equalsIgnoreCase(code)) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Every category checked before the match needs a non-null name. A null argument never
     * matches, so it returns null after a full scan.
     */
    public static Category findCategoryByName(String name) {
        for (int i = 0; i < SessionManager.categories.size(); i++) {
            Category category = SessionManager.categories.get(i);

            if (category.getName().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Unlike findCategoryByCode, every entry here must have a non-null code.
     */
    public static Category findCategoryBySlug(String slug) {
        for (int i = 0; i < SessionManager.categories.size(); i++) {
            Category category = SessionManager.categories.get(i);

            if (category.getCode().equalsIgnoreCase(slug)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the leagues whose match list is non-empty, kept in source order. Each
     * Team must return a non-null getMatches.
     */
    public static ArrayList<Team> getCompetitionsWithItems() {
        final ArrayList<Team> filtered = new ArrayList<>();

        for (int i = 0; i < SessionManager.leagues.size(); i++) {
            Team team = SessionManager.leagues.get(i);
            if (team.getMatches().size() > 0) {
                filtered.add(team);
            }
        }
        return filtered;
    }

    /**
     * Keeps a league when its limit is anything other than -1, or when its key is "general"
     * ignoring case. For example, limits 2, -1, -1 with keys x, General, y keep the first two.
     */
    public static ArrayList<Team> getGeneralCompetitions() {
        ArrayList<Team> filtered = new ArrayList<>();

        for (int i = 0; i < SessionManager.leagues.size(); i++) {
            Team team = SessionManager.leagues.get(i);
            if (-1 != team.getLimit() ||
                    (team.getLeague() != null && team.getLeague().equalsIgnoreCase("general"))) {
                filtered.add(team);
            }
        }
        return filtered;
    }

    /**
     * Returns a new list in which Teams equal under Team's equals and hashCode collapse to one,
     * sorted by ascending getLimit: limits 3, 1, 2 become 1, 2, 3. The list is rebuilt from a
     * HashSet, so Teams with equal limits come out in hash order rather than source order. The
     * method is synchronized on the class, so it never runs at the same time as the other two sort
     * helpers.
     */
    public static synchronized ArrayList<Team> sortCompetitions(ArrayList<Team> source) {
        HashSet<Team> hs = new HashSet<>(source); // first converting to HashSet
        ArrayList<Team> sorted = new ArrayList<>(hs); // create a list again from HashSet

        Collections.sort(sorted, new Comparator<Team>() {
            @Override
            public int compare(Team a, Team b) {
                return compareTeams(a, b);
            }

            private int compareTeams(Team m1, Team m2) {
                return m1.getLimit() - m2.getLimit();
            }
        });

        return sorted;
    }

    /**
     * Applies the same dedupe-then-sort as sortCompetitions to Match values, by ascending
     * getLimit.
     */
    public static synchronized ArrayList<Match> sortLeagues(ArrayList<Match> source) {
        HashSet<Match> hs = new HashSet<>(source); // first converting to HashSet
        ArrayList<Match> sorted = new ArrayList<>(hs); // create a list again from HashSet

        Collections.sort(sorted, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return compareMatches(a, b);
            }

            private int compareMatches(Match m1, Match m2) {
                return m1.getLimit() - m2.getLimit();
            }
        });

        return sorted;
    }

    /**
     * Sorts the caller's own list in place and returns that same list. It sorts ascending by
     * timestamp and then reverses, so the newest comes first: 100, 300, 200 becomes 300, 200, 100.
     * The reverse also flips the order of items whose timestamps are equal.
     */
    public static synchronized ArrayList<NewsItem> sortByDateDescending(ArrayList<NewsItem> source) {
        // Also locks the list itself, so other code that synchronizes on this list cannot change
        // it between the sort and the reverse.
        synchronized (source) {
            Collections.sort(source, new Comparator<NewsItem>() {
                @Override
                public int compare(NewsItem a, NewsItem b) {
                    return compareNewsItems(a, b);
                }

                private int compareNewsItems(NewsItem a, NewsItem b) {
                    return Long.signum(a.getTimestamp() - b.getTimestamp());
                }
            });
            Collections.reverse(source);

            return source;
        }
    }
}

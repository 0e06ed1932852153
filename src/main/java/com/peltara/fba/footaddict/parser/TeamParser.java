/*
 * Turns clubs or persons JSON responses into Match objects appended to the shared
 * SessionManager.clubs list and, when a referenced league is found, to that league Team's matches.
 * parseClubs reads the "clubs" array and parsePersons the "persons" array; both copy each present,
 * non-null, non-empty key into a Match setter, build one Group per "rubriques" entry and link the
 * Match to a league found by key. parsePersons reads some keys under other names and falls back to
 * AppConstants.accentColor for a missing colour, a value LeagueParser.parseLeagues sets, so
 * leagues should be parsed first. A response Gson cannot parse empties the club list.
 */
package com.peltara.fba.footaddict.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Group;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

/**
 * parse team info
 */
public class TeamParser {

    /**
     * parse clubs
     *
     * @param jsonStr json string
     */
    public static void parseClubs(String jsonStr) {
        if ("com.peltara.fba.rugbyaddict".equals("com.peltara.fba.tennisaddict")) {
            parsePersons(jsonStr);
        } else {
            JsonParser parser = new JsonParser();
            try {
                // The root must be a JSON object holding a "clubs" array, and each element of that
                // array must itself be an object.
                JsonObject rootObj = (JsonObject) parser.parse(jsonStr);
                JsonArray clubs = rootObj.getAsJsonArray("clubs");
                for (JsonElement club : clubs) {
                    Match cl = new Match();
                    // getAsJsonObject throws an IllegalStateException for an element that is not
                    // an object, and only JsonSyntaxException is caught below, so such an element
                    // ends the call with that exception.
                    JsonObject clubObj = club.getAsJsonObject();
                    JsonElement idObj = clubObj.get("id");
                    JsonElement idUrlObj = clubObj.get("idurl");
                    JsonElement idSigleObj = clubObj.get("idsigle");
                    JsonElement idChampionnatObj = clubObj.get("id_championnat");
                    JsonElement idCompetitionObj = clubObj.get("id_competition");
                    JsonElement idLigueObj = clubObj.get("ligue_id");
                    JsonElement nameObj = clubObj.get("name");
                    JsonElement countryObj = clubObj.get("country");
                    JsonElement urlObj = clubObj.get("url");
                    JsonElement urlScoreObj = clubObj.get("url_score");
                    JsonElement logoObj = clubObj.get("logo");
                    JsonElement homeTeamObj = clubObj.get("id_equipe");
                    JsonElement colorObj = clubObj.get("couleur");
                    JsonElement vineObj = clubObj.get("tag_video_vine");
                    JsonElement youtubeObj = clubObj.get("tag_video_youtube");
                    // "ligue" holds only a key, later passed to
                    // AppFlavorLookup.findCompetitionByKey to find the league Team.
                    JsonElement detailObj = clubObj.get("ligue");
                    JsonElement statusObj = clubObj.get("twitter");
                    // The JsonNull test comes first because getAsJsonArray casts the value to
                    // JsonArray and would throw on an explicit JSON null; an absent key yields
                    // null and skips the group loop.
                    JsonArray groups = !(clubObj.get("rubriques") instanceof JsonNull) ? clubObj.getAsJsonArray("rubriques") : null;
                    // JSON keys go into Match setters named for other fields: "idurl" goes to
                    // awayTeam and "url" to score. Code that reads Match depends
                    // on this exact mapping. A value is copied only when present and non-empty;
                    // otherwise its setter is never called.
                    if (!(idObj instanceof JsonNull) && idObj != null && idObj.getAsString() != null && !idObj.getAsString().isEmpty()) {
                        cl.setMatchId(idObj.getAsString());
                    }
                    // "id_championnat" fills title and "id_competition" fills subtitle, the same
                    // pairing LeagueParser uses for a Team.
                    if (!(idChampionnatObj instanceof JsonNull) && idChampionnatObj != null && idChampionnatObj.getAsString() != null && !idChampionnatObj.getAsString().isEmpty()) {
                        cl.setTitle(idChampionnatObj.getAsString());
                    }
                    if (!(idCompetitionObj instanceof JsonNull) && idCompetitionObj != null && idCompetitionObj.getAsString() != null && !idCompetitionObj.getAsString().isEmpty()) {
                        cl.setSubtitle(idCompetitionObj.getAsString());
                    }
                    if (!(homeTeamObj instanceof JsonNull) && homeTeamObj != null && homeTeamObj.getAsString() != null && !homeTeamObj.getAsString().isEmpty()) {
                        cl.setHomeTeam(homeTeamObj.getAsString());
                    }
                    if (!(idSigleObj instanceof JsonNull) && idSigleObj != null && idSigleObj.getAsString() != null && !idSigleObj.getAsString().isEmpty()) {
                        cl.setAttendance(idSigleObj.getAsString());
                    }
                    if (!(idUrlObj instanceof JsonNull) && idUrlObj != null && idUrlObj.getAsString() != null && !idUrlObj.getAsString().isEmpty()) {
                        cl.setAwayTeam(idUrlObj.getAsString());
                    }
                    // "idsigle" is stored as attendance just above and "ligue_id" as referee,
                    // while the league Team linked to this Match comes from "ligue" further down.
                    if (!(idLigueObj instanceof JsonNull) && idLigueObj != null && idLigueObj.getAsString() != null && !idLigueObj.getAsString().isEmpty()) {
                        cl.setReferee(idLigueObj.getAsString());
                    }
                    // The name is also used as the lookup code. The
                    // category stays unset when no Category matches.
                    if (!(nameObj instanceof JsonNull) && nameObj != null && nameObj.getAsString() != null && !nameObj.getAsString().isEmpty()) {
                        cl.setName(nameObj.getAsString());
                        Category team = AppFlavorLookup.findCategoryByCode(nameObj.getAsString());
                        if (team != null) {
                            cl.setCategory(team);
                        }
                    }
                    // "country" is stored in the league field, whereas the linked league Team goes
                    // to detail.
                    if (!(countryObj instanceof JsonNull) && countryObj != null && countryObj.getAsString() != null && !countryObj.getAsString().isEmpty()) {
                        cl.setLeague(countryObj.getAsString());
                    }
                    if (!(urlObj instanceof JsonNull) && urlObj != null && urlObj.getAsString() != null && !urlObj.getAsString().isEmpty()) {
                        cl.setScore(urlObj.getAsString());
                    }
                    // "url_score" goes to note, as it does for leagues in LeagueParser.
                    if (!(urlScoreObj instanceof JsonNull) && urlScoreObj != null && urlScoreObj.getAsString() != null && !urlScoreObj.getAsString().isEmpty()) {
                        cl.setNote(urlScoreObj.getAsString());
                    }
                    if (!(logoObj instanceof JsonNull) && logoObj != null && logoObj.getAsString() != null && !logoObj.getAsString().isEmpty()) {
                        cl.setLogo(logoObj.getAsString());
                    }
                    // Here a missing colour leaves color unset; only parsePersons falls back to
                    // AppConstants.accentColor.
                    if (!(colorObj instanceof JsonNull) && colorObj != null && colorObj.getAsString() != null && !colorObj.getAsString().isEmpty()) {
                        cl.setColor(colorObj.getAsString());
                    }
                    if (!(vineObj instanceof JsonNull) && vineObj != null && vineObj.getAsString() != null && !vineObj.getAsString().isEmpty()) {
                        cl.setVineTag(vineObj.getAsString());
                    }
                    if (!(youtubeObj instanceof JsonNull) && youtubeObj != null && youtubeObj.getAsString() != null && !youtubeObj.getAsString().isEmpty()) {
                        cl.setYoutubeTag(youtubeObj.getAsString());
                    }
                    // "twitter" feeds status here, in parsePersons and in LeagueParser alike.
                    if (!(statusObj instanceof JsonNull) && statusObj != null && statusObj.getAsString() != null && !statusObj.getAsString().isEmpty()) {
                        cl.setStatus(statusObj.getAsString());
                    }
                    // Each rubrique becomes a Group whose name comes from "id" and code from
                    // "name"; a Group is added even when both are missing or empty, so two entries
                    // give two Groups.
                    if (groups != null) {
                        for (JsonElement group : groups) {
                            Group gr = new Group();
                            JsonObject groupObj = group.getAsJsonObject();
                            JsonElement id = groupObj.get("id");
                            JsonElement name = groupObj.get("name");

                            if (!(id instanceof JsonNull) && id != null && id.getAsString() != null && !id.getAsString().isEmpty()) {
                                gr.setName(id.getAsString());
                            }
                            if (!(name instanceof JsonNull) && name != null && name.getAsString() != null && !name.getAsString().isEmpty()) {
                                gr.setCode(name.getAsString());
                            }
                            cl.getGroups().add(gr);
                        }
                    }
                    // The match is added to the found league's matches unless the league already
                    // holds it (Match.equals), so parsing the same response twice adds it once.
                    if (!(detailObj instanceof JsonNull) && detailObj != null && detailObj.getAsString() != null && !detailObj.getAsString().isEmpty()) {
                        // When findCompetitionByKey returns null the Match keeps no detail but is
                        // still added to SessionManager.clubs below.
                        Team team = AppFlavorLookup.findCompetitionByKey(detailObj.getAsString());
                        if (team != null) {
                            cl.setDetail(team);
                            if (!team.getMatches().contains(cl))
                                team.getMatches().add(cl);
                        }
                    }
                    // Judged by Match.equals, the same test used for the league's matches above,
                    // so a Match equal to one listed by an earlier call is kept out of both lists
                    // and the earlier instance stays.
                    if (!SessionManager.clubs.contains(cl)) {
                        if ("CLUBS".equals("ONE_CLUB")) {
                        }
                        SessionManager.clubs.add(cl);
                    }
                }
            } catch (JsonSyntaxException ex) {
                // A malformed response empties SessionManager.clubs, including entries from
                // earlier calls; the leagues stay.
                SessionManager.clubs.clear();
            }
        }
    }


    /**
     * parse persons
     *
     * @param jsonStr json string
     */
    public static void parsePersons(String jsonStr) {

        // Each entry of "persons" becomes a Match through the same setters as parseClubs, but
        // "opta" fills attendance, "compet" subtitle, "parent_id" referee and "parent" is the
        // league key, and there is no "url_score".
        JsonParser parser = new JsonParser();
        try {
            JsonObject rootObj = (JsonObject) parser.parse(jsonStr);
            JsonArray matches = rootObj.getAsJsonArray("persons");
            for (JsonElement match : matches) {
                Match m = new Match();
                JsonObject matchObj = match.getAsJsonObject();
                JsonElement idObj = matchObj.get("id");
                JsonElement idUrlObj = matchObj.get("idurl");
                JsonElement idSigleObj = matchObj.get("opta");
                JsonElement idChampionnatObj = matchObj.get("id_championnat");
                JsonElement idCompetitionObj = matchObj.get("compet");
                JsonElement parentIdObj = matchObj.get("parent_id");
                JsonElement nameObj = matchObj.get("name");
                JsonElement countryObj = matchObj.get("country");
                JsonElement urlObj = matchObj.get("url");
                JsonElement logoObj = matchObj.get("logo");
                JsonElement homeTeamObj = matchObj.get("id_equipe");
                JsonElement colorObj = matchObj.get("couleur"); //color

                JsonElement vineObj = matchObj.get("tag_video_vine");
                JsonElement youtubeObj = matchObj.get("tag_video_youtube");

                JsonElement detailObj = matchObj.get("parent");
                JsonElement statusObj = matchObj.get("twitter");
                // The same JsonNull test as in parseClubs keeps getAsJsonArray from casting a JSON
                // null.
                JsonArray groups = !(matchObj.get("rubriques") instanceof JsonNull) ? matchObj.getAsJsonArray("rubriques") : null;

                if (!(idObj instanceof JsonNull) && idObj != null && idObj.getAsString() != null && !idObj.getAsString().isEmpty()) {
                    m.setMatchId(idObj.getAsString());
                }

                if (!(idChampionnatObj instanceof JsonNull) && idChampionnatObj != null && idChampionnatObj.getAsString() != null && !idChampionnatObj.getAsString().isEmpty()) {
                    m.setTitle(idChampionnatObj.getAsString());
                }

                if (!(idCompetitionObj instanceof JsonNull) && idCompetitionObj != null && idCompetitionObj.getAsString() != null && !idCompetitionObj.getAsString().isEmpty()) {
                    m.setSubtitle(idCompetitionObj.getAsString());
                }
                // Keys shared with parseClubs map the same way: "id_equipe" to homeTeam, "idurl"
                // to awayTeam, "country" to league and "url" to score.
                if (!(homeTeamObj instanceof JsonNull) && homeTeamObj != null && homeTeamObj.getAsString() != null && !homeTeamObj.getAsString().isEmpty()) {
                    m.setHomeTeam(homeTeamObj.getAsString());
                }
                if (!(idSigleObj instanceof JsonNull) && idSigleObj != null && idSigleObj.getAsString() != null && !idSigleObj.getAsString().isEmpty()) {
                    m.setAttendance(idSigleObj.getAsString());
                }
                if (!(idUrlObj instanceof JsonNull) && idUrlObj != null && idUrlObj.getAsString() != null && !idUrlObj.getAsString().isEmpty()) {
                    m.setAwayTeam(idUrlObj.getAsString());
                }
                if (!(parentIdObj instanceof JsonNull) && parentIdObj != null && parentIdObj.getAsString() != null && !parentIdObj.getAsString().isEmpty()) {
                    m.setReferee(parentIdObj.getAsString());
                }
                if (!(nameObj instanceof JsonNull) && nameObj != null && nameObj.getAsString() != null && !nameObj.getAsString().isEmpty()) {
                    m.setName(nameObj.getAsString());
                    Category team = AppFlavorLookup.findCategoryByCode(nameObj.getAsString());
                    if (team != null) {
                        m.setCategory(team);
                    }
                }
                if (!(countryObj instanceof JsonNull) && countryObj != null && countryObj.getAsString() != null && !countryObj.getAsString().isEmpty()) {
                    m.setLeague(countryObj.getAsString());
                }
                if (!(urlObj instanceof JsonNull) && urlObj != null && urlObj.getAsString() != null && !urlObj.getAsString().isEmpty()) {
                    m.setScore(urlObj.getAsString());
                }
                if (!(logoObj instanceof JsonNull) && logoObj != null && logoObj.getAsString() != null && !logoObj.getAsString().isEmpty()) {
                    m.setLogo(logoObj.getAsString());
                }
                // A missing, null or empty "couleur" falls back to AppConstants.accentColor, which
                // LeagueParser.parseLeagues copies from the general league; so "couleur": "" takes
                // that accent while any non-empty value is kept as given, and if leagues were not
                // parsed first the fallback is whatever accentColor held before.
                if (!(colorObj instanceof JsonNull) && colorObj != null && colorObj.getAsString() != null && !colorObj.getAsString().isEmpty()) {
                    m.setColor(colorObj.getAsString());
                } else {
                    m.setColor(AppConstants.accentColor);
                }
                if (!(vineObj instanceof JsonNull) && vineObj != null && vineObj.getAsString() != null && !vineObj.getAsString().isEmpty()) {
                    m.setVineTag(vineObj.getAsString());
                }
                if (!(youtubeObj instanceof JsonNull) && youtubeObj != null && youtubeObj.getAsString() != null && !youtubeObj.getAsString().isEmpty()) {
                    m.setYoutubeTag(youtubeObj.getAsString());
                }
                if (!(statusObj instanceof JsonNull) && statusObj != null && statusObj.getAsString() != null && !statusObj.getAsString().isEmpty()) {
                    m.setStatus(statusObj.getAsString());
                }

                // Groups are built as in parseClubs: one per entry, name from "id", code from
                // "name".
                if (groups != null) {
                    for (JsonElement group : groups) {
                        Group gr = new Group();
                        JsonObject groupObj = group.getAsJsonObject();
                        JsonElement id = groupObj.get("id");
                        JsonElement name = groupObj.get("name");

                        if (!(id instanceof JsonNull) && id != null && id.getAsString() != null && !id.getAsString().isEmpty()) {
                            gr.setName(id.getAsString());
                        }
                        if (!(name instanceof JsonNull) && name != null && name.getAsString() != null && !name.getAsString().isEmpty()) {
                            gr.setCode(name.getAsString());
                        }
                        m.getGroups().add(gr);
                    }
                }
                // A person whose "parent" key finds no league keeps detail unset and is still
                // added to SessionManager.clubs below.
                if (!(detailObj instanceof JsonNull) && detailObj != null && detailObj.getAsString() != null && !detailObj.getAsString().isEmpty()) {
                    // set league and add to league clubs
                    Team league = AppFlavorLookup.findCompetitionByKey(detailObj.getAsString());
                    if (league != null) {

                            m.setDetail(league);
                            // The Match.equals check means a person parsed again is listed once
                            // under its league.
                            if (!league.getMatches().contains(m))
                                league.getMatches().add(m);

                    }
                }
                // Persons share SessionManager.clubs with entries from parseClubs, so a person
                // equal by Match.equals to a club already listed is skipped.
                if (!SessionManager.clubs.contains(m)) {
                    SessionManager.clubs.add(m);
                }
            }
        } catch (JsonSyntaxException ex) {
            // A malformed response empties SessionManager.clubs, including entries from earlier
            // calls; the leagues stay.
            SessionManager.clubs.clear();
        }
    }


}

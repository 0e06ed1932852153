/*
 * Turns a leagues JSON response into Team objects appended to the shared SessionManager.leagues
 * list, one per entry of the "ligues" array, skipping any Team already contained there. Each key
 * is copied into a Team setter only when present, not JSON null and non-empty, and several keys go
 * to setters of other names, such as "country" to attendance and "url" to referee. Parsing also
 * sets the global AppConstants.accentColor from the general league, the default
 * TeamParser.parsePersons uses for persons without a colour, so parseLeagues must run first for
 * that default to apply. A response Gson cannot parse empties the league list.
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
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

/**
 * parse league info
 */
public class LeagueParser {

    /**
     * parse league info
     *
     * @param jsonStr(response) json string
     */
    public static void parseLeagues(String jsonStr) {
        JsonParser parser = new JsonParser();
        try {
            JsonObject rootObj = (JsonObject) parser.parse(jsonStr);
            JsonArray leagues = rootObj.getAsJsonArray("ligues");
            for (JsonElement league : leagues) {
                Team team = new Team();
                JsonObject leagueObj = league.getAsJsonObject();

                JsonElement colorObj = leagueObj.get("couleur");
                JsonElement countryObj = leagueObj.get("country");
                JsonElement idObj = leagueObj.get("id");
                JsonElement idChampionnatObj = leagueObj.get("id_championnat");
                JsonElement idCompetitionObj = leagueObj.get("id_competition");
                JsonElement idUrlObj = leagueObj.get("idurl");
                JsonElement logoObj = leagueObj.get("logo");
                JsonElement nameObj = leagueObj.get("name");
                JsonElement rankObj = leagueObj.get("rank");
                JsonElement youtubeObj = leagueObj.get("tag_video_youtube");
                JsonElement vineObj = leagueObj.get("tag_video_vine");
                JsonElement statusObj = leagueObj.get("twitter");
                JsonElement urlObj = leagueObj.get("url");
                JsonElement urlScoreObj = leagueObj.get("url_score");
                JsonElement navObj = leagueObj.get("nav");

                // Each guard tests for JsonNull before calling getAsString, because Gson's
                // JsonNull throws from getAsString; a key that is absent gives Java null and fails
                // the second test instead.
                if (!(colorObj instanceof JsonNull) && colorObj != null && colorObj.getAsString() != null && !colorObj.getAsString().isEmpty()) {
                    team.setColor(colorObj.getAsString());
                }
                if (!(countryObj instanceof JsonNull) && countryObj != null && countryObj.getAsString() != null && !countryObj.getAsString().isEmpty()) {
                    team.setAttendance(countryObj.getAsString());
                }
                if (!(idObj instanceof JsonNull) && idObj != null && idObj.getAsString() != null && !idObj.getAsString().isEmpty()) {
                    team.setMatchId(idObj.getAsString());
                    // The league whose id equals AppConstants.generalLeagueId sets the app-wide accent
                    // color, which TeamParser.parsePersons uses as its default. Unlike the check
                    // above, an empty "couleur" is copied here too.
                    if (idObj.getAsString().equals(AppConstants.generalLeagueId) && !(colorObj instanceof JsonNull) && colorObj != null) {
                        AppConstants.accentColor = colorObj.getAsString();
                    }

                }
                // "id_championnat" fills title, "id_competition" subtitle, "idurl" league, "url"
                // referee and "url_score" note.
                if (!(idChampionnatObj instanceof JsonNull) && idChampionnatObj != null && idChampionnatObj.getAsString() != null && !idChampionnatObj.getAsString().isEmpty()) {
                    team.setTitle(idChampionnatObj.getAsString());
                }

                if (!(idCompetitionObj instanceof JsonNull) && idCompetitionObj != null && idCompetitionObj.getAsString() != null && !idCompetitionObj.getAsString().isEmpty()) {
                    team.setSubtitle(idCompetitionObj.getAsString());
                }

                if (!(idUrlObj instanceof JsonNull) && idUrlObj != null && idUrlObj.getAsString() != null && !idUrlObj.getAsString().isEmpty()) {
                    team.setLeague(idUrlObj.getAsString());
                }
                if (!(logoObj instanceof JsonNull) && logoObj != null && logoObj.getAsString() != null && !logoObj.getAsString().isEmpty()) {
                    team.setLogo(logoObj.getAsString());
                }
                if (!(nameObj instanceof JsonNull) && nameObj != null && nameObj.getAsString() != null && !nameObj.getAsString().isEmpty()) {
                    team.setName(nameObj.getAsString());
                    // The league name doubles as the lookup code for its Category; when
                    // findCategoryByCode returns null the Team's category stays unset.
                    Category cat = AppFlavorLookup.findCategoryByCode(nameObj.getAsString());
                    if (cat != null) {
                        team.setCategory(cat);
                    }
                }

                if (!(rankObj instanceof JsonNull) && rankObj != null && rankObj.getAsString() != null && !rankObj.getAsString().isEmpty()) {
                    try {
                        // "7" gives limit 7, while a non-numeric or out-of-int-range rank such as
                        // "abc" or "3000000000" makes Integer.valueOf throw and gives -1; an
                        // absent, null or empty rank leaves limit unset.
                        team.setLimit(Integer.valueOf(rankObj.getAsString()));
                    } catch (Exception ex) {
                        team.setLimit(-1);
                    }
                }
                if (!(vineObj instanceof JsonNull) && vineObj != null && vineObj.getAsString() != null && !vineObj.getAsString().isEmpty()) {
                    team.setVineTag(vineObj.getAsString());
                }
                if (!(youtubeObj instanceof JsonNull) && youtubeObj != null && youtubeObj.getAsString() != null && !youtubeObj.getAsString().isEmpty()) {
                    team.setYoutubeTag(youtubeObj.getAsString());
                }
                if (!(statusObj instanceof JsonNull) && statusObj != null && statusObj.getAsString() != null && !statusObj.getAsString().isEmpty()) {
                    team.setStatus(statusObj.getAsString());
                }
                if (!(urlObj instanceof JsonNull) && urlObj != null && urlObj.getAsString() != null && !urlObj.getAsString().isEmpty()) {
                    team.setReferee(urlObj.getAsString());
                }
                if (!(urlScoreObj instanceof JsonNull) && urlScoreObj != null && urlScoreObj.getAsString() != null && !urlScoreObj.getAsString().isEmpty()) {
                    team.setNote(urlScoreObj.getAsString());
                }

                // There is no empty-string guard here; getAsBoolean maps JSON true and false
                // directly and reads a JSON string with Boolean.parseBoolean, so "TRUE" gives true
                // and other text gives false.
                if (!(navObj instanceof JsonNull) && navObj != null) {
                    team.setVisible(navObj.getAsBoolean());
                }

                // Duplicates are judged by Team.equals, so a league parsed again on a later call
                // keeps its earlier instance and the freshly parsed fields, such as a changed
                // logo, are dropped.
                if (!SessionManager.leagues.contains(team)) {
                    SessionManager.leagues.add(team);
                }
            }
        } catch (JsonSyntaxException ex) {
            // A syntax error is raised by parse before this response adds any league, so the clear
            // removes leagues from earlier calls; AppConstants.accentColor keeps whatever it held.
            SessionManager.leagues.clear();
        }
    }

}

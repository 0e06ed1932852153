/*
 * Turns a categories JSON response into Category objects appended to the shared
 * SessionManager.categories list. A top-level category collects one Player per "sources" entry,
 * and a child category collects one Section per "tags" string. A Category already in the list,
 * judged by Category.equals, is not added again, so repeated calls grow the list without
 * duplicates. A response Gson cannot parse empties the whole list.
 */
package com.peltara.fba.footaddict.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Player;
import com.peltara.fba.footaddict.model.Section;
import com.peltara.fba.footaddict.session.SessionManager;

/**
 * parse category
 */
public class CategoryParser {

    /**
     * parse categories and populate session manager
     *
     * @param jsonStr string
     */
    public static void parseCategories(String jsonStr) {
        // Each entry of "categories" and each of its "children" becomes its own Category in
        // SessionManager.categories. Children are stored flat, right after their parent, not nested
        // under it.
        JsonParser parser = new JsonParser();
        try {
            JsonObject rootObj = (JsonObject) parser.parse(jsonStr);
            // A response without a "categories" key gives null here, so nothing is added and the
            // shared list keeps its earlier contents.
            JsonArray categories = rootObj.getAsJsonArray("categories");
            if (categories != null) {
                for (JsonElement category : categories) {
                    Category cat = new Category();
                    JsonObject catObj = category.getAsJsonObject();
                    JsonElement id = catObj.get("id");
                    JsonElement name = catObj.get("name");
                    JsonArray sources = catObj.getAsJsonArray("sources");

                    // The JSON "id" becomes the Category's name and "name" becomes its code; a
                    // missing or empty value leaves that field unset rather than storing an empty
                    // string.
                    if (id != null && id.getAsString() != null && !id.getAsString().isEmpty()) {
                        cat.setName(id.getAsString());
                    }

                    if (name != null && name.getAsString() != null && !name.getAsString().isEmpty()) {
                        cat.setCode(name.getAsString());
                    }
                    if (sources != null) {
                        for (JsonElement source : sources) {
                            JsonObject sourceObj = source.getAsJsonObject();
                            // Every source entry adds a Player, even one whose five keys are all
                            // missing or empty.
                            Player p = new Player();
                            JsonElement idObj = sourceObj.get("id");
                            JsonElement titleObj = sourceObj.get("name");
                            // "idname" feeds setIdName and "logo" feeds setLogo, whatever the
                            // local variable names suggest.
                            JsonElement provider = sourceObj.get("idname");
                            JsonElement urlObj = sourceObj.get("url");
                            JsonElement channel = sourceObj.get("logo");

                            if (titleObj != null && titleObj.getAsString() != null && !titleObj.getAsString().isEmpty()) {
                                p.setName(titleObj.getAsString());
                            }
                            if (idObj != null && idObj.getAsString() != null && !idObj.getAsString().isEmpty()) {
                                p.setPlayerId(idObj.getAsString());
                            }
                            if (provider != null && provider.getAsString() != null && !provider.getAsString().isEmpty()) {
                                p.setIdName(provider.getAsString());
                            }
                            if (urlObj != null && urlObj.getAsString() != null && !urlObj.getAsString().isEmpty()) {
                                p.setUrl(urlObj.getAsString());
                            }
                            if (channel != null && channel.getAsString() != null && !channel.getAsString().isEmpty()) {
                                p.setLogo(channel.getAsString());
                            }
                            cat.getPlayers().add(p);
                        }
                    }
                    // Players are filled before this check, so when an equal category is already
                    // listed, the freshly parsed one and its players are dropped and the listed
                    // one keeps its own.
                    if (!SessionManager.categories.contains(cat)) {
                        SessionManager.categories.add(cat);
                    }
                    JsonArray children = catObj.getAsJsonArray("children");
                    if (children != null) {
                        for (JsonElement child : children) {
                            Category theme = new Category();
                            JsonObject themeObj = child.getAsJsonObject();
                            JsonElement idObj = themeObj.get("id");
                            JsonElement titleObj = themeObj.get("name");
                            // "tags" is read as an array of plain strings, one Section title per
                            // string.
                            JsonArray sections = themeObj.getAsJsonArray("tags");

                            if (idObj != null && idObj.getAsString() != null && !idObj.getAsString().isEmpty()) {
                                theme.setName(idObj.getAsString());
                            }

                            if (titleObj != null && titleObj.getAsString() != null && !titleObj.getAsString().isEmpty()) {
                                theme.setCode(titleObj.getAsString());
                            }
                            if (sections != null) {
                                for (JsonElement section : sections) {
                                    Section sec = new Section();
                                    String sectionValue = section.getAsString();
                                    if (sectionValue != null && !sectionValue.isEmpty()) {
                                        sec.setTitle(sectionValue);
                                    }
                                    // A Section is added even for an empty tag string, with its
                                    // title left unset, so tags ["a", ""] give two Sections.
                                    theme.getSections().add(sec);
                                }
                            }
                            // A child is checked against the whole shared list, so a child equal
                            // to an earlier top-level category or an earlier child is skipped.
                            if (!SessionManager.categories.contains(theme)) {
                                SessionManager.categories.add(theme);
                            }
                        }
                    }
                }
             }
        } catch (JsonSyntaxException ex) {

            // JsonParser.parse reads the whole string before the loop starts, so a syntax error
            // surfaces before this call adds anything; the clear then removes categories left by
            // earlier calls.
            SessionManager.categories.clear();
        }
    }
}

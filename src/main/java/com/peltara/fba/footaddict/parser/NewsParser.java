/*
 * Reads news items in two layouts, using Gson's JsonParser rather than the Android one. parseNews
 * takes a root object holding a "news" array, parseNewsList takes a root array, and parseNewsItem
 * takes one item, given either as a JsonObject or found under "news" in a string. Each string
 * field is copied only when it is present, not JSON null and not empty. Counters go through
 * readStats, flux.source goes through readSource, and flux.rubrique.id is resolved to a Category.
 * The paths differ: parseNews keeps items without "flux", takes the first "langue" entry, reads
 * "view" and filters the enclosure by width, while parseNewsItem drops items without "flux" and
 * takes the enclosure unconditionally.
 */
package com.peltara.fba.footaddict.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Player;
import com.peltara.fba.footaddict.model.Section;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppFlavorLookup;

import java.util.ArrayList;

/**
 * Builds Article lists from news JSON with Gson's tree model.
 */
public class NewsParser {

    /**
     * Reads the keys from the object passed in, and both callers pass the news item itself. One
     * try block covers all five keys, so the first failed conversion stops the rest while earlier
     * setters stay applied. Example: {"like":3,"dislike":null,"comments":5} sets likes to 3.
     * JsonNull.getAsInt then throws UnsupportedOperationException, so the comment count is never
     * set.
     */
    private static void readStats(Article newsItem, JsonObject stats) {
        try {
            if (stats.has("like"))
                newsItem.setLikeCount(stats.get("like").getAsInt());
            if (stats.has("dislike"))
                newsItem.setDislikeCount(stats.get("dislike").getAsInt());
            if (stats.has("comments"))
                newsItem.setCommentCount(stats.get("comments").getAsInt());
            if (stats.has("topic_count"))
                newsItem.setTopicCount(stats.get("topic_count").getAsInt());
            if (stats.has("topic_id"))
                newsItem.setTopicId(stats.get("topic_id").getAsString());
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Expects an object with a "news" array; without that array the result is empty. Only JsonSyntaxException is
     * caught here. When it is thrown, everything parsed so far is discarded and an empty list is
     * returned, so that case never yields a partial list.
     */
    public static ArrayList<Article> parseNews(String jsonString) {
        ArrayList<Article> newsItems = new ArrayList<>();
        com.google.gson.JsonParser json = new com.google.gson.JsonParser();

        try {
            // The root must be an object. A root array fails this cast with ClassCastException,
            // which the catch below does not handle.
            JsonObject container = (JsonObject) json.parse(jsonString);

            // Gson returns null for an absent key, so a body without "news" gives an empty list.
            JsonArray item_array = container.getAsJsonArray("news");
            container.getAsJsonArray("fluxs"); // "fluxs" is read but left unused

            if (item_array != null) {
                for (JsonElement jsonElement : item_array) {

                    Article newsItem = new Article();

                    // Each element must be an object. Otherwise getAsJsonObject throws
                    // IllegalStateException, which is not caught.
                    JsonObject newsObject = jsonElement.getAsJsonObject(); //"news"
                    JsonElement id_element = newsObject.get("id");
                    JsonElement media_element = newsObject.get("media");
                    JsonElement langue_element = newsObject.get("langue");
                    JsonElement published_at_element = newsObject.get("published_at");
                    JsonElement title_element = newsObject.get("title");
                    JsonElement description_element = newsObject.get("description");
                    JsonElement url_element = newsObject.get("url");
                    JsonElement enclosure_element = newsObject.get("enclosure");
                    JsonElement flux_element = newsObject.get("flux");
                    JsonElement enclosure_width_element = newsObject.get("enclosure_width");
                    JsonElement view_element = newsObject.get("view");
                    readStats(newsItem, newsObject);

                    // A JsonNull must be tested before getAsJsonArray, whose cast would throw on
                    // it. An absent "tags" key gives null from get, so getAsJsonArray then returns
                    // null too.
                    JsonArray tag_array = !(newsObject.get("tags") instanceof JsonNull) ? newsObject.getAsJsonArray("tags") : null;

                    // getAsString also accepts a number, so an id of 12 is stored as "12". An
                    // object or array here throws.
                    if (!(id_element instanceof JsonNull) && id_element != null && !(id_element.getAsString() == null || id_element.getAsString().isEmpty())) {
                        newsItem.setId(id_element.getAsString());

                        // The vote comes from SessionManager.getNewsVotes() keyed by the article
                        // id, and defaults to 0.
                        final Integer count = SessionManager.getNewsVotes().get(newsItem.getId());
                        newsItem.setVote(count != null ? count : 0);
            }
            if (!(media_element instanceof JsonNull) && media_element != null && !(media_element.getAsString() == null || media_element.getAsString().isEmpty())) {
                newsItem.setCaption(media_element.getAsString());
            }
            // When "langue" is an array, only its first entry is used, so ["fr","en"] gives "fr".
            // An empty array makes get(0) throw IndexOutOfBoundsException. A JsonNull passes
            // through to jsonListItem and is rejected by the test below.
            if (langue_element != null) {

                JsonElement jsonListItem = null;

                if (langue_element.isJsonArray()) {
                    jsonListItem = langue_element.getAsJsonArray().get(0);
                } else {
                    jsonListItem = langue_element;
                }

                if (!(jsonListItem instanceof JsonNull) && jsonListItem != null && !(jsonListItem.getAsString() == null || jsonListItem.getAsString().isEmpty())) {
                    newsItem.setLangue(jsonListItem.getAsString());
                }
            }
            if (!(published_at_element instanceof JsonNull) && published_at_element != null && !(published_at_element.getAsString() == null || published_at_element.getAsString().isEmpty())) {
                newsItem.setPublishedAt(published_at_element.getAsString());
            }
            if (!(title_element instanceof JsonNull) && title_element != null && !(title_element.getAsString() == null || title_element.getAsString().isEmpty())) {
                newsItem.setTitle(title_element.getAsString());
            }
            if (!(description_element instanceof JsonNull) && description_element != null && !(description_element.getAsString() == null || description_element.getAsString().isEmpty())) {
                newsItem.setDescription(description_element.getAsString());
            }
            if (!(url_element instanceof JsonNull) && url_element != null && !(url_element.getAsString() == null || url_element.getAsString().isEmpty())) {
                newsItem.setUrl(url_element.getAsString());
            }
            // No empty-string test is made here, so the value must convert with getAsInt. A string
            // such as "" throws NumberFormatException, which is not a JsonSyntaxException.
            if (!(view_element instanceof JsonNull) && view_element != null) {
                newsItem.setViewCount(view_element.getAsInt());
            }
            // The JsonNull test has to come first because Gson's JsonNull throws on getAsString.
            // For example, a width of 640 keeps the enclosure as image url, while 300 or a missing
            // width drops it.
            if (!(enclosure_width_element instanceof JsonNull) && enclosure_width_element != null && !(enclosure_width_element.getAsString() == null || enclosure_width_element.getAsString().isEmpty())) {
                final int width = enclosure_width_element.getAsInt();
                if (width > 300) {
                    if (!(enclosure_element instanceof JsonNull) && enclosure_element != null && !(enclosure_element.getAsString() == null || enclosure_element.getAsString().isEmpty())) {
                        newsItem.setImageUrl(enclosure_element.getAsString()); // enclosure only kept when wider than 300
                    }
                }
            }
            // Every tag adds a Section, and an empty tag gives a Section with no title. For
            // example, ["a","","b"] gives three sections with the middle one untitled. A JsonNull
            // tag throws on getAsString.
            if (tag_array != null) {
                for (JsonElement tag : tag_array) {
                    Section topic = new Section();
                    String tagString = tag.getAsString();
                    if (tagString != null && !tagString.isEmpty()) {
                        topic.setTitle(tagString);
                    }
                    newsItem.getSections().add(topic);
                }
            }
            // Items are added whether or not "flux" is present. "flux" must be an object when
            // present.
            if (!(flux_element instanceof JsonNull) && flux_element != null) {
                JsonObject fluxObject = flux_element.getAsJsonObject(); // "flux"
                JsonElement source_element = fluxObject.get("source");
                JsonElement rubrique_element = fluxObject.get("rubrique");

                readSource(newsItem, source_element);

                if (!(rubrique_element instanceof JsonNull) && rubrique_element != null) {
                    JsonElement root_rubrique_element = rubrique_element.getAsJsonObject().get("id");
                    if (!(root_rubrique_element instanceof JsonNull) && root_rubrique_element != null) {
                        if (!(root_rubrique_element.getAsString() == null || root_rubrique_element.getAsString().isEmpty())) {
                            // The rubrique id is looked up by name. A null result leaves the root
                            // category as it was.
                            final Category rootCategory = AppFlavorLookup.findCategoryByName(root_rubrique_element.getAsString());
                            if (rootCategory != null)
                                newsItem.setRootCategory(rootCategory);
                        }
                    }
                }
            }
            newsItems.add(newsItem);

        }
    }

        } catch (JsonSyntaxException e) {
            newsItems.clear();
        }

        return newsItems;
    }

    /**
     * A Player is attached only when the source has a non-empty "id". The other five fields are
     * each optional, and a source without an id leaves the article with no player.
     */
    private static void readSource(Article newsItem, JsonElement source_element) {
        if (!(source_element instanceof JsonNull) && source_element != null) {
            JsonObject sourceObject = source_element.getAsJsonObject();
            JsonElement source_id = sourceObject.get("id");
            JsonElement source_idname = sourceObject.get("idname");
            JsonElement source_name = sourceObject.get("name");
            JsonElement source_url = sourceObject.get("url");
            JsonElement source_logo = sourceObject.get("logo");
            JsonElement source_langue = sourceObject.get("langue");
            Player sourceItem = new Player();
            if (!(source_id instanceof JsonNull) && source_id != null && !(source_id.getAsString() == null || source_id.getAsString().isEmpty())) {
                sourceItem.setPlayerId(source_id.getAsString());
                if (!(source_idname instanceof JsonNull) && source_idname != null && !(source_idname.getAsString() == null || source_idname.getAsString().isEmpty())) {
                    sourceItem.setIdName(source_idname.getAsString());
                }
                if (!(source_name instanceof JsonNull) && source_name != null && !(source_name.getAsString() == null || source_name.getAsString().isEmpty())) {
                    sourceItem.setName(source_name.getAsString());
                }
                if (!(source_url instanceof JsonNull) && source_url != null && !(source_url.getAsString() == null || source_url.getAsString().isEmpty())) {
                    sourceItem.setUrl(source_url.getAsString());
                }
                if (!(source_logo instanceof JsonNull) && source_logo != null && !(source_logo.getAsString() == null || source_logo.getAsString().isEmpty())) {
                    sourceItem.setLogo(source_logo.getAsString());
                }
                if (!(source_langue instanceof JsonNull) && source_langue != null && !(source_langue.getAsString() == null || source_langue.getAsString().isEmpty())) {
                    sourceItem.setLangue(source_langue.getAsString());
                }
                newsItem.setPlayer(sourceItem);
            }
        }
    }

    /**
     * The root must be a JSON array of objects. Parse errors are not caught here and propagate to
     * the caller. Each object is passed to parseNewsItem with a null string so that the object is
     * used directly. Items for which it returns null, such as those without "flux", are dropped.
     */
    public static ArrayList<Article> parseNewsList(String jsonString) {
        ArrayList<Article> newsItems = new ArrayList<>();
        com.google.gson.JsonParser json = new com.google.gson.JsonParser();

        JsonArray container = (JsonArray) json.parse(jsonString);
        for (int i = 0; i < container.size(); i++) {
            Article newsItem = parseNewsItem(null, (JsonObject) container.get(i));
            if (newsItem != null)
                newsItems.add(newsItem);
        }
        return newsItems;
    }

    /**
     * When item is null, jsonString is parsed as an object and its "news" object is used, with
     * null returned if that key is absent. When item is given, jsonString is ignored.
     */
    public static Article parseNewsItem(String jsonString, JsonObject item) {

        com.google.gson.JsonParser json = new com.google.gson.JsonParser();

        if (item == null) {
            JsonObject container = (JsonObject) json.parse(jsonString);
            item = container.getAsJsonObject("news");
        }

        if (item != null) {

            final Article newsItem = new Article();

            readStats(newsItem, item);

            JsonElement id_element = item.get("id");
            JsonElement media_element = item.get("media");
            JsonElement langue_element = item.get("langue");
            JsonElement published_at_element = item.get("published_at");
            JsonElement title_element = item.get("title");
            JsonElement description_element = item.get("description");
            JsonElement url_element = item.get("url");
            JsonElement enclosure_element = item.get("enclosure");
            JsonElement flux_element = item.get("flux");

            // Tests for JsonNull first, as in parseNews. A missing key yields null.
            JsonArray tag_array = !(item.get("tags") instanceof JsonNull) ? item.getAsJsonArray("tags") : null;

            if (!(id_element instanceof JsonNull) && id_element != null && !(id_element.getAsString() == null || id_element.getAsString().isEmpty())) {
                newsItem.setId(id_element.getAsString());
                final Integer count = SessionManager.getNewsVotes().get(newsItem.getId());
                newsItem.setVote(count != null ? count : 0);
            }
            if (!(media_element instanceof JsonNull) && media_element != null && !(media_element.getAsString() == null || media_element.getAsString().isEmpty())) {
                newsItem.setCaption(media_element.getAsString());
            }
            // Unlike parseNews, an array is not unwrapped here. Gson's JsonArray.getAsString
            // returns the string of a one-element array and throws IllegalStateException for any
            // other size.
            if (!(langue_element instanceof JsonNull) && langue_element != null && !(langue_element.getAsString() == null || langue_element.getAsString().isEmpty())) {
                newsItem.setLangue(langue_element.getAsString());
            }
            if (!(published_at_element instanceof JsonNull) && published_at_element != null && !(published_at_element.getAsString() == null || published_at_element.getAsString().isEmpty())) {
                newsItem.setPublishedAt(published_at_element.getAsString());
            }
            if (!(title_element instanceof JsonNull) && title_element != null && !(title_element.getAsString() == null || title_element.getAsString().isEmpty())) {
                newsItem.setTitle(title_element.getAsString());
            }
            if (!(description_element instanceof JsonNull) && description_element != null && !(description_element.getAsString() == null || description_element.getAsString().isEmpty())) {
                newsItem.setDescription(description_element.getAsString());
            }
            if (!(url_element instanceof JsonNull) && url_element != null && !(url_element.getAsString() == null || url_element.getAsString().isEmpty())) {
                newsItem.setUrl(url_element.getAsString());
            }
            // The enclosure is stored as the image URL with no width test, unlike in parseNews.
            if (!(enclosure_element instanceof JsonNull) && enclosure_element != null && !(enclosure_element.getAsString() == null || enclosure_element.getAsString().isEmpty())) {
                newsItem.setImageUrl(enclosure_element.getAsString());
            }
            if (tag_array != null) {
                for (JsonElement tag : tag_array) {
                    Section topic = new Section();
                    String tagString = tag.getAsString();
                    if (tagString != null && !tagString.isEmpty()) {
                        topic.setTitle(tagString);
                    }
                    newsItem.getSections().add(topic);
                }
            }
            // items without a "flux" object are not returned
            if (!(flux_element instanceof JsonNull) && flux_element != null) {
                JsonObject fluxObject = flux_element.getAsJsonObject(); // "flux"
                JsonElement source_element = fluxObject.get("source");
                JsonElement rubrique_element = fluxObject.get("rubrique");

                readSource(newsItem, source_element);

                if (!(rubrique_element instanceof JsonNull) && rubrique_element != null) {
                    JsonElement root_rubrique_element = rubrique_element.getAsJsonObject().get("id");
                    if (!(root_rubrique_element instanceof JsonNull) && root_rubrique_element != null) {
                        if (!(root_rubrique_element.getAsString() == null || root_rubrique_element.getAsString().isEmpty())) {
                            final Category rootCategory = AppFlavorLookup.findCategoryByName(root_rubrique_element.getAsString());
                            if (rootCategory != null)
                                newsItem.setRootCategory(rootCategory);
                        }
                    }
                }
                // An item is returned only from inside this branch, so without a usable "flux" the
                // method falls through to null.
                return newsItem;
            }
        }
        return null;
    }

}

/*
 * Turns JSON response bodies into video, comment and user models with Android's streaming
 * JsonReader, and writes a Profile back out with JsonWriter. Each top-level reader walks the root
 * object key by key. It enters only the one key it expects ("data", "videos", "comments" or
 * "user") and skips every other key, so extra or reordered keys do no harm. readVideo, readComment
 * and readUser each consume exactly one object and leave the reader just after it, which lets
 * callers loop them over an array. JSON nulls pass through three helpers that consume the null
 * token and return a default.
 */
package com.peltara.fba.footaddict.parser;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.peltara.fba.footaddict.video.VideoProvider;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Payload;
import com.peltara.fba.footaddict.model.Profile;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.session.SessionManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no fields; all methods are static and read shared state only through SessionManager.
 */
public class JsonParser {

    /**
     * A JSON null gives null. The null token must still be consumed with skipValue, or the next
     * nextName call would find the reader still on the value and throw. Android's nextString also
     * returns a numeric token as its text, so 42 becomes "42".
     */
    private static String readString(JsonReader reader) throws IOException {
        String text = null;
        if (reader.peek() != JsonToken.NULL) {

            text = reader.nextString();
        } else {
            reader.skipValue();
        }
        return text;
    }

    /**
     * A JSON null gives -1 rather than null. A key that is missing never reaches this method, so
     * the setter keeps whatever value it had. nextInt throws NumberFormatException for a value
     * that does not fit an int, such as 2.5 or "abc".
     */
    private static Integer readInteger(JsonReader reader) throws IOException {
        Integer counter = -1;
        if (reader.peek() != JsonToken.NULL) {

            counter = reader.nextInt();
        } else {
            reader.skipValue();
        }
        return counter;
    }

    /**
     * A JSON null gives false. A string token such as "true" is not a boolean token, so
     * nextBoolean throws on it.
     */
    private static boolean readBoolean(JsonReader reader) throws IOException {
        boolean premium = false;
        if (reader.peek() != JsonToken.NULL) {

            premium = reader.nextBoolean();
        } else {
            reader.skipValue();
        }
        return premium;
    }

    /**
     * Returns data.url, or null when "data", "url" or its value is missing or null. If "url"
     * repeats, the last value wins. "data" must be an object, since a JSON null there makes
     * beginObject throw IllegalStateException.
     */
    public static String extractVideoUrl(String jsonResult) throws IOException {
        String videoId = null;

        JsonReader reader = new JsonReader(new StringReader(jsonResult));
        reader.beginObject(); //{
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("data")) {
                reader.beginObject(); //{
                while (reader.hasNext()) {
                    String field = reader.nextName();
                    if (field.equals("url")) {
                        videoId = readString(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject(); //}
            } else {
                reader.skipValue();
            }
        }
        reader.endObject(); //}
        reader.close();

        return videoId;
    }

    /**
     * Collects the "videos" array into NewsItems. readVideo only ever sets YOUTUBE, DAILYMOTION,
     * VINE or MEDIABONG, so the filter drops MEDIABONG items and items left with a null category.
     * An example is "type": "vimeo", which matches no case in readVideo.
     */
    public static ArrayList<NewsItem> readVideos(Payload payload) throws IOException {
        ArrayList<NewsItem> lineups = new ArrayList<>();
        JsonReader reader = new JsonReader(new StringReader(payload.body));
        reader.beginObject(); //{
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("videos")) {
                reader.beginArray(); //[
                // One formatter serves the whole array because readVideo only borrows it.
                // SimpleDateFormat is not thread-safe, so it must stay local to this call. The
                // trailing Z expects a numeric offset such as +0200.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                while (reader.hasNext()) {
                    NewsItem item = readVideo(reader, dateFormat);
                    if (item.getCategory() != null && item.getCategory() != VideoProvider.MEDIABONG)
                        lineups.add(item);
                }
                reader.endArray(); //]
            } else {
                reader.skipValue();
            }
        }
        reader.endObject(); //}
        reader.close();
        return lineups;
    }

    /**
     * Reads one video object. Keys go into NewsItem setters whose names differ from the JSON keys,
     * for example "id_video" into videoId and "type" into category.
     */
    public static NewsItem readVideo(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        NewsItem item = new NewsItem();
        reader.beginObject(); //{
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys outside these cases are skipped. A key that appears twice overwrites the value
            // from its first occurrence.
            switch (name) {
                case "thumbnail":
                    item.setThumbnail(readString(reader));
                    break;
                case "title":
                    item.setTitle(readString(reader));
                    break;
                case "id":
                    item.setId(readString(reader));
                    break;
                case "url":
                    item.setUrl(readString(reader));
                    break;
                case "published_at":
                    item.setPublishedAt(readString(reader));
                    // The raw string is kept even when parsing fails; the timestamp is then left
                    // unset, as it is for a null date.
                    if (item.getPublishedAt() != null) {
                        try {
                            // DateFormat.parse(String) needs only a leading match, so characters
                            // after a complete date are ignored. getTime gives epoch milliseconds.
                            Date date = dateFormat.parse(item.getPublishedAt());
                            item.setTimestamp(date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "type":
                    String category = readString(reader);
                    // The match is case-sensitive, so "YouTube" or "Vine" matches no case and
                    // leaves the category as it was.
                    if (category != null) {
                        switch (category) {
                            case "youtube":
                                item.setCategory(VideoProvider.YOUTUBE);
                                break;
                            case "dailymotion":
                                item.setCategory(VideoProvider.DAILYMOTION);
                                break;
                            case "vine":
                                item.setCategory(VideoProvider.VINE);
                                break;
                            case "mediabong":
                                item.setCategory(VideoProvider.MEDIABONG);
                                break;
                        }
                    }
                    break;
                case "id_video":
                    item.setVideoId(readString(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject(); //}
        return item;
    }

    /**
     * Each comment's vote comes from SessionManager.getCommentVotes(), keyed by the comment "id".
     * Ids without an entry get 0.
     */
    public static ArrayList<Standing> readComments(Payload payload) throws IOException {
        ArrayList<Standing> lineups = new ArrayList<>();
        JsonReader reader = new JsonReader(new StringReader(payload.body));
        reader.beginObject(); //{
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("comments")) {
                reader.beginArray(); //[
                // The formatter is shared by every readComment call in this array and must not be
                // used from other threads.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                while (reader.hasNext()) {
                    // readComment consumes one array element. The vote lookup below then uses the
                    // comment's "id" as stored in code.
                    Standing item = readComment(reader, dateFormat);
                    Integer rank = SessionManager.getCommentVotes().get(item.getCode());
                    item.setVote(rank != null ? rank : 0);
                    lineups.add(item);
                }
                reader.endArray(); //]
            } else {
                reader.skipValue();
            }
        }
        reader.endObject(); //}
        reader.close();
        return lineups;
    }

    /**
     * "date" is kept raw in rawDate and parsed into updated; "like" and "dislike" give -1 when
     * null.
     */
    public static Standing readComment(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        Standing standing = new Standing();
        reader.beginObject(); //{
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Unknown keys are skipped, and a repeated key keeps its last value.
            switch (name) {
                case "id":
                    standing.setCode(readString(reader));
                    break;
                case "date":
                    standing.setRawDate(readString(reader));
                    // On a parse failure the raw date stays in rawDate and updated is not set, as for
                    // a null date.
                    if (standing.getRawDate() != null) {
                        try {
                            // A date such as "…T14:30:00+0200" parses, while a value that does not
                            // follow the format throws ParseException.
                            Date date = dateFormat.parse(standing.getRawDate());
                            standing.setUpdated(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "like":
                    standing.setLikeCount(readInteger(reader));
                    break;
                case "dislike":
                    standing.setDislikeCount(readInteger(reader));
                    break;
                case "content":
                    standing.setText(readString(reader));
                    break;
                case "news":
                    standing.setNewsId(readString(reader));
                    break;
                // "user" must be an object. A JSON null there makes readUser's beginObject throw
                // IllegalStateException.
                case "user":
                    standing.setProfile(readUser(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject(); //}
        return standing;
    }

    /**
     * When several of facebook_id, google_id and twitter_id are present, the last one in document
     * order wins. Its id lands in providerId and its provider tag in provider, and writeUser reads the
     * pair back the same way.
     */
    public static Profile readUser(JsonReader reader) throws IOException {

        Profile profile = new Profile();
        reader.beginObject(); //{
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    profile.setId(readString(reader));
                    break;
                case "first_name":
                    profile.setFirstName(readString(reader));
                    break;
                case "last_name":
                    profile.setLastName(readString(reader));
                    break;
                case "picture":
                    profile.setPicture(readString(reader));
                    break;
                case "username":
                    profile.setUsername(readString(reader));
                    break;
                case "email":
                    profile.setEmail(readString(reader));
                    break;
                case "email_canonical":
                    profile.setEmailCanonical(readString(reader));
                    break;
                case "country":
                    profile.setCountry(readString(reader));
                    break;
                case "gender":
                    profile.setGender(readString(reader));
                    break;
                case "premium":
                    // The "premium" key is stored through setVerified.
                    profile.setVerified(readBoolean(reader));
                    break;
                case "facebook_id":
                    profile.setProviderId(readString(reader));
                    profile.setProvider("facebook");
                    break;
                case "google_id":
                    profile.setProviderId(readString(reader));
                    profile.setProvider("google");
                    break;
                case "twitter_id":
                    profile.setProviderId(readString(reader));
                    profile.setProvider("twitter");
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject(); //}
        return profile;
    }

    /**
     * Returns "" for a null profile rather than a JSON document. First name, last name and picture
     * are written even when null, and JsonWriter turns a null into a JSON null. Email, gender and
     * username are left out when null. "country" and "premium" come from SessionManager, not from
     * the profile.
     */
    public static String writeUser(Profile profile) throws IOException {

        if (profile == null) return "";

        StringWriter json = new StringWriter();
        JsonWriter writer = new JsonWriter(json);
        writer.beginObject();
        writer.name("_format").value("json");
        writer.name("first_name").value(profile.getFirstName());
        writer.name("last_name").value(profile.getLastName());
        writer.name("picture").value(profile.getPicture());
        writer.name("country").value(SessionManager.getLanguage());
        // Premium is written as the string "true" or "false", not as a JSON boolean.
        writer.name("premium").value(Boolean.toString(SessionManager.isPremium()));
        if (profile.getEmail() != null)
            writer.name("email").value(profile.getEmail());
        if (profile.getGender() != null)
            writer.name("gender").value(profile.getGender());
        if (profile.getUsername() != null)
            writer.name("username").value(profile.getUsername());
        // Writes the id under the key that matches the provider tag set by readUser. Any other tag
        // writes no provider id, and a null providerId is written as a JSON null.
        if (profile.getProvider() != null) {
            final String provider = profile.getProvider();
            switch (provider) {
                case "facebook":
                    writer.name("facebook_id").value(profile.getProviderId());
                    break;
                case "google":
                    writer.name("google_id").value(profile.getProviderId());
                    break;
                case "twitter":
                    writer.name("twitter_id").value(profile.getProviderId());
                    break;
            }
        }
        writer.endObject();
        // close checks that the document is complete and flushes it into the StringWriter before
        // toString reads it.
        writer.close();
        return json.toString();
    }

    /**
     * Follows the same pattern as extractVideoUrl and returns user.id. It returns null when
     * "user", "id" or its value is missing or null.
     */
    public static String extractUserId(Payload payload) throws IOException {
        String userId = null;

        JsonReader reader = new JsonReader(new StringReader(payload.body));
        reader.beginObject(); //{
        while (reader.hasNext()) {
            String keyName = reader.nextName();
            if (keyName.equals("user")) {
                reader.beginObject(); //{
                while (reader.hasNext()) {
                    String field = reader.nextName();
                    if (field.equals("id")) {
                        userId = readString(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject(); //}
            } else {
                reader.skipValue();
            }
        }
        reader.endObject(); //}
        reader.close();

        return userId;
    }
}

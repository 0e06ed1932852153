/*
 * Holds one news article as filled in by setters, together with its source (Player), its root
 * Category and its tags (Section list). Identity rests on id alone, so equals and hashCode agree
 * and collections match articles by id. A saved favourite (MatchData) can be turned into a partial
 * Article that carries id, title and url, which is enough for it to equal the full article with
 * the same id. toString shows publishedAt as a time relative to now and falls back to the default
 * Object text when the date cannot be parsed.
 */
package com.peltara.fba.footaddict.model;

import android.text.format.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A news article. Equal when the ids are equal.
 */
public class Article implements Serializable {
    private String id;
    private String title;
    private String description;
    private String url;
    private String imageUrl;
    private String caption;
    private String langue;
    private String publishedAt;
    private String topicId;
    private int viewCount;
    private int likeCount;
    private int dislikeCount;
    private int commentCount;
    private int topicCount;
    private int vote;
    private Player player;
    private Category rootCategory;
    /**
     * Starts empty and has no setter; getSections hands out this same list, so callers add tags to
     * it in place.
     */
    private ArrayList<Section> sections = new ArrayList<>();

    public Article() {
    }

    /**
     * a stored favourite, enough to find and remove it
     */
    public Article(MatchData fav) {
        // Only these three columns are copied; description, image, counts, vote and sections keep
        // their defaults (null, 0, empty list).
        id = fav.getId();
        title = fav.getTitle();
        url = fav.getUrl();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * page url
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLangue() {
        return langue;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getDate() {
        // Reads the same field as getPublishedAt, so both return the same raw string.
        return publishedAt;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    /**
     * the user's vote: 0 none, 1 like, 2 dislike
     */
    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    /**
     * sets the like (action 1) or dislike (action 2) count
     */
    public void setVoteCount(int count, int action) {
        // Any action other than 1 or 2 leaves both counts unchanged; e.g. setVoteCount(12, 2) sets
        // dislikeCount to 12 and leaves likeCount as it was.
        if (action == 1) likeCount = count;
        else if (action == 2) dislikeCount = count;
    }

    /**
     * the source
     */
    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getNewsSource() {
        // Returns the same object as getPlayer.
        return player;
    }

    public Category getRootCategory() {
        return rootCategory;
    }

    public void setRootCategory(Category rootCategory) {
        this.rootCategory = rootCategory;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    @Override
    public boolean equals(Object o) {
        // With a null id this returns false; otherwise only the ids are compared, so title, counts
        // and every other field are ignored.
        return o instanceof Article && id != null && id.equals(((Article) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; two equal articles share a non-null id, so their hashes match.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * publishedAt as a time relative to now
     */
    @Override
    public String toString() {
        try {
            // The pattern expects a numeric zone offset such as +0100 right after the seconds; a
            // null publishedAt or a string of any other shape throws and lands in the catch.
            Date publishedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(publishedAt);
            // A minimum resolution of 0 lets the text go down to seconds; e.g. a time 90 seconds
            // ago gives 90000 / 60000 = 1 whole minute, which in English reads as "1 minute ago".
            return DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), System.currentTimeMillis(), 0).toString();
        } catch (Exception ex) {
            // Object.toString gives the class name plus the hex hash code, and that hash comes
            // from the id through the hashCode above.
            return super.toString();
        }
    }
}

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
    private String summary;
    private String title;
    private String description;
    private String url;
    private String author;
    private String caption;
    private String langue;
    private String publishedAt;
    private String topicId;
    private int index;
    private int likeCount;
    private int dislikeCount;
    private int width;
    private int priority;
    private int position;
    private Player player;
    private Category rootCategory;
    private ArrayList<Section> sections = new ArrayList<>();

    public Article() {
    }

    /**
     * a stored favourite, enough to find and remove it
     */
    public Article(MatchData fav) {
        summary = fav.getId();
        title = fav.getTitle();
        url = fav.getUrl();
    }

    /**
     * news id
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getId() {
        return summary;
    }

    public String getCategory() {
        return title;
    }

    public void setCategory(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return title;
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
    public String getContent() {
        return url;
    }

    public void setContent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * image url
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return author;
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
        return publishedAt;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * view count
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setMaxHeight(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setHeight(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    /**
     * comment count
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getCommentCount() {
        return width;
    }

    public int getTopicCount() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * the user's vote: 0 none, 1 like, 2 dislike
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * sets the like (action 1) or dislike (action 2) count
     */
    public void assignDimension(int count, int action) {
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
        return o instanceof Article && summary != null && summary.equals(((Article) o).summary);
    }

    @Override
    public int hashCode() {
        return summary == null ? 0 : summary.hashCode();
    }

    /**
     * publishedAt as a time relative to now
     */
    @Override
    public String toString() {
        try {
            Date publishedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(publishedAt);
            return DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), System.currentTimeMillis(), 0).toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }
}

/*
 * Holds one comment: its id (code), text, the id of its news article, a raw date string and a
 * separate Date, like and dislike counts, the user's vote and a Profile. rawDate and updated are
 * each set on their own, and nothing here converts one into the other.
 */
package com.peltara.fba.footaddict.model;

import java.util.Date;

/**
 * A comment. vote is the user's vote: 0 none, 1 like, 2 dislike.
 */
public class Standing {
    private String code;
    /**
     * Kept as received, with no parsing.
     */
    private String rawDate;
    private String text;
    private String newsId;
    private Date updated;
    private int likeCount;
    private int dislikeCount;
    private int vote;
    private Profile profile;

    /**
     * comment id
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        // Returns the same value as getCode, since both read code.
        return code;
    }

    /**
     * raw date
     */
    public String getRawDate() {
        return rawDate;
    }

    public void setRawDate(String rawDate) {
        this.rawDate = rawDate;
    }

    /**
     * comment text
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * news id
     */
    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * like count
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * dislike count
     */
    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setVote(int vote) {
        // Any int is stored as given; the 0, 1, 2 meaning is a convention and is not checked here.
        this.vote = vote;
    }

    public int getVote() {
        return vote;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}

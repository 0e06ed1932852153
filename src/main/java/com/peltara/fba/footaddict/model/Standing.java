package com.peltara.fba.footaddict.model;

import java.util.Date;

/**
 * A comment. rank is the user's vote: 0 none, 1 like, 2 dislike.
 */
public class Standing {
    private String code;
    private String name;
    private String logo;
    private String group;
    private Date updated;
    private int played;
    private int wins;
    private int rank;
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
        return code;
    }

    /**
     * raw date
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * comment text
     */
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * news id
     */
    public void setGroup(String group) {
        this.group = group;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * like count
     */
    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getLikeCount() {
        return played;
    }

    /**
     * dislike count
     */
    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getDislikeCount() {
        return wins;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getVote() {
        return rank;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}

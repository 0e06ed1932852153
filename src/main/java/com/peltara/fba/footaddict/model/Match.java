/*
 * Extends Event with team names, a score, a parent Team and a list of Group rubrics; identity
 * still follows Event's class-plus-id rule.
 */
package com.peltara.fba.footaddict.model;

import java.util.ArrayList;

/**
 * A followed club; its detail is the parent league.
 */
public class Match extends Event {
    private String awayTeam;
    private String homeTeam;
    private String score;
    private Team detail;
    /**
     * Created empty with no setter; getGroups returns this list so callers fill it in place.
     */
    private ArrayList<Group> groups = new ArrayList<>();

    public Match() {
    }

    public Match(String id) {
        // Sets only the id, which is enough for equals and hashCode to match the full club entry
        // with that id.
        setMatchId(id);
    }

    /**
     * club key ("idurl")
     */
    public String getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @Override
    public Team getDetail() {
        return detail;
    }

    public void setDetail(Team detail) {
        this.detail = detail;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }
}

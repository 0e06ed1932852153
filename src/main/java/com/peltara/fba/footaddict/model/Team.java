/*
 * League record built on Event: the id constructor stores its id through setMatchId, getLabel
 * gives the inherited name, and getMatches returns the live list, so callers' changes to it
 * persist.
 */
package com.peltara.fba.footaddict.model;

import java.util.ArrayList;

/**
 * A league (competition) and its clubs.
 */
public class Team extends Event {
    private boolean visible;
    private ArrayList<Match> matches = new ArrayList<>();

    public Team() {
    }

    public Team(String id) {
        setMatchId(id);
    }

    public String getLabel() {
        return getName();
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    public void clearArticles() {
        getArticles().clear();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

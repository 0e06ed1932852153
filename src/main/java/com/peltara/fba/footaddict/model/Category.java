/*
 * Holds a rubric with its sources (Player list) and tags (Section list); both lists are created
 * empty and filled in place through their getters. Identity rests on name, the server id: equals
 * and hashCode use only name, and two null names count as equal.
 */
package com.peltara.fba.footaddict.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A rubric: name holds the server id, code the display name. Equal when the ids are equal.
 */
public class Category implements Serializable {
    private String name;
    private String code;
    private ArrayList<Player> players = new ArrayList<>();
    private ArrayList<Section> sections = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        // Returns code, the same value as getCode.
        return code;
    }

    /**
     * the sources
     */
    public ArrayList<Player> getPlayers() {
        return players;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && (name == null ? ((Category) o).name == null : name.equals(((Category) o).name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}

package com.peltara.fba.footaddict.model;

import java.io.Serializable;

/**
 * An image of a source's article. Equal when the image urls are equal.
 */
public class ListEntry implements Serializable {
    private Player source;
    private String name;

    public ListEntry(Player source, String name) {
        this.source = source;
        this.name = name;
    }

    public Player getSource() {
        return source;
    }

    /**
     * image url
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListEntry && (name == null ? ((ListEntry) o).name == null : name.equals(((ListEntry) o).name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}

/*
 * Holds one tag's title, set through setTitle and serialized with its owner.
 */
package com.peltara.fba.footaddict.model;

import java.io.Serializable;

/**
 * A tag.
 */
public class Section implements Serializable {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }
}

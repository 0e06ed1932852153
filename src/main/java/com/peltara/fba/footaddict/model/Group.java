/*
 * Holds a club rubric's name and code, set through setters and serialized with its Match's groups
 * list.
 */
package com.peltara.fba.footaddict.model;

import java.io.Serializable;

/**
 * A rubric of a club.
 */
public class Group implements Serializable {
    private String name;
    private String code;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

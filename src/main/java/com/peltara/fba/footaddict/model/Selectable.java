package com.peltara.fba.footaddict.model;

/**
 * An entry of the right menu: an Event or a Placeholder.
 */
public interface Selectable {
    String getName();

    void setSelected(boolean selected);
}

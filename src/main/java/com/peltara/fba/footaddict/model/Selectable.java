package com.peltara.fba.footaddict.model;

/**
 * An entry of the right menu: an Event or a Placeholder.
 */
public interface Selectable {
    String getDate();

    void setSelected(boolean selected);
}

package com.peltara.fba.footaddict.model;

/**
 * A fixed right-menu entry, told apart by its label.
 */
public class Placeholder implements Selectable {
    private String label;
    private boolean selected;

    @Override
    public String getName() {
        return label;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

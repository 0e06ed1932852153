package com.peltara.fba.footaddict.model;

/**
 * A language choice: name string id, language code, flag drawable id (0 = none). Equal when the
 * labels are equal.
 */
public class LabeledValue {
    private int code;
    private String label;
    private int value;

    public LabeledValue(int code, String label, int value) {
        this.code = code;
        this.label = label;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LabeledValue && (label == null ? ((LabeledValue) o).label == null : label.equals(((LabeledValue) o).label));
    }

    @Override
    public int hashCode() {
        return label == null ? 0 : label.hashCode();
    }
}

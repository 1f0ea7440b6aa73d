package com.alderen.model;

/**
 * A school of the organization: its database key, its name, and whether it is the one chosen.
 */
public class School {

    private String key;
    private String name;
    private boolean checked;

    public School() {
    }

    /**
     * Leaves key null and checked false.
     */
    public School(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * False until setChecked is called.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

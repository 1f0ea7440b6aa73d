package com.alderen.badges;

/**
 * Badge counters of new student handbook files: those of the device's school and those of the whole
 * organization.
 */
public class StudentHandbook {

    private int bySchool;
    private int byOrganization;

    /**
     * Both counters are fixed at construction. There are no setters, so a new count needs a new
     * object.
     */
    public StudentHandbook(int bySchool, int byOrganization) {
        this.bySchool = bySchool;
        this.byOrganization = byOrganization;
    }

    public int getBySchool() {
        return bySchool;
    }

    public int getByOrganization() {
        return byOrganization;
    }
}

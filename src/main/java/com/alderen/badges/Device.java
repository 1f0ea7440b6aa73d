package com.alderen.badges;

/**
 * The record of one device under devices/organization/token: its badge counters, its platform
 * and its home school.
 */
public class Device {

    private Badges badges;
    private String platform;
    private String school_id;

    public Badges getBadges() {
        return badges;
    }

    public void setBadges(Badges badges) {
        this.badges = badges;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The accessors keep the underscore, so bean-style mapping sees the property as school_id,
     * matching the field.
     */
    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }
}

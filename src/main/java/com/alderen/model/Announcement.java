/*
 * Holds one announcement as strings set once by the constructor. Only the title, message and
 * update time are read back. The creation time and organization are stored with no getter.
 */
package com.alderen.model;

/**
 * One entry of the "announcements" node, with the values as read from the database.
 */
public class Announcement {
    private String created_at;
    private String message;
    private String organization_id;
    private String title;
    private String updated_at;

    public Announcement(String created_at, String message, String organization_id, String title, String updated_at) {
        this.created_at = created_at;
        this.message = message;
        this.organization_id = organization_id;
        this.title = title;
        this.updated_at = updated_at;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUpdatedAt() {
        return updated_at;
    }
}

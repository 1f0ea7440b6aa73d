/*
 * Set once by a twelve-argument constructor and exposed read-only. getViewType returns the header
 * or row number described above. itemType, organization, creation and update times are stored
 * without a getter.
 */
package com.alderen.model;

/**
 * One row of the news and events list: a section header (view type 1 news, 3 events), a news item
 * (2) or an event (4).
 */
public class ItemNewsEvent {
    private int viewType;
    private String itemType;
    private String created_at;
    private String description;
    private String organization_id;
    private String schedule;
    private String title;
    private String updated_at;
    private int rsvp;
    private String rsvpId;
    private long signUpCost;
    private String end_date;

    /**
     * rsvp and signUpCost are primitives, so every caller must pass a number, such as 0, even for
     * header rows. Neither can hold a missing value. The other ten arguments are strings in the
     * order shown.
     */
    public ItemNewsEvent(int viewType, String itemType, String created_at, String description, String organization_id, String schedule, String title, String updated_at, int rsvp, String rsvpId, long signUpCost, String endDate) {
        this.viewType = viewType;
        this.itemType = itemType;
        this.created_at = created_at;
        this.description = description;
        this.organization_id = organization_id;
        this.schedule = schedule;
        this.title = title;
        this.updated_at = updated_at;
        this.rsvp = rsvp;
        this.rsvpId = rsvpId;
        this.signUpCost = signUpCost;
        this.end_date = endDate;
    }

    public int getViewType() {
        return viewType;
    }

    public String getDescription() {
        return description;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getTitle() {
        return title;
    }

    public int getRsvp() {
        return rsvp;
    }

    public String getRsvpId() {
        return rsvpId;
    }

    public long getSignUpCost() {
        return signUpCost;
    }

    public String getEnd_date() {
        return end_date;
    }
}

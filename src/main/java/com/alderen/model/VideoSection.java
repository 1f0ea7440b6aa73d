package com.alderen.model;

import java.util.List;

/**
 * One node of "sections": a named group of requirement videos. The child list stays null until
 * videos are found for the section.
 */
public class VideoSection {
    private String childKey;
    private String created_at;
    private long order;
    private String organization_id;
    private String section;
    private String updated_at;
    /**
     * A raw List, so every read needs an unchecked cast.
     */
    private List childObjectList;

    public VideoSection(String childKey, String created_at, long order, String organization_id, String section,
                        String updated_at, List childObjectList) {
        this.childKey = childKey;
        this.created_at = created_at;
        this.order = order;
        this.organization_id = organization_id;
        this.section = section;
        this.updated_at = updated_at;
        this.childObjectList = childObjectList;
    }

    /**
     * The section's key in the database; videos name it in their section field.
     */
    public String getChildKey() {
        return childKey;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getOrder() {
        return order;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    /**
     * The section's name as shown.
     */
    public String getSection() {
        return section;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Can be null, and callers must check before iterating.
     */
    public List getChildObjectList() {
        return childObjectList;
    }

    public void setChildObjectList(List childObjectList) {
        this.childObjectList = childObjectList;
    }
}

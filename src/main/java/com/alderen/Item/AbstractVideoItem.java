package com.alderen.Item;

import android.support.v7.widget.RecyclerView;

import com.alderen.model.Video;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * Common base of the video list items: the id the item is made with, its title, the fields of the
 * section it shows or belongs to, and the video of a row. Items are equal when their ids are.
 */
public abstract class AbstractVideoItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {

    /**
     * Set only by the constructor and never changed, so equals and hashCode stay stable while the
     * item sits in a set or adapter.
     */
    private String id;
    String title;
    private String childKey;
    private String created_at;
    private String section;
    private long order;
    private String organization_id;
    private String updated_at;
    private Video video;

    public AbstractVideoItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setChildKey(String childKey) {
        this.childKey = childKey;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared. Title, section and video are ignored, and items of different
        // subclasses with the same id are equal. A null id throws here and in hashCode.
        return o instanceof AbstractVideoItem && id.equals(((AbstractVideoItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Debug text only, built from id, title and section.
        return "id=" + id + ", title=" + title + ", section=" + section + ", " + super.toString();
    }
}

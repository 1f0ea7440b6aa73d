package com.alderen.model;

/**
 * One requirement video of the "files/video" node, with the values as read from the database. The
 * file URL arrives with its last path segment already encoded.
 */
public class Video {
    private String created_at;
    private String description;
    private String file_url;
    private String file_name;
    private String image;
    private String image_url;
    private long order;
    private String organization_id;
    private String section;
    private String title;
    private String updated_at;
    private String school_id;
    /** True for a video shared by the organization's schools (no school_id). */
    private boolean shared;

    /**
     * Thirteen positional arguments. Keep them in field order, since neighboring Strings swap
     * silently.
     */
    public Video(String created_at, String description, String file_url, String file_name, String image,
                 String image_url, long order, String organization_id, String section, String title,
                 String updated_at, String school_id, boolean shared) {
        this.created_at = created_at;
        this.description = description;
        this.file_url = file_url;
        this.file_name = file_name;
        this.image = image;
        this.image_url = image_url;
        this.order = order;
        this.organization_id = organization_id;
        this.section = section;
        this.title = title;
        this.updated_at = updated_at;
        this.school_id = school_id;
        this.shared = shared;
    }

    public String getorganization_id() {
        return organization_id;
    }

    /**
     * Position of the video within its section.
     */
    public long getOrder() {
        return order;
    }

    /**
     * The key of the section the video belongs to.
     */
    public String getSection() {
        return section;
    }

    /**
     * Already encoded, so encoding it again would turn each % into %25.
     */
    public String getFileUrl() {
        return file_url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return image_url;
    }
}

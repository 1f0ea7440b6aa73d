/*
 * Holds one handbook file record as strings set once by the constructor. The URL, file name, title
 * and update time have getters. The creation time and organization are stored without one.
 */
package com.alderen.model;

/**
 * One handbook / school material file of the "files/handbook" node: where the document is and what
 * it is called.
 */
public class Handbook {
    private String created_at;
    private String file_url;
    private String file_name;
    private String organization_id;
    private String title;
    private String updated_at;

    /**
     * The argument order differs from Schedule's, which puts a description before the URL.
     */
    public Handbook(String created_at, String file_url, String file_name, String organization_id,
                    String title, String updated_at) {
        this.created_at = created_at;
        this.file_url = file_url;
        this.file_name = file_name;
        this.organization_id = organization_id;
        this.title = title;
        this.updated_at = updated_at;
    }

    public String getFileUrl() {
        return file_url;
    }

    public String getFileName() {
        return file_name;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updated_at;
    }
}

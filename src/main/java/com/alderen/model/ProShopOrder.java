package com.alderen.model;

/**
 * One item line of an invoice in the order history.
 */
public class ProShopOrder {

    private String title;

    /**
     * A no-argument constructor plus a setter, for building the object by reflection.
     */
    public ProShopOrder() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

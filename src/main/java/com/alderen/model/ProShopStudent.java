package com.alderen.model;

/**
 * One cart row of the local database: a shop item bought for one student.
 */
public class ProShopStudent {

    private String proShopItemId;
    private String title;
    private double price;
    private String student;

    /**
     * Set only through the constructor, and there are no setters.
     */
    public ProShopStudent(String proShopItemId, String title, double price, String student) {
        this.proShopItemId = proShopItemId;
        this.title = title;
        this.price = price;
        this.student = student;
    }

    public String getProShopItemId() {
        return proShopItemId;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getStudent() {
        return student;
    }
}

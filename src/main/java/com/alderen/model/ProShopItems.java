package com.alderen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One invoice of the order history: its date, its number (kept as itemId), the convenience fee
 * and the items ordered.
 */
public class ProShopItems {

    private String date;
    /**
     * Holds the invoice number.
     */
    private String itemId;
    private double conFee;
    /**
     * Starts as an empty list, so getList returns null only after setList(null).
     */
    private List<ProShopOrder> list = new ArrayList<>();

    public ProShopItems() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public double getConFee() {
        return conFee;
    }

    public void setConFee(double conFee) {
        this.conFee = conFee;
    }

    public List<ProShopOrder> getList() {
        return list;
    }

    public void setList(List<ProShopOrder> list) {
        this.list = list;
    }
}

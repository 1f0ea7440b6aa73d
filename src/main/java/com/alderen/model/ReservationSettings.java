/*
 * Base for the birthday and lesson offers. It holds the shared fields and parcels them; subclasses
 * add only a creator and named accessors for the prices. The write and read order is id, price
 * list, description, pdf, and both sides must stay in step.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An offer of a school that parents reserve through the reservation form: the record's key, its
 * packages, description and PDF.
 */
public abstract class ReservationSettings implements Parcelable {

    private String id;
    /**
     * Starts as an empty list so readTypedList has a list to fill. A settings object built without
     * prices therefore returns an empty list rather than null, though a subclass setter can still
     * store null.
     */
    protected List<Cost> prices = new ArrayList<>();
    private String description;
    private String pdf;

    public ReservationSettings() {
    }

    protected ReservationSettings(Parcel in) {
        id = in.readString();
        in.readTypedList(prices, Cost.CREATOR);
        description = in.readString();
        pdf = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeTypedList(prices);
        dest.writeString(description);
        dest.writeString(pdf);
    }
}

package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The birthday-party offer of a school: the record's key, its packages, description and PDF.
 */
public class BirthdaySettings implements Parcelable {

    private String id;
    private List<Cost> birthdayPrices = new ArrayList<>();
    private String description;
    private String pdf;

    public BirthdaySettings() {
    }

    protected BirthdaySettings(Parcel in) {
        id = in.readString();
        in.readTypedList(birthdayPrices, Cost.CREATOR);
        description = in.readString();
        pdf = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Cost> getBirthdayPrices() {
        return birthdayPrices;
    }

    public void setBirthdayPrices(List<Cost> birthdayPrices) {
        this.birthdayPrices = birthdayPrices;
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
        dest.writeTypedList(birthdayPrices);
        dest.writeString(description);
        dest.writeString(pdf);
    }

    public static final Creator<BirthdaySettings> CREATOR = new Creator<BirthdaySettings>() {
        @Override
        public BirthdaySettings createFromParcel(Parcel in) {
            return new BirthdaySettings(in);
        }

        @Override
        public BirthdaySettings[] newArray(int size) {
            return new BirthdaySettings[size];
        }
    };
}

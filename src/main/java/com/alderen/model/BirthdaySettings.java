/*
 * Exposes the shared package list of ReservationSettings under birthday names and supplies the
 * creator that rebuilds this subtype through the base parcel constructor. Adds no fields of its
 * own.
 */
package com.alderen.model;

import android.os.Parcel;

import java.util.List;

/**
 * The birthday-party offer of a school.
 */
public class BirthdaySettings extends ReservationSettings {

    public BirthdaySettings() {
    }

    protected BirthdaySettings(Parcel in) {
        super(in);
    }

    public List<Cost> getBirthdayPrices() {
        return prices;
    }

    public void setBirthdayPrices(List<Cost> birthdayPrices) {
        this.prices = birthdayPrices;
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

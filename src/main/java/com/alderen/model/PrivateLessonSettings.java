/*
 * Exposes the inherited package list under lesson-price names and provides the creator that
 * rebuilds this subtype through the base parcel constructor. The getter returns the held list
 * itself, so changing it changes the settings.
 */
package com.alderen.model;

import android.os.Parcel;

import java.util.List;

/**
 * The private-lesson offer of a school.
 */
public class PrivateLessonSettings extends ReservationSettings {

    public PrivateLessonSettings() {
    }

    protected PrivateLessonSettings(Parcel in) {
        super(in);
    }

    public List<Cost> getLessonPrices() {
        return prices;
    }

    public void setLessonPrices(List<Cost> lessonPrices) {
        this.prices = lessonPrices;
    }

    public static final Creator<PrivateLessonSettings> CREATOR = new Creator<PrivateLessonSettings>() {
        @Override
        public PrivateLessonSettings createFromParcel(Parcel in) {
            return new PrivateLessonSettings(in);
        }

        @Override
        public PrivateLessonSettings[] newArray(int size) {
            return new PrivateLessonSettings[size];
        }
    };
}

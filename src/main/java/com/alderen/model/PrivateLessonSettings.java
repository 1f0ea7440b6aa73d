package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The private-lesson offer of a school: the record's key, its packages, description and PDF.
 */
public class PrivateLessonSettings implements Parcelable {

    private String id;
    private List<Cost> lessonPrices = new ArrayList<>();
    private String description;
    private String pdf;

    public PrivateLessonSettings() {
    }

    protected PrivateLessonSettings(Parcel in) {
        id = in.readString();
        in.readTypedList(lessonPrices, Cost.CREATOR);
        description = in.readString();
        pdf = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Cost> getLessonPrices() {
        return lessonPrices;
    }

    public void setLessonPrices(List<Cost> lessonPrices) {
        this.lessonPrices = lessonPrices;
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
        dest.writeTypedList(lessonPrices);
        dest.writeString(description);
        dest.writeString(pdf);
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

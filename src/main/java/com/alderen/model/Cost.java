/*
 * Carries a package title and amount between screens as a Parcelable. The amount is a boxed Long,
 * so it may be null. writeValue and readValue keep that null through the parcel, which writeLong
 * could not.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One priced package of a birthday party or private lesson: its title and amount in dollars.
 */
public class Cost implements Parcelable {

    private String priceTitle;
    private Long amount;

    public Cost(String priceTitle, Long amount) {
        this.priceTitle = priceTitle;
        this.amount = amount;
    }

    protected Cost(Parcel in) {
        priceTitle = in.readString();
        // Reads in the same order writeToParcel writes: the title first, then the amount.
        amount = (Long) in.readValue(Long.class.getClassLoader());
    }

    public String getPriceTitle() {
        return priceTitle;
    }

    public Long getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(priceTitle);
        dest.writeValue(amount);
    }

    public static final Creator<Cost> CREATOR = new Creator<Cost>() {
        @Override
        public Cost createFromParcel(Parcel in) {
            return new Cost(in);
        }

        @Override
        public Cost[] newArray(int size) {
            return new Cost[size];
        }
    };
}

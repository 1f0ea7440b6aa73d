/*
 * Stores the four fee values as plain doubles and carries them between screens as a Parcelable. No
 * fee is computed here; callers read the values and do the arithmetic. The no-argument constructor
 * leaves every value at 0.0.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The shop's fee settings: the convenience fee as a fixed dollar amount or a percentage, and
 * Stripe's fixed and percentage fees that the total is grossed up by.
 */
public class ProShopSettings implements Parcelable {

    private double settingDollarAmount;
    private double settingPercentage;
    private double stripeDollarAmount;
    private double stripePercentage;

    public ProShopSettings() {
    }

    /**
     * Reads the four doubles in exactly the order writeToParcel writes them. A new field must go
     * at the same position in both methods, or every value after it shifts.
     */
    protected ProShopSettings(Parcel in) {
        settingDollarAmount = in.readDouble();
        settingPercentage = in.readDouble();
        stripeDollarAmount = in.readDouble();
        stripePercentage = in.readDouble();
    }

    public double getSettingDollarAmount() {
        return settingDollarAmount;
    }

    public void setSettingDollarAmount(double settingDollarAmount) {
        this.settingDollarAmount = settingDollarAmount;
    }

    public double getSettingPercentage() {
        return settingPercentage;
    }

    public void setSettingPercentage(double settingPercentage) {
        this.settingPercentage = settingPercentage;
    }

    public double getStripeDollarAmount() {
        return stripeDollarAmount;
    }

    public void setStripeDollarAmount(double stripeDollarAmount) {
        this.stripeDollarAmount = stripeDollarAmount;
    }

    public double getStripePercentage() {
        return stripePercentage;
    }

    public void setStripePercentage(double stripePercentage) {
        this.stripePercentage = stripePercentage;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(settingDollarAmount);
        dest.writeDouble(settingPercentage);
        dest.writeDouble(stripeDollarAmount);
        dest.writeDouble(stripePercentage);
    }

    public static final Creator<ProShopSettings> CREATOR = new Creator<ProShopSettings>() {
        @Override
        public ProShopSettings createFromParcel(Parcel in) {
            return new ProShopSettings(in);
        }

        @Override
        public ProShopSettings[] newArray(int size) {
            return new ProShopSettings[size];
        }
    };
}

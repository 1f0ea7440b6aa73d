/*
 * Data holder for one shop item, filled through setters and carried between screens as a
 * Parcelable. Price and quantity are kept as text, so readers parse them: the adapter reads price
 * with Double.valueOf and writes quantity as a count string. writeToParcel and the Parcel
 * constructor handle the same fifteen fields in the same order. conFee goes through writeValue and
 * readValue so that null survives, while itemCount is a plain long.
 */
package com.alderen.proshop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shop item as listed for the school, or one line of a receipt. Quantity is the number of
 * cart rows held for it on this device; itemCount is the number ordered on an invoice.
 */
public class ProShopItem implements Parcelable {

    private String item_id;
    /**
     * Holds a count as text, for example "3". The adapter displays it as-is and overwrites it
     * after each add or remove with the number of stored rows.
     */
    private String quantity;
    private String createdAt;
    private String deletedAt;
    private String description;
    private String imageName;
    private String imageUrl;
    private String organizationId;
    /**
     * A decimal kept as text. Double.valueOf("12.5") gives 12.5, which the adapter shows as
     * "$12.50". A null or non-numeric price throws when parsed.
     */
    private String price;
    private String schoolId;
    private String title;
    private String updatedAt;
    private String invoiceNumber;
    /**
     * Boxed, so it can be null. The parcel code keeps that null through writeValue and readValue.
     */
    private Double conFee;
    /**
     * A primitive, so it is 0 until setItemCount is called and can never be null.
     */
    private long itemCount;

    /**
     * Gives an empty item: every string and conFee are null and itemCount is 0 until the setters
     * run.
     */
    public ProShopItem() {
    }

    /**
     * The reads must mirror writeToParcel field for field. A new field has to go in at the same
     * position in both, or every value after it shifts to the wrong field.
     */
    protected ProShopItem(Parcel in) {
        item_id = in.readString();
        quantity = in.readString();
        createdAt = in.readString();
        deletedAt = in.readString();
        description = in.readString();
        imageName = in.readString();
        imageUrl = in.readString();
        organizationId = in.readString();
        price = in.readString();
        schoolId = in.readString();
        title = in.readString();
        updatedAt = in.readString();
        invoiceNumber = in.readString();
        // readValue returns null when writeValue stored null, and otherwise a Double.
        conFee = (Double) in.readValue(Double.class.getClassLoader());
        itemCount = in.readLong();
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public Double getConFee() {
        return conFee;
    }

    public void setConFee(Double conFee) {
        this.conFee = conFee;
    }

    public long getItemCount() {
        return itemCount;
    }

    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(quantity);
        dest.writeString(createdAt);
        dest.writeString(deletedAt);
        dest.writeString(description);
        dest.writeString(imageName);
        dest.writeString(imageUrl);
        dest.writeString(organizationId);
        dest.writeString(price);
        dest.writeString(schoolId);
        dest.writeString(title);
        dest.writeString(updatedAt);
        dest.writeString(invoiceNumber);
        // writeValue stores a type marker before the value, which is what lets a null conFee be
        // written and read back.
        dest.writeValue(conFee);
        dest.writeLong(itemCount);
    }

    /**
     * Android looks up this exact static name to rebuild items, and arrays of items, from a
     * Parcel, for example when an item travels in a Bundle.
     */
    public static final Creator<ProShopItem> CREATOR = new Creator<ProShopItem>() {
        @Override
        public ProShopItem createFromParcel(Parcel in) {
            return new ProShopItem(in);
        }

        @Override
        public ProShopItem[] newArray(int size) {
            return new ProShopItem[size];
        }
    };
}

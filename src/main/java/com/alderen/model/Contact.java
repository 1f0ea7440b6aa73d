/*
 * Holds one contact record, filled through a fifteen-argument constructor in the order the fields
 * are declared, with no setters. Getters return the address lines, city, state, zip, phone, email,
 * location and coordinates. The id, school, organization, creation and update times are stored but
 * never returned.
 */
package com.alderen.model;

/**
 * One entry of the "contacts" node: a school or organization location with its address, phone,
 * email and map coordinates. All values are kept as read from the database.
 */
public class Contact {
    private String contactId;
    private String address;
    private String address_second;
    private String city;
    private String created_at;
    private String email;
    /**
     * The coordinates stay strings, so a caller that maps them must parse them and handle null or
     * non-numeric text.
     */
    private String latitude;
    private String longitude;
    private String location;
    private String organization_id;
    private String phone;
    private String state;
    private String updated_at;
    private String zip;
    private String school_id;

    /**
     * Every argument is a String, so two swapped arguments still compile. Callers must match this
     * exact order.
     */
    public Contact(String contactId, String address, String address_second, String city, String created_at,
                   String email, String latitude, String longitude, String location, String organization_id,
                   String phone, String state, String updated_at, String zip, String school_id) {
        this.contactId = contactId;
        this.address = address;
        this.address_second = address_second;
        this.city = city;
        this.created_at = created_at;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.organization_id = organization_id;
        this.phone = phone;
        this.state = state;
        this.updated_at = updated_at;
        this.zip = zip;
        this.school_id = school_id;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_second() {
        return address_second;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }
}

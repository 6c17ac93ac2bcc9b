/*
 * A plain bean: each setter stores its argument as given and each getter returns it, with no
 * copying, validation or defaults, so any field stays null until it is set or filled in by
 * deserialisation.
 */
package com.tortevex.app.model;

/**
 * Contact data and opening times of the distributor that sold the chip with this serial. Stored
 * as a list by Gson, so the field names must stay.
 */
public class DistributorInfo {
    /**
     * Matched against a chip serial; nothing here checks its format.
     */
    private String serial;
    private String company;
    private String address;
    /**
     * Kept as text, so a postcode with leading zeros such as 01067 survives unchanged.
     */
    private String zip;
    private String city;
    private String country;
    private String website;
    private String email;
    /**
     * Kept as text, so a leading plus sign and zeros are preserved.
     */
    private String phone;
    /**
     * Single object holding the opening times, possibly null.
     */
    private OpeningTime bussinessHours;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Null when the server sent no opening times.
     */
    public OpeningTime getBussinessHours() {
        return bussinessHours;
    }

    /**
     * Accepts null, which getBussinessHours then returns as is.
     */
    public void setBussinessHours(OpeningTime bussinessHours) {
        this.bussinessHours = bussinessHours;
    }
}

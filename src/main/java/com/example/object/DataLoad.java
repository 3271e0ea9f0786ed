/*
 * Plain holder for one number's display data: name, image, country code and number, plus a found
 * flag. Setters store values as given, with no checks.
 */
package com.example.object;

public class DataLoad {
    String name;
    String image;
    String countryCode;
    String phoneNumber;
    /**
     * Starts false, so a record never marked reads as not found.
     */
    boolean contactFound;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isContactFound() {
        return contactFound;
    }

    public void setContactFound(boolean contactFound) {
        this.contactFound = contactFound;
    }
}

/*
 * A number and country code fixed at construction, with a name and apiResponce that start as empty
 * strings rather than null and are filled in later through their setters. No equals is defined, so
 * lists compare entries by identity.
 */
package com.example.object;

public class SearchCallHistory {
    String phonenumber;
    String countryCode;
    String name;
    String apiResponce;

    /** A number not yet looked up. */
    public SearchCallHistory(String phonenumber, String countryCode) {
        this.phonenumber = phonenumber;
        this.countryCode = countryCode;
        name = "";
        apiResponce = "";
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiResponce() {
        return apiResponce;
    }

    public void setApiResponce(String apiResponce) {
        this.apiResponce = apiResponce;
    }
}

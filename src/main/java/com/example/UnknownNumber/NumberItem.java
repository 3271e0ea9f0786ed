package com.example.UnknownNumber;

/** A call history number that no saved contact holds, queued for UnknownCallerService's lookup. */
public class NumberItem {
    public boolean processed;
    String name, phoneNumber, countryCode;

    public NumberItem(String name, String phoneNumber, String countryCode) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

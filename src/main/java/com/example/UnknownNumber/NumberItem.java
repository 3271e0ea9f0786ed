package com.example.UnknownNumber;

/** Skeleton: filled in by its issue. */
public class NumberItem {
    public boolean processed;
    String name = "", phoneNumber, countryCode;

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

package com.pelmelin.model;

public class ContactInfo {
    String name;
    String phone;
    String email;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // A location point is stored with its latitude, longitude and time in name, phone and email.
    public String getLatitude() {
        return name;
    }

    public String getLongitude() {
        return phone;
    }

    public String getTimestamp() {
        return email;
    }
}

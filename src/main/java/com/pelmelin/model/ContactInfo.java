/*
 * Holds one location fix as text, latitude, longitude and a timestamp, through plain accessors
 * with no parsing or checks.
 */
package com.pelmelin.model;

public class ContactInfo {
    String latitude;
    String longitude;
    String timestamp;
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

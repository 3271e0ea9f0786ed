/*
 * Describes one phone contact as kept locally: number, country code and name, the matched user's
 * ids, push id and photo, a numeric status and gender, and flags for registration, favourite and
 * blocking. The push handler reads status and blocked to decide how to treat a location request,
 * and rewrites the ids, flags and status when the contact joins.
 */
package com.pelmelin.model;

public class TrackedContact {

    String phoneNumber;
    String name;
    String countryCode;
    String oneSignalId;
    String photoUrl;
    String userId;
    String contactId;
    /**
     * Besides the values noted on setStatus, the push handler ignores requests from a contact with
     * status 3; any other value lets the request notification be displayed.
     */
    int status;
    /**
     * A contact that joins is given gender 1 by the push handler.
     */
    int gender;
    boolean registered;
    boolean favorite;
    boolean blocked;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getStatus() {
        return status;
    }
    //status = 1   pending
    //status = 2   accept (always)
    public void setStatus(int status) {
        this.status = status;
    }

    public String getOneSignalId() {
        return oneSignalId;
    }

    public void setOneSignalId(String oneSignalId) {
        this.oneSignalId = oneSignalId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phone) {this.phoneNumber = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {this.countryCode = countryCode;}



}

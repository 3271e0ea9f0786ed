/*
 * Mutable record that pairs a device contact (id, name, number, picture, email, location) with
 * Facebook details (id, name, picture URL). It also carries a list of FacebookSuggestionData and a
 * selection flag. Nothing here checks that the contact half and the Facebook half belong together
 * or that the suggestion list is non-empty. Every accessor only stores or returns its field.
 */
package com.example.object;

import java.util.ArrayList;

public class FbAndContactsDataToMerge {

    private String contactName;
    private String facebookName;
    private String contactNumber;
    private String contactId;
    private String facebookId;
    private String fbProfilePicUrl;
    private String userEmail;
    private String contactProfilePic;
    /**
     * The getter and setter pass this list by reference, so edits a caller makes to it show up
     * here; it is null until set.
     */
    private ArrayList<FacebookSuggestionData> suggestionList;
    private String location;
    /**
     * Unlike the private fields, this one is package-private, so classes in com.example.object can
     * bypass isChecked and setChecked; it defaults to false.
     */
    boolean checked;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getContactProfilePic() {
        return contactProfilePic;
    }

    public void setContactProfilePic(String contactProfilePic) {
        this.contactProfilePic = contactProfilePic;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFbProfilePicUrl() {
        return fbProfilePicUrl;
    }

    public void setFbProfilePicUrl(String fbProfilePicUrl) {
        this.fbProfilePicUrl = fbProfilePicUrl;
    }

    public ArrayList<FacebookSuggestionData> getSuggestionList() {
        return suggestionList;
    }

    public void setSuggestionList(ArrayList<FacebookSuggestionData> suggestionList) {
        this.suggestionList = suggestionList;
    }
}

/*
 * Mutable bean that groups a contact's identifying text fields, two picture references, a
 * selection flag and two collections: a ContactData list and an integer-keyed map of string lists.
 * It has no logic, so every getter returns exactly what the matching setter last stored, or the
 * Java default (null, 0 or false) if that setter was never called. The fields are package-private,
 * so classes in com.example.object can also read and write them without the accessors.
 */
package com.example.object;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public class DuplicateContactsData {

    String contactId;
    String account;
    String accountType;
    String email;
    String userName;
    String phoneNumber;
    /**
     * Stored separately from duplicateContacts; nothing here keeps it equal to that list's size,
     * so callers must set both.
     */
    int totalContacts;
    /**
     * The getter and setter pass this list by reference, so a caller that adds or removes entries
     * changes this object directly.
     */
    ArrayList<ContactData> duplicateContacts;
    boolean checked;
    String userProfilePicUrl;
    Uri userProfilePicUri;
    /**
     * Also shared by reference through its getter and setter, and null until set.
     */
    HashMap<Integer, ArrayList<String>> allNumbersWithType;

    public HashMap<Integer, ArrayList<String>> getAllNumbersWithType() {
        return allNumbersWithType;
    }

    public void setAllNumbersWithType(HashMap<Integer, ArrayList<String>> allNumbersWithType) {
        this.allNumbersWithType = allNumbersWithType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getUserProfilePicUrl() {
        return userProfilePicUrl;
    }

    public void setUserProfilePicUrl(String userProfilePicUrl) {
        this.userProfilePicUrl = userProfilePicUrl;
    }


    public Uri getUserProfilePicUri() {
        return userProfilePicUri;
    }

    public void setUserProfilePicUri(Uri userProfilePicUri) {
        this.userProfilePicUri = userProfilePicUri;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    public ArrayList<ContactData> getDuplicateContacts() {
        return duplicateContacts;
    }

    public void setDuplicateContacts(ArrayList<ContactData> duplicateContacts) {
        this.duplicateContacts = duplicateContacts;
    }

}

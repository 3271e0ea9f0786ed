/*
 * Mutable record of one vCard-style contact: first, middle and last names, a separate full name,
 * work, home and mobile numbers, an email, and a selection flag that starts false.
 */
package com.example.object;

public class VCard {

    /**
     * All fields are package-private, so code in com.example.object can read or write them without
     * going through the accessors.
     */
    String firstName;
    String lastName;
    String middleName;
    /**
     * Stored on its own; nothing here builds it from the first, middle and last names or keeps it
     * in step with them.
     */
    String fullName;
    String workNumber;
    String homeNumber;
    String mobileNumber;
    String email;
    /**
     * Selection state for list screens, false for a new instance until setChecked changes it.
     */
    boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(String workNumber) {
        this.workNumber = workNumber;
    }

    public String getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(String homeNumber) {
        this.homeNumber = homeNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}

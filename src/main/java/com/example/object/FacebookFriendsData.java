/*
 * Mutable record for one Facebook friend entry: an id, a picture URL, a display name, separate
 * first and last names, and a selection flag that starts false.
 */
package com.example.object;

public class FacebookFriendsData {

    String fbId;
    String profilePicUrl;
    boolean checked;
    /**
     * The display name is its own field; setting firstName or lastName never changes it, and it
     * never changes them.
     */
    String name;
    String firstName;
    String lastName;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}

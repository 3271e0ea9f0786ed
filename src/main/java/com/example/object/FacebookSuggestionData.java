/*
 * Plain holder for one suggested Facebook profile: its id, its name and a picture string, each
 * null until its setter is called, with no other behavior.
 */
package com.example.object;

public class FacebookSuggestionData {

    String facebookId;
    String facebookName;
    String fbProfilePicture;

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getFbProfilePicture() {
        return fbProfilePicture;
    }

    public void setFbProfilePicture(String fbProfilePicture) {
        this.fbProfilePicture = fbProfilePicture;
    }
}

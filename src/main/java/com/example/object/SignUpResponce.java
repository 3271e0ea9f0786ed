package com.example.object;

import com.google.gson.annotations.SerializedName;

/** The sign-up answer: status_code 1 or 15 is a success, and info holds the new account. */
public class SignUpResponce {
    @SerializedName("status_code")
    public int statusCode;
    public String msg;
    public Info info;

    public static class Info {
        public String userId;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String gender;
        public String countryCode;
        public String phone;
        public String deviceToken;
        public String userToken;
        public String displayName;
        public String profilePic;
    }
}

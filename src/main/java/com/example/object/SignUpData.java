/*
 * Plain holder for sign-up and profile fields, named in snake_case; with no @SerializedName here,
 * Gson, if used on it, would take those names as JSON keys as they stand. Every field starts null,
 * and setters store values without checks or trimming.
 */
package com.example.object;

public class SignUpData {
    String user_id;
    String user_token;
    /**
     * email, password, last_name, gender, the three device fields and location have setters but no
     * getters, so other code can write them but not read them back directly.
     */
    String email;
    String password;
    String first_name;
    String last_name;
    String gender;
    /**
     * Country code and phone are held apart, as ContactData holds countryCode and phonenumber.
     */
    String country_code;
    String phone;
    String device_token;
    String device_id;
    String device_type;
    String displayname;
    String profile_pic;
    String location;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

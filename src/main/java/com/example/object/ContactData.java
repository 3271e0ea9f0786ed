/*
 * Holds one contact's identity, numbers, place, account and work details behind plain getters and
 * setters that store what they are given, with no checks. Only equals and hashCode carry logic:
 * both look at the phone number, and equals also at the country code, so list lookups with
 * contains() treat two records as one whenever those match, whatever the name, date or other
 * fields.
 */
package com.example.object;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One contact of the stored lists (Gson JSON in the preferences, so the field names are the stored
 * keys). The picture Uri is transient: neither Gson nor serialization can keep it.
 */
public class ContactData implements Serializable {
    /**
     * Two fixed tags exposed for other classes; nothing in this class reads them.
     */
    public static final String API_SEARCHED_CONTACT = "searched_contact";
    public static final String CONTACT_BOOK_CONTACT = "contact_book_contact";

    String name;
    String phonenumber;
    String countryCode;
    String contactID;
    String email;
    String photoId;
    transient Uri profilePic;
    String simname;
    String location;
    String country;
    String state;
    String time;
    String flag;
    /**
     * lat and longi start at 0.0 until set.
     */
    double lat;
    double longi;
    String account;
    String accountType;
    String company;
    String jobTitle;
    String originalNumber;
    /**
     * Numbers grouped under an Integer key, each key holding a list; null until set.
     */
    HashMap<Integer, ArrayList<String>> allNumbersWithType;
    /**
     * checked and availableOnWhatsApp start false; availableOnWhatsApp has a setter but no getter.
     */
    boolean checked;
    boolean availableOnWhatsApp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public Uri getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(Uri profilePic) {
        this.profilePic = profilePic;
    }

    public String getSimname() {
        return simname;
    }

    public void setSimname(String simname) {
        this.simname = simname;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public void setOriginalNumber(String originalNumber) {
        this.originalNumber = originalNumber;
    }

    public HashMap<Integer, ArrayList<String>> getAllNumbersWithType() {
        return allNumbersWithType;
    }

    public void setAllNumbersWithType(HashMap<Integer, ArrayList<String>> allNumbersWithType) {
        this.allNumbersWithType = allNumbersWithType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setAvailableOnWhatsApp(boolean availableOnWhatsApp) {
        this.availableOnWhatsApp = availableOnWhatsApp;
    }

    /**
     * The same number and country code, as SearchHistory.equals has it: with an empty own country
     * code the number alone must match.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof, not a class match, so a CallLogData can equal a ContactData with the same
        // number and code.
        if (!(obj instanceof ContactData)) {
            return false;
        }
        ContactData other = (ContactData) obj;
        // TextUtils.equals treats two null numbers as equal. The code test runs on this object's
        // code only, so the result can depend on direction: with numbers alike, code "" on this
        // side and "44" on the other gives true, while the swapped call gives false.
        // ArrayList.contains(o) calls o.equals on each element, so the searched item decides.
        return TextUtils.equals(phonenumber, other.phonenumber)
                && (TextUtils.isEmpty(countryCode) || countryCode.equals(other.countryCode));
    }

    @Override
    public int hashCode() {
        // Only the number feeds the hash, so objects equal by equals, which needs the same number,
        // always share a hash; a null number hashes to 0.
        return phonenumber == null ? 0 : phonenumber.hashCode();
    }
}

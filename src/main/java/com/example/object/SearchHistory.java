/*
 * Serializable record of a searched number with its name, image and country code. The fields are
 * public, so the accessors are optional. toString prints all four fields. equals compares against
 * ContactData entries, not against other SearchHistory objects.
 */
package com.example.object;

import java.io.Serializable;

public class SearchHistory implements Serializable {
    public String Name;
    public String Number;
    public String image;
    public String CountryCode;

    @Override
    public String toString() {
        return "SearchHistory{" +
                "Name='" + Name + '\'' +
                ", Number='" + Number + '\'' +
                ", image='" + image + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                '}';
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    /**
     * Returns true only for a ContactData whose phone number equals Number. When CountryCode is
     * empty, the number alone decides; otherwise the country codes must also match. For example,
     * Number "123" with CountryCode "" matches any ContactData whose phone number is "123".
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ContactData) {
            if (this.getCountryCode().equals("")) {
                return this.getNumber().equals(((ContactData) obj).getPhonenumber());
            } else {
                if (this.getNumber().equals(((ContactData) obj).getPhonenumber())) {
                    return this.getCountryCode().equals(((ContactData) obj).getCountryCode());
                }
                return false;
            }

        } else {
            return false;
        }
    }

}

/*
 * One state with its contacts; the list is kept as given, not copied. Being Serializable needs
 * each ContactData to serialize too, which that class declares.
 */
package com.example.object;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationData implements Serializable {
    String state;
    ArrayList<ContactData> contactDatas;

    public LocationData(String state, ArrayList<ContactData> contactDatas) {
        this.state = state;
        this.contactDatas = contactDatas;
    }

    public String getState() {
        return state;
    }

    public ArrayList<ContactData> getContactDatas() {
        return contactDatas;
    }
}

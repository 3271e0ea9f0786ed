package com.example.adapter;

import android.app.Activity;

import com.example.fragment.ContactsFragment;
import com.example.object.ContactData;

import java.util.ArrayList;

/** Skeleton: issue 7 joins this to an existing list adapter. */
public class ContactAdapter extends ContactAdapter2 {
    public ContactAdapter(Activity activity) {
        super(activity);
    }

    public void setContactsFragment(ContactsFragment fragment) {
    }

    public void setContactList(ArrayList<ContactData> list) {
    }

    public void updateContacts(ArrayList<ContactData> list) {
    }

    public void filterContacts(String text) {
    }
}

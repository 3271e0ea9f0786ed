/*
 * Holds an account's id, name and type with the contacts under it. The list starts empty and the
 * getter returns the list itself, so callers fill it by adding to what getContactsList gives.
 */
package com.example.object;

import java.util.ArrayList;

public class AccountsInfo {
    String accountId;
    String accountName;
    String accountType;
    ArrayList<ContactData> contactsList;

    public AccountsInfo(String accountId, String accountName, String accountType) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.accountType = accountType;
        this.contactsList = new ArrayList<ContactData>();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public ArrayList<ContactData> getContactsList() {
        return contactsList;
    }
}

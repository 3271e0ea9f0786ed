package com.example.object;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactDataTest {

    private static ContactData contact(String number, String countryCode) {
        ContactData contact = new ContactData();
        contact.setPhonenumber(number);
        contact.setCountryCode(countryCode);
        return contact;
    }

    @Test
    public void aContactIsKnownByNumberAndCountryCode() {
        assertTrue(Collections.singletonList(contact("2125550123", "1")).contains(contact("2125550123", "1")));
        assertFalse(Collections.singletonList(contact("2125550123", "44")).contains(contact("2125550123", "1")));
        assertFalse(Collections.singletonList(contact("2125550124", "1")).contains(contact("2125550123", "1")));
    }

    @Test
    public void withoutOwnCountryCodeTheNumberAloneCounts() {
        assertTrue(Collections.singletonList(contact("2125550123", "1")).contains(contact("2125550123", "")));
        assertFalse(Collections.singletonList(contact("2125550124", "1")).contains(contact("2125550123", "")));
    }
}

/**
 * Stand-in for hbb20's CountryCodePicker (every served version needs AndroidX): a view showing the
 * selected country, whose name codes and phone codes come from libphonenumber. The default country
 * is the device's.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends RelativeLayout {
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    private final TextView selectedView;
    private final String defaultNameCode;
    private String selectedNameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedView = new TextView(context);
        addView(selectedView);
        String country = Locale.getDefault().getCountry();
        // Layout attributes such as ccp_defaultNameCode are ignored and only passed on to
        // RelativeLayout. The default comes from the device locale alone, falling back to US,
        // whereas the real picker can take it from the layout.
        defaultNameCode = phoneNumberUtil.getSupportedRegions().contains(country) ? country : "US";
        select(defaultNameCode);
    }

    public String getDefaultCountryNameCode() {
        return defaultNameCode;
    }

    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    public String getSelectedCountryCode() {
        return String.valueOf(phoneNumberUtil.getCountryCodeForRegion(selectedNameCode));
    }

    public void setCountryForPhoneCode(int countryCode) {
        select(phoneNumberUtil.getRegionCodeForCountryCode(countryCode));
    }

    public void setCountryForNameCode(String countryNameCode) {
        select(countryNameCode.toUpperCase(Locale.US));
    }

    /** An unknown country selects the default one. */
    private void select(String nameCode) {
        selectedNameCode = phoneNumberUtil.getSupportedRegions().contains(nameCode) ? nameCode : defaultNameCode;
        selectedView.setText(selectedNameCode + " +" + getSelectedCountryCode());
    }
}

package com.example.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelmelin.utils.PreferenceManager;

/**
 * Receives the phone's call states: a ringing or outgoing call shows BeforeCallStartDialog, the end
 * of the call shows CallEndDialogService and starts GetContactHistoryDetailService. Where the app
 * may not draw over other apps, DisplayCallDialogueActivity shows the card instead.
 */
public class CallStateReceiver extends BroadcastReceiver {

    //number of the call in progress, kept for the end of the call
    static String callNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            callNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            showCard(context, BeforeCallStartDialog.class);
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            showCard(context, BeforeCallStartDialog.class);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && callNumber != null) {
            context.stopService(new Intent(context, BeforeCallStartDialog.class));
            showCard(context, CallEndDialogService.class);
            context.startService(new Intent(context, GetContactHistoryDetailService.class));
            callNumber = null;
        }
    }

    private void showCard(Context context, Class<?> card) {
        if (callNumber == null)
            return;
        String[] split = splitNumber(context, callNumber);
        Intent intent = new Intent().putExtra("number", split[1]).putExtra("cc", split[0]);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))
            context.startService(intent.setClass(context, card));
        else
            context.startActivity(intent.setClass(context, DisplayCallDialogueActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Splits a caller's or a text's number into its country code and number: "+15551234567" gives
     * "1" and "5551234567", a local number keeps its digits and takes the stored default country code.
     */
    public static String[] splitNumber(Context context, String number) {
        String phoneNumber = number.replaceAll("[^0-9]", "");
        String countryCode = PreferenceManager.getStoredString(context, "param_valid_defaultcountry_code");
        if (number.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber phNumber = PhoneNumberUtil.getInstance().parse(number.trim(), "");
                countryCode = String.valueOf(phNumber.getCountryCode());
                phoneNumber = String.valueOf(phNumber.getNationalNumber());
            } catch (Exception e) {
                countryCode = "";
                phoneNumber = number;
            }
        }
        return new String[]{countryCode, phoneNumber};
    }
}

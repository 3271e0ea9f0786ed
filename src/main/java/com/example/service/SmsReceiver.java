package com.example.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelmelin.utils.PreferenceManager;

import java.util.Date;

public abstract class SmsReceiver extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {
        // Only the SMS_RECEIVED broadcast is handled; other actions are ignored.
        if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

            // Retrieves a map of extended data from the intent.
            final Bundle bundle = intent.getExtras();
            try {
                if (bundle != null) {
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages=new SmsMessage[pdusObj.length];
                    String phoneNumber=null;
                    String smsText="";
                    String countryCode="";
                    // A long message comes in several parts from one sender; their bodies are
                    // joined in order and passed on once.
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        phoneNumber=messages[i].getOriginatingAddress();
                        smsText+=messages[i].getMessageBody();
                        Log.e("msg_from",""+phoneNumber);
                        // Numbers in +E.164 form are split into country code and national
                        // number, e.g. "+15551234567" gives "1" and "5551234567"; a parse
                        // failure leaves the raw address and an empty code.
                        if(phoneNumber.startsWith("+"))
                        {
                            try {
                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                Phonenumber.PhoneNumber phNumber=phoneUtil.parse(phoneNumber.trim(), "");
                                countryCode=String.valueOf(phNumber.getCountryCode());
                                try{
                                    phoneNumber=String.valueOf(phNumber.getNationalNumber());
                                }
                                catch (Exception ex){
                                }
                            }
                            catch (Exception e){

                            }
                        }else{
                            // Local numbers keep only their digits and take the stored default
                            // country code.
                            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                            countryCode=PreferenceManager.getStoredString(context, "param_valid_defaultcountry_code");
                        }

                        // An alphanumeric sender strips to "", so the original address is
                        // restored.
                        if(phoneNumber.equals(""))
                            phoneNumber=messages[i].getOriginatingAddress();
                    }

                    notifySmsReceived(context, phoneNumber, countryCode, smsText);

                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    protected void onSmsReceived(Context context, String phonenumber, String countryCode, String smsText, Date dateReceived)
    {

    }

    public void notifySmsReceived(Context context, String phonenumber, String countryCode, String smsText)
    {
        onSmsReceived(context, phonenumber, countryCode, smsText, new Date());
    }
}

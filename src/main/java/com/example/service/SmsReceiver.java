package com.example.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;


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
                        // Split as a call's number is: "+15551234567" gives "1" and "5551234567";
                        // a parse failure leaves the raw address and an empty code.
                        String[] split = CallStateReceiver.splitNumber(context, phoneNumber);
                        countryCode = split[0];
                        phoneNumber = split[1];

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

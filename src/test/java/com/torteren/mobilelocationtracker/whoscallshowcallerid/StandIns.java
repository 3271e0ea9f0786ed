package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import android.content.pm.Signature;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ContactsProviderStandIn;
import standin.StandInServer;

/** Starts what the app talks to on this machine, before the app starts: the stand-in server and the phone's providers. */
public class StandIns {
    public static String start() throws Exception {
        providers();
        // An installed app is signed; Robolectric's package has no signature until given one.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("0123456789abcdef")};
        // The support library's LocalBroadcastManager outlives a test's app: the next app starts with none of its receivers.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        return StandInServer.start(0);
    }

    /** Registers the phone's contacts and call log (empty) with Robolectric; each test's host needs it anew. */
    public static void providers() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, CallLog.AUTHORITY);
    }
}

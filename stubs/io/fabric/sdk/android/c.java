/** Stand-in for Fabric under its shrunk name c, as the code calls it: a(context, kits) is Fabric.with; j() is inherited. */
package io.fabric.sdk.android;

import android.content.Context;

public class c extends Fabric {
    public static void a(Context context, Kit... kits) {
        with(context, kits);
    }
}

/** Stand-in for the ad manager com.ads.AdManager (an ad service): interstitial and native ads show nothing. */
package com.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManager {
    public AdManager(Context context) {
    }

    public void showRandomInterstitial(int frequency) {
    }

    public void showNativeAd(FrameLayout container) {
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), which the
// Maven registry here does not serve. Written from this app's callers only. There are no ads:
// every load ends in AdListener.onAdFailedToLoad(3) (no fill), posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up: the stand-in never serves ads. */
    public static void initialize(Context context, String applicationId) {
    }
}

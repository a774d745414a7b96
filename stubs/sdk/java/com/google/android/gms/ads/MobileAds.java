/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Initialises the SDK with the app id; the stand-in keeps nothing. */
    public static void initialize(Context context, String applicationId) {
    }
}

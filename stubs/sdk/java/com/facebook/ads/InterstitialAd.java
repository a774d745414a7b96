/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Loads an ad; nothing is served. */
    public void loadAd() {
    }

    /** Whether an ad is loaded: never. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public boolean show() {
        return false;
    }
}

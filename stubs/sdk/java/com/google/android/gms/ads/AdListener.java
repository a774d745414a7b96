/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

/** Banner and interstitial events. */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}

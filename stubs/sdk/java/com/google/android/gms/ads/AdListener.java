/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

/** Interstitial events: a() loaded, b() closed, c() opened. */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}

/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

/** A banner size. */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}

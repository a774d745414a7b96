/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

/** Banner sizes. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}

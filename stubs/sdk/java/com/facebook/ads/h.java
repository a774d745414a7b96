/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

/** Banner sizes. */
public class h {
    public static final h c = new h();
}

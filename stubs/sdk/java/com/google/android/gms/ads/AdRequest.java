/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

public class AdRequest extends c_2 {
    public static class Builder {
        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}

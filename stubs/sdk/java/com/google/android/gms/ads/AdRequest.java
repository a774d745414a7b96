/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

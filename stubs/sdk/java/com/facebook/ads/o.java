/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

/** Interstitial events: a loaded, a with an error, b dismissed, c displayed, d clicked, e logged. */
public interface o {
    void a(b_2 ad);

    void a(b_2 ad, d_2 error);

    void b(b_2 ad);

    void c(b_2 ad);

    void d(b_2 ad);

    void e(b_2 ad);
}

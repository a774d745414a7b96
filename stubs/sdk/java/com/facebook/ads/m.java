/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

import android.content.Context;

/** The interstitial. */
public class m {
    public m(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(o listener) {
    }

    /** Loads an ad; nothing is served. */
    public void a() {
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void c() {
    }
}

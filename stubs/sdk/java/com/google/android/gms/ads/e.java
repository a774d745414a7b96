/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view: it takes its place in a layout and never fills. */
public class e extends FrameLayout {
    public e(Context context) {
        super(context);
    }

    public void setAdSize(d_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(a_2 listener) {
    }

    /** Loads a banner; nothing is served. */
    public void a(c_2 request) {
    }
}

/* Stand-in for the Google Mobile Ads SDK: only the members this app calls; it never has an ad to show. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view: it takes its place in a layout and never fills. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Loads a banner; nothing is served. */
    public void loadAd(AdRequest request) {
    }
}

/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view: it takes its place in a layout and never fills. */
public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    /** Loads a banner; nothing is served. */
    public void loadAd() {
    }
}

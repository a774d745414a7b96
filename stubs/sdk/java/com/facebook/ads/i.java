/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view: it takes its place in a layout and never fills. */
public class i extends FrameLayout {
    public i(Context context, String placementId, h size) {
        super(context);
    }

    /** Loads a banner; nothing is served. */
    public void a() {
    }
}

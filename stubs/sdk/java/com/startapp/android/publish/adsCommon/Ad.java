/* Stand-in for the StartApp SDK: only the members this app calls; it never has an ad to show. */
package com.startapp.android.publish.adsCommon;

public class Ad {
}

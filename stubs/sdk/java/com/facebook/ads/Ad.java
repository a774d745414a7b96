/* Stand-in for the Facebook Audience Network SDK: only the members this app calls; it never has an ad to show. */
package com.facebook.ads;

public interface Ad {
}

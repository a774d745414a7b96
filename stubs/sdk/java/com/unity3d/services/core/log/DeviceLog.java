/* Stand-in for the Unity Ads SDK: only the members this app calls; no placement is ever ready. */
package com.unity3d.services.core.log;

import android.util.Log;

public class DeviceLog {
    public static void debug(String message) {
        Log.d("UnityAds", message);
    }
}

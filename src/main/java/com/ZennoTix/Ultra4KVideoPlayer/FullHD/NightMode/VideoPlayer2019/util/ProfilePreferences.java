/*
 * Reads and writes strings in the private preference file PREF_PROFILE; AdManager takes its ad ids
 * from here.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ProfilePreferences {

    public static void saveString(Context context, String tag, String value) {
        // commit writes synchronously before returning, and its success result is dropped.
        getEditor(context).putString(tag, value).commit();
    }

    public static String loadString(Context context, String tag, String defaultValue) {
        return getPreferences(context).getString(tag, defaultValue);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("PREF_PROFILE", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

}

/*
 * Keeps one shared AdRequest, built on the first getAdRequest call, inside a single instance
 * created on the first getInstance call.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

import com.google.android.gms.ads.AdRequest;

public class AdHolder
{
    private AdRequest adRequest;

    public AdRequest getAdRequest(){
        if (adRequest == null){
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    private static AdHolder instance = null;

    public static AdHolder getInstance()
    {
        if (instance == null)
        {
            instance = new AdHolder();
        }
        return instance;
    }
}

package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

import com.google.android.gms.ads.AdRequest;

public class AdHolder
{
    private AdRequest interstitialAd;

    public AdRequest getInterstitialAd(){
        if (interstitialAd == null){
            interstitialAd = new AdRequest.Builder().build();
        }
        return interstitialAd;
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

/*
 * Manages one interstitial ad through a lazily created instance. initAds loads an ad with ids kept
 * in ProfilePreferences, and the listener reloads after each close. showAd shows a ready ad or
 * otherwise calls the caller's callback at once, so the caller always proceeds. isNetworkAvailable
 * is a separate static check of mobile and wifi state.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdManager
{
    /**
     * Lets a caller continue once the interstitial is gone, or at once when none could be shown.
     */
    public interface AdClosedCallback{
        public void onAdClosed();
    }

    private static AdManager instance = null;

    private InterstitialAd interstitial;
    private AdRequest adRequest;
    /**
     * Holds the pending callback between showAd and the ad closing. It is cleared after one call,
     * so it runs at most once.
     */
    private AdManager.AdClosedCallback adCallback;

    public static AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Must run before showAd for an ad to appear. Both the app id and the ad unit id come from
     * ProfilePreferences, with an empty string when unset.
     */
    public void initAds(Context context){
        MobileAds.initialize(context, ProfilePreferences.loadString(context,"ADMOB_APP_ID",""));
        interstitial = new InterstitialAd(context);
        String pref = ProfilePreferences.loadString(context,"INTERSTITIAL","");
        interstitial.setAdUnitId(pref);

        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorcode){
                super.onAdFailedToLoad(errorcode);
            }

            @Override
            public void onAdClosed(){
                super.onAdClosed();
                if (adCallback != null){
                    adCallback.onAdClosed();
                    adCallback = null;
                }
                // Starts loading the next interstitial as soon as one closes, so a later showAd
                // can find it ready.
                interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdOpened(){
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded(){}
        });
    }

    /**
     * Only a loaded ad defers the callback until it closes. In every other case the callback runs
     * at once, and an interstitial that is neither loaded nor loading also begins a new load.
     */
    public void showAd(Context context, AdManager.AdClosedCallback adClosedCallback){
        adCallback = adClosedCallback;
        if (interstitial != null){
            if (interstitial.isLoaded()){
                interstitial.show();
            }
            else{
                if (!interstitial.isLoading()){
                    interstitial.loadAd(adRequest);
                    if (adCallback != null){
                        adCallback.onAdClosed();
                        adCallback = null;
                    }
                }
                else{
                    if (adCallback != null){
                        adCallback.onAdClosed();
                        adCallback = null;
                    }
                }
            }
        }
        else{
            if (adCallback != null){
                adCallback.onAdClosed();
                adCallback = null;
            }
        }
    }

    /**
     * Returns true when the mobile or wifi network is connected or connecting, and false in every
     * other case, including when neither type has info.
     */
    public static boolean isNetworkAvailable(Context ctx){
        ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without a mobile radio, or without wifi, has no info for that type.
        if ((mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED || mobile.getState() == NetworkInfo.State.CONNECTING)) || (wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTING || wifi.getState() == NetworkInfo.State.CONNECTED))){
           return true;
        }
        else if (mobile != null && wifi != null && (mobile.getState() == NetworkInfo.State.DISCONNECTED || wifi.getState() == NetworkInfo.State.DISCONNECTED)){
            return false;
        }
        return false;
    }
}

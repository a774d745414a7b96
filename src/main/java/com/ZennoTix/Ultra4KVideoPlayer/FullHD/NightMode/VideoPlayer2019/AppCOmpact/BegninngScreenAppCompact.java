/*
 * Splash screen that gates entry on storage and audio permissions, then after a short delay pulls
 * remote ad and app settings into preferences. On Android 6 and later, onCreate asks for any
 * missing permissions. When all are already held, or when the user grants them through
 * onRequestPermissionsResult, openNextScreen schedules the next step. That step calls fetchAppInfo
 * when a network is present, and its callback stores the fetched IDs and messages before handing
 * off. On Android 8 and later, the unknown-sources settings screen is also opened whenever package
 * installs cannot yet be requested.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.R;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AdsService;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.AdManager;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ApiClient;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ProfilePreferences;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash screen. Every path ends by initialising ads, opening VideoListviewAppCompact and
 * finishing this activity, unless the permission request is denied.
 */
public class BegninngScreenAppCompact extends AppCompatActivity {
    /**
     * Returns true only when read storage, write storage and record audio are all granted.
     * Otherwise it requests just the missing ones, in that order, under request code 1, and
     * returns false so the caller waits for onRequestPermissionsResult instead of moving on.
     */
    private boolean checkAndRequestPermissions() {
        final int READ_PERMISSION = ContextCompat.checkSelfPermission(BegninngScreenAppCompact.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        final int RECORD_AUDIO_PERMISSION = ContextCompat.checkSelfPermission(BegninngScreenAppCompact.this, Manifest.permission.RECORD_AUDIO);
        final int WRITE_PERMISSION = ContextCompat.checkSelfPermission(BegninngScreenAppCompact.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> missingPermissions = new ArrayList<>();
        if (READ_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (WRITE_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (RECORD_AUDIO_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(BegninngScreenAppCompact.this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Fetches the remote settings with the fixed key video_player_app_infosol without blocking, so
     * the splash layout stays up until a callback fires. A parsed 200 response is the only outcome
     * that updates stored settings; HTTP errors, parse errors and transport failures all skip that
     * step.
     */
    public void fetchAppInfo() {
        ApiClient.getRetrofit().create(AdsService.class).fetchAds("video_player_app_infosol").enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                int responseCode = response.code();

                if (response.isSuccessful()) {
                    try {
                        // isSuccessful accepts any 2xx code, so a 201 or 204 reaches the else
                        // branch and moves on without saving anything.
                        if (responseCode == 200) {

                            // The typed body is serialised back to JSON with Gson so org.json can
                            // read it by key, and the data member is then parsed again as its own
                            // object.
                            String bodyJson = new Gson().toJson(response.body());
                            JSONObject body = new JSONObject(bodyJson);
                            String dataJson = body.getString("data");

                            JSONObject objData = new JSONObject(dataJson);
                            // Every key is read before anything is saved, so one missing key
                            // throws JSONException and leaves all twelve stored values as they
                            // were rather than half updated.
                            String Admob_Ads_Banner_ID = objData.getString("Admob_Ads_Banner_ID");
                            String Admob_Ads_Interstitial_ID = objData.getString("Admob_Ads_Interstitial_ID");
                            String StartApp_AdsID = objData.getString("StartApp_AdsID");
                            String Facebook_Ads_Banner_ID = objData.getString("Facebook_Ads_Banner_ID");

                            String Facebook_Ads_Interstitial_ID = objData.getString("Facebook_Ads_Interstitial_ID");
                            String Facebook_Ads_Interstitial_ID1 = objData.getString("Facebook_Ads_Interstitial_ID1");
                            String Facebook_Ads_Interstitial_ID2 = objData.getString("Facebook_Ads_Interstitial_ID2");
                            String Facebook_Ads_Native_ID = objData.getString("Facebook_Ads_Native_ID");

                            String Admob_Ads_Appli_ID = objData.getString("Admob_Ads_Appli_ID");
                            String is_Active = objData.getString("is_Active");
                            String new_app_pkg = objData.getString("new_app_pkg");
                            String update_app_msg = objData.getString("update_app_msg");

                            // Each value goes to preferences under its own key, and all saves
                            // finish before initAds runs, so the values are already stored when it
                            // starts.
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "BANNER", Admob_Ads_Banner_ID);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "INTERSTITIAL", Admob_Ads_Interstitial_ID);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "STARTAPPADSID", StartApp_AdsID);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "FBADSBANNER", Facebook_Ads_Banner_ID);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "FBADSINTERSTITIAL", Facebook_Ads_Interstitial_ID);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "FBADSINTERSTITIAL1", Facebook_Ads_Interstitial_ID1);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "FBADSINTERSTITIAL2", Facebook_Ads_Interstitial_ID2);

                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "FBADSNATIVE", Facebook_Ads_Native_ID);

                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "ADMOB_APP_ID", Admob_Ads_Appli_ID);

                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "APPLICATION_IS_ACTIVE", is_Active);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "APPLICATION_NEW_PACKAGE", new_app_pkg);
                            ProfilePreferences.saveString(BegninngScreenAppCompact.this, "APPLICATION_UPDATE_MASSAGE", update_app_msg);

                            AdManager.getInstance().initAds(BegninngScreenAppCompact.this);
                            startActivity(new Intent(BegninngScreenAppCompact.this, VideoListviewAppCompact.class));
                            finish();

                        } else {
                            AdManager.getInstance().initAds(BegninngScreenAppCompact.this);
                            startActivity(new Intent(BegninngScreenAppCompact.this, VideoListviewAppCompact.class));
                            finish();

                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged, and the user still moves on to the list
                        // screen.
                        e.printStackTrace();
                        AdManager.getInstance().initAds(BegninngScreenAppCompact.this);
                        startActivity(new Intent(BegninngScreenAppCompact.this, VideoListviewAppCompact.class));
                        finish();
                    }


                } else {
                    AdManager.getInstance().initAds(BegninngScreenAppCompact.this);
                    startActivity(new Intent(BegninngScreenAppCompact.this, VideoListviewAppCompact.class));
                    finish();
                }

            }

            // Network and conversion failures land here and skip the settings update entirely.
            @Override
            public void onFailure(Call call, Throwable t) {
                AdManager.getInstance().initAds(BegninngScreenAppCompact.this);
                startActivity(new Intent(BegninngScreenAppCompact.this, VideoListviewAppCompact.class));
                finish();
            }
        });
    }

    /**
     * The title feature and fullscreen flag are set before setContentView, which
     * requestWindowFeature requires. Below Android 6, permissions come with installation, so the
     * next screen is scheduled straight away; from Android 6 it is scheduled here only if nothing
     * is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appcompact_begninng_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkAndRequestPermissions()) {
                openNextScreen();
            }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            openNextScreen();

        // This runs on every creation regardless of the permission outcome, so the settings screen
        // is started while the delayed handoff may still be pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            if (!getPackageManager().canRequestPackageInstalls()) {
                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))));
            }
    }

    /**
     * Posts to a Handler on the calling main thread's looper with an 888 ms delay. After the
     * delay, with a network the settings fetch decides when to leave; without one, ads are
     * initialised and the list screen opens at once.
     */
    private void openNextScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (AdManager.isNetworkAvailable(BegninngScreenAppCompact.this)) {
                    fetchAppInfo();
                } else {
                    AdManager.getInstance().initAds(BegninngScreenAppCompact.this);
                    startActivity(new Intent(BegninngScreenAppCompact.this, VideoListviewAppCompact.class));
                    finish();
                }

            }
        }, 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234) {

            if (resultCode == RESULT_OK) {
                getPackageManager().canRequestPackageInstalls();
            }

        }
    }

    /**
     * Only the first result is checked, and it belongs to the first missing permission in the
     * read, write, record-audio order. So if read storage was missing and then granted, a denied
     * write or record-audio still proceeds. An empty result array, as when the request is
     * interrupted, finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openNextScreen();
                } else {
                    finish();
                }
            }
        }
    }
}

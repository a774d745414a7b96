/*
 * Retrofit call that GETs ads_api_master.php with an app query and returns an untyped body.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdsService {
    @GET("ads_api_master.php?")
    Call<Object> fetchAds(@Query("app")String name);
}

/*
 * Builds one Retrofit instance on first use and returns that same instance on every later call. It
 * uses a lenient Gson converter, which accepts loosely formed JSON, and an OkHttp client that logs
 * full request and response bodies.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static String appId = "YOUR_APP_ID";

    private static OkHttpClient.Builder  httpClientBuilder = new OkHttpClient.Builder();
    private static Gson gson = new GsonBuilder().setLenient().create();
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit()
    {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //set your desired log level
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        if (retrofit == null)
        {
            // The logging interceptor is added only on the first call, since later calls return
            // the already built Retrofit.
            httpClientBuilder.addInterceptor(interceptor);
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://videoserver.example/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClientBuilder.build())
                    .build();
        }
        return retrofit;
    }
}

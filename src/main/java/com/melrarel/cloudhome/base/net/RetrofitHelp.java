/*
 * Builds and caches the cloud service's Retrofit once per process. client() and build() are
 * package-level so that RetrofitHelpVms can reuse the same timeouts, base URL, Gson converter and
 * RxJava2 call adapter on a client of its own.
 */
package com.melrarel.cloudhome.base.net;

import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The cloud service's Retrofit. Its base URL is the app setting R.string.server_url.
 */
public class RetrofitHelp {

    private static Retrofit sRetrofit;

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances.
     */
    public static synchronized Retrofit getInstance() {
        if (sRetrofit == null) {
            sRetrofit = build(client().build());
        }
        return sRetrofit;
    }

    static OkHttpClient.Builder client() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
    }

    static Retrofit build(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(MyApplication.getInstance().getString(R.string.server_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}

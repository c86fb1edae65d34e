/*
 * Lazily builds one shared Retrofit instance using double-checked locking. It is backed by an
 * OkHttp client with 20-second read and connect timeouts and a 10-request concurrency cap.
 * Converters try scalar bodies such as strings before Gson JSON, and calls can return RxJava 2
 * types.
 */
package com.galdevan.squareloyalty.square.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    /**
     * volatile lets threads that read this outside the lock see a fully built instance.
     */
    private static volatile Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            synchronized (RetrofitClient.class) {
                // Rechecked under the lock so two threads that both passed the first check build
                // only one client.
                if (retrofit == null) {
                    Dispatcher dispatcher = new Dispatcher();
                    // Queued calls beyond ten wait in the dispatcher until a slot frees.
                    dispatcher.setMaxRequests(10);
                    OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                            .readTimeout(20, TimeUnit.SECONDS)
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .dispatcher(dispatcher);
                    OkHttpClient client = okHttpBuilder.build();
                    retrofit = new Retrofit.Builder()
                            // The loyalty.base_url system property points the app at another server.
                            .baseUrl(System.getProperty("loyalty.base_url", "https://loyalty.example/api/webservices/"))
                            .client(client)
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }
}
